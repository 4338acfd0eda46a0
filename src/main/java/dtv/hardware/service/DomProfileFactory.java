/*
 * Builds a JavaPOS Profile from an XML profile file. createProfile parses the file with a
 * temporary DTD in place, gathers SAX problems through LoggingErrorHandler, and rejects the file
 * if any error or fatal error was reported. It then requires exactly one ProfileInfo child under
 * the root element and passes that element, with the root's name attribute, to ProfileImpl, which
 * reads its attributes once into final fields. Every failure path goes through
 * makeProfileException, which logs the message before returning the exception.
 */
package dtv.hardware.service;

import dtv.util.XmlUtils;
import dtv.util.xml.DomUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import jpos.profile.DevCatInfo;
import jpos.profile.DevCatInfoList;
import jpos.profile.Profile;
import jpos.profile.ProfileException;
import jpos.profile.ProfileFactory;
import jpos.util.XmlHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This class implements JavaPOS <code>ProfileFactory</code> interface, as an extension point for JavaPOS. It binds to
 * JavaPos XML profile files.
 * 
 */
public class DomProfileFactory
    implements ProfileFactory {

    private static final Logger logger_ =
        LogManager.getLogger(DomProfileFactory.class);

    /**
     * DTD file name and relative directory handed to XmlHelper, which places a temporary copy
     * there so the parser can resolve the profile's DTD reference.
     */
    private static final String PROFILE_DTD_FILE_NAME = "jcl_profile.dtd";
    private static final String PROFILE_DTD_FILE_PATH =
        "jpos" + File.separator + "res" + File.separator;

    /**
     * Logs first, then adapts the throwable: t may be null, and a Throwable that is not an
     * Exception is wrapped in a new Exception because the ProfileException constructor takes an
     * Exception. initCause then records the original t as the standard cause.
     */
    private static ProfileException makeProfileException(String msg, Throwable t) {
        logger_.error(msg, t);

        final Exception cause = (t == null) ? null :
            ((t instanceof Exception) ? (Exception) t : new Exception(t));

        final ProfileException profileException = new ProfileException(msg, cause);
        profileException.initCause(t);

        return profileException;
    }

    /**
     * Control flow: prepare the temporary DTD, parse, check the handler flags, always remove the
     * DTD, then validate the ProfileInfo structure and build the profile. Both XML loading and
     * structural problems surface as ProfileException.
     */
    @Override
    public Profile createProfile(String argXmlProfileFileName)
        throws ProfileException {

        Document doc;
        XmlHelper xmlHelper = new XmlHelper();
        try {
            xmlHelper.setDtdFileName(PROFILE_DTD_FILE_NAME);
            xmlHelper.setDtdFilePath(PROFILE_DTD_FILE_PATH);
            // The temporary DTD must exist before parse() runs, since the parser resolves it while
            // reading the document.
            xmlHelper.checkAndCreateTempDtd();
            // The handler only records problems and does not throw, so validation errors do not
            // abort parse(); the flags are checked afterwards instead.
            LoggingErrorHandler errorHandler = new LoggingErrorHandler();

            DocumentBuilder builder = XmlUtils.newDocumentBuilder();
            builder.setErrorHandler(errorHandler);
            doc = builder.parse(new File(argXmlProfileFileName));

            // Any recoverable error or fatal error rejects the whole file; the details are only in
            // the log, which is why the message names the logger to configure.
            if (errorHandler.hasError || errorHandler.hasFatal) {
                throw makeProfileException("Error while parsing XML file, configure log4j logger " + logger_.getName() + " for details", null);
            }
        } catch (IOException | ParserConfigurationException | SAXException ex) {
            throw makeProfileException("Error loading XML profile file", ex);
        } finally {
            // Runs on success and on every exception, so the temporary DTD is removed even when
            // parsing or validation fails.
            xmlHelper.removeTempDtd();
        }

        // doc is assigned on every path that reaches here, because every failure above leaves by
        // throwing.
        final Element profile = doc.getDocumentElement();
        final Element profileInfoElement = DomUtils.getChildElement(profile,
                "ProfileInfo");
        // Counts ProfileInfo children by tag name so the check below can tell zero, one or several
        // apart.
        final Collection<Element> nodeList = new ArrayList<Element>();
        for (Element child : DomUtils.getChildElements(profile)) {
            if ("ProfileInfo".equals(child.getTagName())) {
                nodeList.add(child);
            }
        }
        // Profile must have exactly one ProfileInfo element. Zero or several are rejected, and only
        // that single element is passed on.
        if (nodeList.size() != 1) {
            throw makeProfileException("Profile does not contain 1 ProfileInfo element", null);
        }

        // The root's name attribute becomes the profile name; per DOM, an absent attribute yields
        // an empty string rather than null.
        return new ProfileImpl(profile.getAttribute("name"), profileInfoElement);
    }

    /**
     * Error handler that logs SAX parse problems and records whether errors occurred.
     *         
     */
    static class LoggingErrorHandler implements ErrorHandler {

        /**
         * Package-visible so createProfile can read them after parsing; they start false for each
         * new handler.
         */
        boolean hasError = false;
        boolean hasFatal = false;

        @Override
        public void error(SAXParseException e) {
            hasError = true;
            logger_.warn("Line " + e.getLineNumber() + ": " + "ERROR SAXParseException.message = " + e.getMessage(), e);
        }

        @Override
        public void fatalError(SAXParseException e) {
            hasFatal = true;
            logger_.warn("Line " + e.getLineNumber() + ": " + "FATALERROR SAXParseException.message = " + e.getMessage(), e);
        }

        /**
         * Warnings are logged but set no flag, so a file with only warnings is still accepted.
         */
        @Override
        public void warning(SAXParseException e) {
            logger_.warn("Line " + e.getLineNumber() + ": " + "WARNING SAXParseException.message = " + e.getMessage(), e);
        }
    }

    /**
     * Profile implementation.
     * 
     * 
     * @see jpos.profile.Profile
     * 
     */
    private static class ProfileImpl
        implements Profile {

        private final String name_;
        private final String version_;
        private final String description_;
        private final String vendorName_;
        private final URL vendorUrl_;
        /**
         * Starts empty and the constructor adds nothing to it; callers fill it through the list's
         * add method.
         */
        private final DevCatInfoList devCatInfoList_ = new Lst();

        /**
         * Constructor.
         * 
         * @param name
         *            profile name
         * @param ele
         *            profile xml element
         * @throws ProfileException
         *             if error occurred.
         */
        ProfileImpl(String name, Element ele)
            throws ProfileException {
            name_ = name;
            version_ = ele.getAttribute("version");
            vendorName_ = ele.getAttribute("vendorName");

            // The vendorUrl attribute must form a valid URL; an absent or malformed value makes
            // the constructor throw, so no profile is created.
            try {
                String vendorUrlString = ele.getAttribute("vendorUrl");
                vendorUrl_ = new URL(vendorUrlString);
            } catch (MalformedURLException ex) {
                throw makeProfileException(
                        "ProfileInfo contains an invalid vendorUrl string", ex);
            }

            description_ = ele.getAttribute("description");
        }

        @Override
        public String getDescription() {
            return description_;
        }

        @Override
        public DevCatInfoList getDevCatInfoList() {
            return devCatInfoList_;
        }

        @Override
        public String getName() {
            return name_;
        }

        @Override
        public String getVendorName() {
            return vendorName_;
        }

        @Override
        public URL getVendorUrl() {
            return vendorUrl_;
        }

        @Override
        public String getVersion() {
            return version_;
        }

        /**
         * Renders the fields as XML-like text for logging; values are inserted as they are,
         * without escaping.
         */
        @Override
        public String toString() {
            return "<Profile name='"
                    + getName()
                    + "'>\n"
                    + "  <ProfileInfo version='"
                    + getVersion()
                    + "' vendorName='"
                    + getVendorName()
                    + "'\n"
                    + "               vendorUrl='"
                    + getVendorUrl()
                    + "'\n"
                    + "               description='"
                    + getDescription()
                    + "'/>\n"
                    + "</Profile>";
        }

        /**
         * Arraylist-based implementation of DevCatInfoList.
         * 
         * 
         */
        static class Lst
            implements DevCatInfoList {

            /**
             * Backing list; duplicates are allowed, and contains and remove use equals on
             * DevCatInfo.
             */
            final List<DevCatInfo> list_ = new ArrayList<DevCatInfo>();

            @Override
            public void add(DevCatInfo devCatInfo) {
                list_.add(devCatInfo);
            }

            @Override
            public boolean contains(DevCatInfo devCatInfo) {
                return list_.contains(devCatInfo);
            }

            @Override
            public int getSize() {
                return list_.size();
            }

            @Override
            public boolean isEmpty() {
                return list_.isEmpty();
            }

            /**
             * Each call returns a fresh iterator over the live list_, not a copy.
             */
            @Override
            public DevCatInfoList.Iterator iterator() {
                return new Iter();
            }

            /**
             * Removes only the first element equal to the argument; other duplicates stay.
             */
            @Override
            public void remove(DevCatInfo devCatInfo) {
                list_.remove(devCatInfo);
            }

            @Override
            public void removeAll() {
                list_.clear();
            }

            /**
             * Iterator implementation.
             * 
             */
            private class Iter
                implements DevCatInfoList.Iterator {

                /**
                 * Wraps the ArrayList iterator, so changing list_ while iterating makes next()
                 * throw ConcurrentModificationException.
                 */
                private final java.util.Iterator<DevCatInfo> iterator_;

                /** Default constructor. */
                Iter() {
                    iterator_ = list_.iterator();
                }

                @Override
                public boolean hasNext() {
                    return iterator_.hasNext();
                }

                @Override
                public DevCatInfo next() {
                    return iterator_.next();
                }
            }
        }
    }

}

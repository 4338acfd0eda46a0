/*
 * Loads JavaPOS device entries from one or more XML configuration sources into a map keyed by
 * logical name, and writes entries back out as XML. load resolves a file name to config sources,
 * then a Loader parses each source's JposEntry elements into SimpleEntry objects, with later
 * sources replacing earlier entries that share a logical name. save picks a URL, a named file or
 * the default jpos.xml, and a Saver sorts the entries with EntryComparator and writes them as a
 * DOM grouped by vendor. The entry map, the source list and the last load exception are instance
 * state set by load and read by the getters.
 */
package dtv.hardware.service;

import dtv.util.StringUtils;
import dtv.util.XmlUtils;
import dtv.util.config.IConfigSource;
import dtv.util.config.UrlConfigSource;
import dtv.util.config.locator.GlobalConfigFileBasedLocator;
import dtv.util.config.locator.IConfigFileLocator;
import dtv.util.xml.DomUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import jpos.config.JposConfigException;
import jpos.config.JposEntry;
import jpos.config.simple.SimpleEntry;
import jpos.config.simple.xml.XmlRegPopulator;
import jpos.loader.JposServiceLoader;
import jpos.util.JposEntryUtility;
import jpos.util.JposProperties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DtvXmlRegPopulator implements XmlRegPopulator {
  private static final Logger logger_ = LogManager.getLogger(DtvXmlRegPopulator.class);
  private static final String FACTORY_CLASS = "factoryClass";
  private static final String VALUE = "value";
  private static final String TYPE = "type";
  private static final String PRODUCT = "product";
  private static final String JPOS = "jpos";
  private static final String VENDOR = "vendor";
  private static final String CREATION = "creation";
  private static final String JPOS_ENTRY_TAG = "JposEntry";
  private static final String DESCRIPTION = "description";
  private static final String CATEGORY = "category";
  private static final String VERSION = "version";
  private static final String URL = "url";
  private static final String NAME = "name";
  private static final String VENDOR_URL = "vendorURL";
  private static final String VENDOR_NAME = "vendorName";
  private static final String SERVICE_CLASS = "serviceClass";
  private static final String LOGICAL_NAME = "logicalName";

  /**
   * Identifier returned by getUniqueId; an empty string makes that method fall back to the class
   * name instead.
   */
  private final String uniqueId_;
  /**
   * Sources behind the current entries, replaced only after a load completes and searched by
   * getEntriesURL for the first URL-based source.
   */
  private List<IConfigSource> _entriesSources = new ArrayList<IConfigSource>();
  private Map<String, JposEntry> jposEntries_ = new HashMap<String, JposEntry>();
  /**
   * Holds the exception from the most recent failed load, and is reset to null when a load
   * completes.
   */
  private Exception lastLoadException_ = null;
  private IConfigFileLocator _jposFileLocator;
  /**
   * Guards the reload in load(String): once set, later loads still resolve their sources but leave
   * the entries and sources unchanged.
   */
  private AtomicBoolean _filesLoaded;

  public DtvXmlRegPopulator() {
    this(DtvXmlRegPopulator.class.getName());
  }

  /**
   * @param argGlobalUID a unique identifier for this populator
   */
  public DtvXmlRegPopulator(String argGlobalUID) {
    _jposFileLocator = new GlobalConfigFileBasedLocator();
    _filesLoaded = new AtomicBoolean(false);
    uniqueId_ = argGlobalUID;
  }

  public String getClassName() {
    return DtvXmlRegPopulator.class.getName();
  }

  @Override
  public Enumeration<?> getEntries() {
    // The enumeration walks the values of the map held at the time of the call.
    return Collections.enumeration(jposEntries_.values());
  }

  public URL getEntriesURL() {
    // Only the first URL-based source counts; null is returned when there is none or its location
    // is not a valid URL.
    Optional<IConfigSource> urlSource = _entriesSources.stream()
        .filter(s -> s instanceof UrlConfigSource)
        .findFirst();

    if (urlSource.isPresent()) {
      try {
        return new URL(urlSource.get().getFullLocation());
      } catch (MalformedURLException ex) {
        return null;
      }
    }

    return null;
  }

  public Exception getLastLoadException() {
    return lastLoadException_;
  }

  public String getName() {
    return "JCL XML Entries Populator";
  }

  @Override
  public String getUniqueId() {
    if ("".equals(uniqueId_)) {
      return getClassName();
    }
    return uniqueId_;
  }

  public boolean isComposite() {
    return false;
  }

  @Override
  public void load() {
    // The populator file property, when defined, names the file; otherwise the default jpos.xml is
    // resolved through getConfigSources.
    JposProperties props = JposServiceLoader.getManager().getProperties();
    if (props.isPropertyDefined("jpos.config.populatorFile")) {
      load(props.getPropertyString("jpos.config.populatorFile"));
    } else {
      load("jpos.xml");
    }
  }

  public void load(String argFileName) {
    try {
      // Sources are resolved before the flag check, so a name that cannot be found fails here and
      // is recorded without setting the flag.
      List<IConfigSource> files = getConfigSources(argFileName);

      // compareAndSet lets only one call reach the reload, even from several threads; nothing in
      // this class clears the flag again.
      if (_filesLoaded.compareAndSet(false, true)) {
        jposEntries_.clear();
        Loader loader = new Loader(files);
        jposEntries_ = loader.call();
        lastLoadException_ = null;
        _entriesSources = files;
      }
    } catch (Exception ex) {
      // Failures are not rethrown; callers see them only through getLastLoadException and the log.
      lastLoadException_ = ex;
      logger_.error("CAUGHT EXCEPTION", ex);
    }
  }

  @Override
  public void save(Enumeration argEntries) throws IOException, TransformerException,
  ParserConfigurationException {
    JposProperties props = JposServiceLoader.getManager().getProperties();
    // A defined URL property wins over the file property, which wins over the default jpos.xml;
    // the Saver closes the connection's output stream when done.
    if (props.isPropertyDefined("jpos.config.populatorFileURL")) {
      String populatorFileURL = props.getPropertyString("jpos.config.populatorFileURL");
      URLConnection connection = new URL(populatorFileURL).openConnection();
      connection.setDoOutput(true);
      new Saver(argEntries, connection.getOutputStream()).call();
    } else if (props.isPropertyDefined("jpos.config.populatorFile")) {
      save(argEntries, props.getPropertyString("jpos.config.populatorFile"));
    } else {
      save(argEntries, "jpos.xml");
    }
  }

  @Override
  public void save(Enumeration argEntries, String argXmlFileName)
      throws IOException, TransformerException, ParserConfigurationException {
    // FileOutputStream creates the file or overwrites an existing one.
    File file = new File(argXmlFileName);
    try (OutputStream os = new BufferedOutputStream(new FileOutputStream(file))) {
      new Saver(argEntries, os).call();
    }
  }

  @Override
  public String toString() {
    return getName();
  }

  private List<IConfigSource> getConfigSources(String argFileName) throws IOException {

    // Example: 'dtv/res/config/jpos.xml' loses its prefix to become 'jpos.xml', has no separator,
    // drops '.xml' and reaches the locator as 'jpos'.
    String fileName = argFileName;
    if (fileName.startsWith("dtv/res/config/")) {
      fileName = fileName.substring("dtv/res/config/".length());
    }

    // A name with either kind of path separator is treated as a path: the file system is tried
    // first, then the classpath, giving a single URL source.
    if (fileName.indexOf('/') != -1 || fileName.indexOf('\\') != -1) {
      File xmlFile = new File(fileName);
      URL url;
      if (xmlFile.exists()) {
        url = xmlFile.toURI().toURL();
      } else {
        url = getClass().getClassLoader().getResource(fileName);
      }
      if (url == null) {
        throw new FileNotFoundException(fileName + " not found on file system or in CLASSPATH");
      }
      return Collections.<IConfigSource>singletonList(new UrlConfigSource(url, "jpos"));
    } else {
      String ext = ".xml";
      if (fileName.endsWith(ext)) {
        fileName = fileName.substring(0, fileName.length() - ext.length());
      }
      // Names without a separator go to the global config locator, which is given the base name
      // without the .xml extension.
      return _jposFileLocator.getConfigSources(fileName);
    }
  }

  /**
   * Orders entries for saving: by vendor, with vendors whose name starts with the checked prefix
   * first, then by the dash-separated parts of the upper-cased logical name. A result of zero
   * makes the TreeSet in Saver drop the later entry, as happens for equal vendors and logical
   * names that match ignoring case.
   */
  static class EntryComparator implements Comparator<JposEntry> {

    @Override
    public int compare(JposEntry argO1, JposEntry argO2) {
      String v1 = (String)argO1.getPropertyValue(VENDOR_NAME);
      String v2 = (String)argO2.getPropertyValue(VENDOR_NAME);
      int c = compareVendor(v1, v2);
      if (c != 0) {
        return c;
      }

      String n1 = argO1.getLogicalName().toUpperCase();
      String n2 = argO2.getLogicalName().toUpperCase();

      String[] np1 = StringUtils.split(n1, '-');
      String[] np2 = StringUtils.split(n2, '-');

      // Example: 'Printer-1' and 'PRINTER-2' become ['PRINTER','1'] and ['PRINTER','2']; the first
      // parts match, so the second parts decide and the first sorts earlier.
      c = np1[0].compareTo(np2[0]);
      if (c != 0) {
        return c;
      }
      if (np1.length > 1 && np2.length > 1) {
        c = np1[1].compareTo(np2[1]);
        if (c != 0) {
          return c;
        }
        // When the first two parts match, parts are compared pairwise from the last one backwards
        // until the shorter name runs out.
        int x1 = np1.length - 1;
        int x2 = np2.length - 1;
        for (; x1 >= 0 && x2 >= 0; x1--, x2--) {
          c = np1[x1].compareTo(np2[x2]);
          if (c != 0) {
            return c;
          }
        }
      }
      // Reached when a name has no dash or all compared parts match; the whole upper-cased names
      // decide, e.g. 'A' sorts before 'A-B'.
      return n1.compareTo(n2);
    }

    private int compareVendor(String v1, String v2) {
      // Vendors with the prefix sort before all others and tie with each other; the remaining
      // vendors sort by plain string order.
      boolean isOurs1 = v1.startsWith("MICROS");
      boolean isOurs2 = v2.startsWith("MICROS");
      if (isOurs1 || isOurs2) {
        if (!isOurs1) {
          return 1;
        }
        if (!isOurs2) {
          return -1;
        }
        return 0;
      }
      return v1.compareTo(v2);
    }
  }

  /**
   * Builds a fresh map on each call from the given sources in list order.
   */
  private static class Loader implements Callable<Map<String, JposEntry>> {
    private final List<IConfigSource> _configSources;
    private Map<String, JposEntry> entries_;

    Loader(List<IConfigSource> argConfigSources) {
      this._configSources = argConfigSources;
    }

    @Override
    public Map<String, JposEntry> call() throws Exception {
      entries_ = new HashMap<String, JposEntry>();

      // A null or empty source list is reported as a missing file, which load records as the last
      // load exception.
      if (_configSources == null || _configSources.size() == 0) {
        throw new FileNotFoundException();
      }

      for (IConfigSource configSource : _configSources) {
        if (logger_.isInfoEnabled()) {
          logger_.info("Loading JPOS - " + configSource.getFullLocation());
        }
        Collection<JposEntry> entries = extractJposEntries(configSource);
        // put replaces an entry parsed from an earlier source with the same logical name, so the
        // last source wins.
        for (JposEntry jposEntry : entries) {
          if (jposEntry.hasPropertyWithName(LOGICAL_NAME)) {
            entries_.put(jposEntry.getLogicalName(), jposEntry);
          }
        }
      }
      return entries_;
    }

    private Collection<JposEntry> extractJposEntries(IConfigSource argInput)
        throws IOException, ParserConfigurationException, SAXException {
      Document argDocument =
          DomUtils.parseXml(new InputSource(argInput.openStream()), new DomUtils.ParseOption[0]);
      Collection<JposEntry> entries = new ArrayList<JposEntry>();
      // getElementsByTagName finds JposEntry elements at any depth below the root, not only direct
      // children.
      NodeList nodeList = argDocument.getDocumentElement().getElementsByTagName(JPOS_ENTRY_TAG);

      String currentEntryLogicalName = "";

      try {
        for (int i = 0; i < nodeList.getLength(); i++) {
          if (!(nodeList.item(i) instanceof Element)) {
            continue;
          }

          Element jposEntryElement = (Element)nodeList.item(i);
          JposEntry jposEntry = new SimpleEntry();

          currentEntryLogicalName = jposEntryElement.getAttribute(LOGICAL_NAME);
          jposEntry.addProperty(LOGICAL_NAME, currentEntryLogicalName);

          Collection<Element> childList = DomUtils.getChildElements(jposEntryElement);
          for (Element element : childList) {
            String elementName = element.getNodeName();

            // The four fixed child elements map their attributes onto standard JavaPOS property
            // names; any other child element is read as a typed property by extractPropAttr.
            if (CREATION.equals(elementName)) {
              jposEntry.addProperty("serviceInstanceFactoryClass", element.getAttribute(FACTORY_CLASS));
              jposEntry.addProperty(SERVICE_CLASS, element.getAttribute(SERVICE_CLASS));
            } else if (VENDOR.equals(elementName)) {
              jposEntry.addProperty(VENDOR_NAME, element.getAttribute(NAME));
              jposEntry.addProperty(VENDOR_URL, element.getAttribute(URL));
            } else if (JPOS.equals(elementName)) {
              jposEntry.addProperty("jposVersion", element.getAttribute(VERSION));
              jposEntry.addProperty("deviceCategory", element.getAttribute(CATEGORY));
            } else if (PRODUCT.equals(elementName)) {
              jposEntry.addProperty("productName", element.getAttribute(NAME));
              jposEntry.addProperty("productDescription", element.getAttribute(DESCRIPTION));
              jposEntry.addProperty("productURL", element.getAttribute(URL));
            } else {
              extractPropAttr(jposEntry, element);
            }
          }

          // Validation runs after all children are read, so a required property may come from any
          // child element.
          if (JposEntryUtility.isValidJposEntry(jposEntry)) {
            entries.add(jposEntry);
          } else {
            throw new JposConfigException("JposEntry with logicalName: " + currentEntryLogicalName
                + " is not valid (missing required properties)");
          }
        }
      } catch (JposConfigException jce) {
        // When the exception reports itself as its cause and carries an original exception, that
        // original becomes the cause so the log shows the underlying error.
        if (jce.getCause() == jce && jce.getOrigException() != null) {
          jce.initCause(jce.getOrigException());
        }
        logger_.error("Skipping invalid entry with logicalName: " + currentEntryLogicalName, jce);
      }

      // Entries validated before a JposConfigException are still returned.
      return entries;
    }

    private void extractPropAttr(JposEntry argJposEntry, Element argElement)
        throws JposConfigException {
      String name = argElement.getAttribute(NAME);
      String type = argElement.getAttribute(TYPE);
      // The type defaults to String and a bare name gets the java.lang prefix, so type 'Integer'
      // loads java.lang.Integer while 'java.lang.Integer' is used as given.
      if (StringUtils.isEmpty(type)) {
        type = "String";
      }
      Class<?> propType = null;
      try {
        propType = Class.forName(type.startsWith("java.lang.") ? type : "java.lang." + type);
      } catch (ClassNotFoundException ex) {
        throw new JposConfigException("Invalid property type: " + type
            + " for property named: " + name, ex);
      }

      if (!JposEntryUtility.isValidPropType(propType)) {
        throw new JposConfigException("Invalid property type: " + type
            + " for property named: " + name);
      }

      // The value attribute's text is converted to the resolved type and then checked against it;
      // a failed check raises JposConfigException.
      Object propValue = JposEntryUtility.parsePropValue(argElement.getAttribute(VALUE),
          propType);

      if (!JposEntryUtility.validatePropValue(propValue, propType)) {
        throw new JposConfigException("Invalid property type: " + type
            + " for property named: " + name);
      }

      argJposEntry.add(argJposEntry.createProp(name, propValue, propType));
    }
  }

  /**
   * Writes entries as one XML document to the given stream and closes that stream whether or not
   * writing succeeds.
   */
  private static class Saver implements Callable<Boolean> {
    private final Set<JposEntry> entries_;
    private final OutputStream out_;
    private String previousVendor_ = "";

    public Saver(Enumeration<?> argEntries, OutputStream argOutput) {
      // The TreeSet sorts entries with EntryComparator as they are copied from the enumeration;
      // each element must be a JposEntry or the cast fails.
      entries_ = new TreeSet<JposEntry>(new EntryComparator());
      while (argEntries.hasMoreElements()) {
        JposEntry element = (JposEntry)argEntries.nextElement();
        entries_.add(element);
      }
      out_ = argOutput;
    }

    @Override
    public Boolean call() throws IOException, TransformerException, ParserConfigurationException {
      try {
        DocumentBuilder builder = XmlUtils.newDocumentBuilder();
        Document doc = builder.newDocument();
        Element rootElement = doc.createElement("JposEntries");
        rootElement.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance",
            "xsi:noNamespaceSchemaLocation", "jcl.xsd");
        doc.appendChild(rootElement);

        for (JposEntry jposEntry : entries_) {
          // Entries failing validation are left out of the output without any message.
          if (JposEntryUtility.isValidJposEntry(jposEntry)) {
            writeEntry(doc, jposEntry);
          }
        }

        String dateTime = DateFormat.getInstance().format(new Date());
        // The save timestamp is a comment placed after the root element, at document level.
        doc.appendChild(doc.createComment(" Saved by DtvXmlRegPopulator on " + dateTime + " "));

        // UTF-8 is set explicitly so the bytes match the encoding used for the output.
        PrintWriter outWriter = new PrintWriter(new BufferedWriter(
            new OutputStreamWriter(out_, "UTF-8")));
        DomUtils.transform(doc, outWriter, true);
      } finally {
        out_.close();
      }

      return Boolean.TRUE;
    }

    private Element toElement(Document argDocument, JposEntry.Prop prop) {
      Element ele = argDocument.createElement("prop");
      ele.setAttribute(NAME, prop.getName());
      Object propValue = prop.getValue();
      // The type attribute comes from the value's runtime class, so reading the file back resolves
      // it through the same java.lang lookup used when loading.
      ele.setAttribute(TYPE, JposEntryUtility.shortClassName(propValue.getClass()));
      ele.setAttribute(VALUE, propValue.toString());
      return ele;
    }

    private void writeEntry(Document argDoc, JposEntry argJposEntry) {
      String vendorName = (String)argJposEntry.getPropertyValue(VENDOR_NAME);
      // Entries arrive sorted by vendor, so a banner comment is written only when the vendor
      // differs from the previous entry's.
      if (!previousVendor_.equals(vendorName)) {
        previousVendor_ = vendorName;
        Element docElement = argDoc.getDocumentElement();
        docElement.appendChild(argDoc
            .createComment("*************************************************************"));
        docElement.appendChild(argDoc.createComment("* " + vendorName + " Entries "));
        docElement.appendChild(argDoc
            .createComment("*************************************************************"));
      }

      Element entry;
      Element node;

      entry = argDoc.createElement(JPOS_ENTRY_TAG);
      entry.setAttribute(LOGICAL_NAME, (String)argJposEntry.getPropertyValue(LOGICAL_NAME));

      node = argDoc.createElement(CREATION);
      node.setAttribute(FACTORY_CLASS, (String)argJposEntry
          .getPropertyValue("serviceInstanceFactoryClass"));
      node.setAttribute(SERVICE_CLASS, (String)argJposEntry
          .getPropertyValue(SERVICE_CLASS));
      entry.appendChild(node);

      node = argDoc.createElement(VENDOR);
      node.setAttribute(NAME, vendorName);
      node.setAttribute(URL, (String)argJposEntry.getPropertyValue(VENDOR_URL));
      entry.appendChild(node);

      node = argDoc.createElement(JPOS);
      node.setAttribute(VERSION, (String)argJposEntry
          .getPropertyValue("jposVersion"));
      node.setAttribute(CATEGORY, (String)argJposEntry
          .getPropertyValue("deviceCategory"));
      entry.appendChild(node);

      node = argDoc.createElement(PRODUCT);
      node.setAttribute(NAME, (String)argJposEntry.getPropertyValue("productName"));
      node.setAttribute(DESCRIPTION, (String)argJposEntry
          .getPropertyValue("productDescription"));
      node.setAttribute(URL, (String)argJposEntry.getPropertyValue("productURL"));
      entry.appendChild(node);

      entry
      .appendChild(argDoc
          .createComment("Other non JavaPOS required property (mostly vendor properties and bus specific properties i.e. RS232)"));

      // Required property names are already written as attributes above and are skipped; the rest
      // split by a 'dtv' name prefix, each group kept in TreeSet order.
      Set<JposEntry.Prop> vendorProps = new TreeSet<JposEntry.Prop>();
      Set<JposEntry.Prop> dtvProps = new TreeSet<JposEntry.Prop>();

      for (Iterator<?> props = argJposEntry.getProps(); props.hasNext();) {
        JposEntry.Prop prop = (JposEntry.Prop)props.next();
        String propName = prop.getName();
        if (JposEntryUtility.isRequiredPropName(propName)) {
          continue;
        }

        if (propName.startsWith("dtv")) {
          dtvProps.add(prop);
        } else {
          vendorProps.add(prop);
        }
      }

      for (JposEntry.Prop prop : vendorProps) {
        entry.appendChild(toElement(argDoc, prop));
      }

      // Properties with the 'dtv' prefix always follow the vendor properties, after a fixed
      // comment.
      entry.appendChild(argDoc.createComment(" Acme Systems properties "));
      for (JposEntry.Prop prop : dtvProps) {
        entry.appendChild(toElement(argDoc, prop));
      }

      argDoc.getDocumentElement().appendChild(entry);
    }

  }
}

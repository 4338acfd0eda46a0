/*
 * Static helpers that job element subclasses use to write their fields as XML attributes and read
 * them back. Writing leaves out null strings and ints equal to a default. Reading falls back to a
 * default when the attribute is missing or not a number, so a round trip restores defaults without
 * storing them.
 */
package dtv.hardware.service.posprinter.jobelements;

import dtv.util.StringUtils;
import dtv.util.xmlexport.IXmlExportable;
import dtv.util.xmlexport.XmlExportAttribute;

import java.io.Serializable;
import java.util.Collection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;

/*
 * Base class for serializable print job elements, with helpers for reading and
 * writing their XML attributes.
 */
public abstract class AbstractRemoteJobElement implements Serializable, IXmlExportable {

    private static final long serialVersionUID = 1L;
    private static final Logger logger_ = LogManager.getLogger(AbstractRemoteJobElement.class);

    static void addIntAttribute(Collection<XmlExportAttribute> argAttrs,
                                String argName, int argValue) {
        addIntAttribute(argAttrs, argName, argValue, 0);
    }

    static void addIntAttribute(Collection<XmlExportAttribute> argAttrs,
                                String argName, int argValue, int argDefault) {
        // The reader must use the same default: a value of 0 written with default 0 produces no
        // attribute and reads back as 0.
        if (argValue != argDefault) {
            argAttrs.add(new XmlExportAttribute(argName, String.valueOf(argValue)));
        }
    }

    static void addStringAttribute(Collection<XmlExportAttribute> argAttrs,
                                   String argName, String argValue) {
        if (argValue != null) {
            argAttrs.add(new XmlExportAttribute(argName, argValue));
        }
    }

    static int getIntAttribute(Element argXmlElement, String argString) {
        return getIntAttribute(argXmlElement, argString, 0);
    }

    static int getIntAttribute(Element argXmlElement, String argString,
                               int argDefault) {
        String attribute = argXmlElement.getAttribute(argString);

        // DOM getAttribute gives an empty string for a missing attribute, so empty counts as
        // absent; a value such as "12x" fails to parse, is logged and yields argDefault.
        if (!StringUtils.isEmpty(attribute)) {
            try {
                return Integer.parseInt(attribute);
            } catch (Exception ex) {
                logger_.error("CAUGHT EXCEPTION", ex);
            }
        }

        return argDefault;
    }

    static String getStringAttribute(Element argXmlElement, String argString) {
        return argXmlElement.getAttribute(argString);
    }
}

package dtv.hardware.fiscal.elements;

import dtv.util.StringUtils;
import dtv.util.xml.DomUtils;
import dtv.util.xmlexport.IXmlExportable;
import dtv.util.xmlexport.XmlExportAttribute;
import dtv.util.xmlexport.XmlExportWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * Fiscal command to pass to a JavaPOS command.
 */
public class FiscalJposCommand implements IXmlExportable, Serializable {

    private static final long serialVersionUID = 3795099225448030207L;

// To hold the command to send to jpos command
    private final String commandName_;
    private final String content_;
    /**
     * Attributes are kept in a HashMap, so they are exported in no fixed order.
     */
    private final Map<String, String> attributes_ = new HashMap<>();

    /**
     * Creates an instance based on the contents of <code>argXmlElement</code>.
     *
     * @param argXmlElement An XML element
     * @return Instance based on <code>argXmlElement</code>
     */
    public static FiscalJposCommand fromXml(Element argXmlElement) {
        String commandName = argXmlElement.getAttribute("commandname");
        String content = DomUtils.getElementValue(argXmlElement);

        // Missing text content is stored as a non-null value, using StringUtils.nonNull.
        FiscalJposCommand retval = new FiscalJposCommand(commandName, StringUtils
                .nonNull(content));

        Collection<Attr> xmlAttributes = DomUtils.getAttributes(argXmlElement);
        for (Attr a : xmlAttributes) {
            // Prevent command name from being stored as an attribute
            if (!("commandname".equals(a.getName()))) {
                retval.addAttribute(a.getName(), a.getValue());
            }
        }

        return retval;
    }

    /**
     * Instantiates a FiscalJposCommand object.
     *
     * @param argCommandName The commandname of the jpos command (like
     * PrintDirectIO)
     * @param argContent The content to pass to jpos command like printdirectio
     * call
     */
    public FiscalJposCommand(String argCommandName, String argContent) {
        commandName_ = argCommandName;
        content_ = argContent;
    }

    /**
     * Sets a name value pair for this content.
     *
     * @param argName Name
     * @param argValue Value
     */
    public void addAttribute(String argName, String argValue) {
        attributes_.put(argName, argValue);
    }

    /**
     * Returns the value of the named attribute.
     *
     * @param argName An attribute name
     * @return The value of the attribute with the name specified in <code>argName</code>
     */
    public String getAttribute(String argName) {
        return attributes_.get(argName);
    }

    /**
     * Returns the map of attributes.
     *
     * @return the attributes map
     */
    public Map<String, String> getAttributes() {
        return attributes_;
    }

    /**
     * Returns the command name.
     *
     * @return the commandName
     */
    public String getCommandName() {
        return commandName_;
    }

    /**
     * Returns the content.
     *
     * @return the content
     */
    public String getContent() {
        return content_;
    }

    /**
     * Overrides {@link IXmlExportable#writeXml(XmlExportWriter)}
     *
     * @param w XML container
     * @exception IOException If an IO error occurs during the write
     */
    @Override
    public void writeXml(XmlExportWriter w) throws IOException {
        List<XmlExportAttribute> l = new LinkedList<>();
        l.add(new XmlExportAttribute("commandname", commandName_));
        // Duplicate names cannot occur, because addAttribute replaces an earlier value for the
        // same name.
        for (String key : attributes_.keySet()) {
            l.add(new XmlExportAttribute(key, attributes_.get(key)));
        }

        w.writeHeader("fiscaljposcommand",
                l.toArray(new XmlExportAttribute[l.size()]));

        w.writeValue(content_, true);

        w.writeFooter("fiscaljposcommand");

    }

}

package dtv.util.xmlexport;

/**
 * A name and value written as an XML attribute by {@link XmlExportWriter}; a null value is left
 * out.
 */
public class XmlExportAttribute {

    /**
     * Package-private so XmlExportWriter reads the fields directly.
     */
    final String name_;
    final String value_;

    public XmlExportAttribute(String argName, String argValue) {
        name_ = argName;
        value_ = argValue;
    }
}

package dtv.hardware.fiscal.elements;

import dtv.util.Base64;
import dtv.util.StringUtils;
import dtv.util.xml.DomUtils;
import dtv.util.xmlexport.IXmlExportable;
import dtv.util.xmlexport.XmlExportAttribute;
import dtv.util.xmlexport.XmlExportWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.SerializationException;
import org.apache.commons.lang3.SerializationUtils;
import org.w3c.dom.Element;

/**
 * Fiscal command requesting a data item from the fiscal device.
 */
public class FiscalGetDataCommand implements IXmlExportable, Serializable {

    private static final long serialVersionUID = -3725117409589470781L;

    private final int dataItem_;
    private final int[] optArgs_;
    private final String[] data_;
    private final boolean optArgsInKey_;
    private final boolean appendResult_;

    /**
     * Creates an instance based on the contents of <code>argXmlElement</code>.
     *
     * @param argXmlElement An XML element
     * @return Instance based on <code>argXmlElement</code>
     */
    public static FiscalGetDataCommand fromXml(Element argXmlElement) {
        int dataItem = Integer.parseInt(argXmlElement.getAttribute("dataitem"));
        String optarg = argXmlElement.getAttribute("optargs");
        String optargInKey = argXmlElement.getAttribute("optargsinkey");
        String appendResult = argXmlElement.getAttribute("appendresult");
        // A missing optargs attribute gives a single zero argument, not an empty array.
        int[] optArgs = StringUtils.isEmpty(optarg) ? new int[1]
                : (int[]) deserialize(optarg);
        String value = DomUtils.getElementValue(argXmlElement);
        // Missing content gives a one-element array holding an empty string, not null.
        String[] data = StringUtils.isEmpty(value) ? new String[] {""}
                : (String[]) deserialize(value);

        // Any non-empty flag value counts as true; writeXml writes "1".
        return new FiscalGetDataCommand(dataItem, optArgs, data, !StringUtils.isEmpty(optargInKey),
                !StringUtils.isEmpty(appendResult));
    }

    /**
     * Get the key of the data item given the data item number and optargs
     * not including the optargs.
     *
     * @param argDataItem A data item number
     * @param argOptArgs Optional arguments
     * @return The hashmap key of the data.
     */
    public static String getKey(int argDataItem, int[] argOptArgs) {
        // by default, including optArgs in the key is not used
        return getKey(argDataItem, argOptArgs, false);
    }

    /**
     * Get the key of the data item given the data item number and optargs.
     *
     * @param argDataItem A data item number
     * @param argOptArgs Optional arguments
     * @param argIncludeOptArgsInKey Determines whether to include optional arguments in
     * the data item key
     * @return The hashmap key of the data.
     */
    public static String getKey(int argDataItem, int[] argOptArgs,
            boolean argIncludeOptArgsInKey) {
        StringBuilder sb = new StringBuilder();
        // A null argument array is treated like new int[1], so with inclusion on it adds "_0" to
        // the key.
        int[] optArgs = argOptArgs != null ? argOptArgs : new int[1];
        // start with the data item number, always used
        sb.append(String.valueOf(argDataItem));
        // add the optArgs only if requested and there are any
        if (argIncludeOptArgsInKey && (optArgs.length > 0)) {
            sb.append("_"); // put _ as separator
            boolean first = true;
            for (int i : optArgs) {
                // put $ as the separator between optArgs
                if (!first) {
                    sb.append("$");
                } else {
                    first = false;
                }
                sb.append(i);
            }
        }
        return sb.toString();
    }

    /**
     * Deserialize the command.
     *
     * @param argData Data to deserialize
     * @return Deserialized command
     */
    protected static Serializable deserialize(String argData) {
        byte[] bytes = Base64.base64ToByteArray(argData);
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass argDesc)
                    throws IOException, ClassNotFoundException {
                String name = argDesc.getName();
                // Only int arrays, String arrays and Strings may be read, and proxies are refused,
                // so the bytes cannot create any other class.
                if (!"[I".equals(name) && !"[Ljava.lang.String;".equals(name)
                        && !"java.lang.String".equals(name)) {
                    throw new InvalidClassException(name, "Unexpected class in fiscal data");
                }
                return super.resolveClass(argDesc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] argInterfaces)
                    throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Unexpected proxy class in fiscal data");
            }
        }) {
            return (Serializable) in.readObject();
        } catch (IOException | ClassNotFoundException ex) {
            throw new SerializationException(ex);
        }
    }

    /**
     * Serialize the command.
     *
     * @param argData A serializable item
     * @return Serialized form of the command
     */
    protected static String serialize(Serializable argData) {
        return Base64.byteArrayToBase64(SerializationUtils
                .serialize(argData));
    }

    /**
     * Instantiates a FiscalGetDataCommand object.
     *
     * @param argDataItem The data item number
     * @param argOptArgs the optional arguments to pass
     * @param argData the data to send
     * @param argOptArgsInKey whether the optional arguments are included in the key
     * @param argAppendResult does this data need to be appended to the key (for the cache)
     */
    public FiscalGetDataCommand(int argDataItem, int[] argOptArgs,
            String[] argData, boolean argOptArgsInKey, boolean argAppendResult) {
        dataItem_ = argDataItem;
        optArgs_ = argOptArgs;
        data_ = argData;
        optArgsInKey_ = argOptArgsInKey;
        appendResult_ = argAppendResult;
    }

    /**
     * Determine if this data needs to be appended to the key when storing in the cache.
     *
     * @return the appendResult
     */
    public boolean getAppendResult() {
        return appendResult_;
    }

    /**
     * Returns an array of data.
     *
     * @return the data
     */
    public String[] getData() {
        return data_;
    }

    /**
     * Returns the data item.
     *
     * @return the dataItem
     */
    public int getDataItem() {
        return dataItem_;
    }

    /**
     * Get the key of the data item, including the optargs if so configured.
     *
     * @return the key
     */
    public String getKey() {
        return getKey(dataItem_, optArgs_, optArgsInKey_);
    }

    /**
     * Returns the optional arguments.
     *
     * @return the optArgs
     */
    public int[] getOptArgs() {
        return optArgs_;
    }

    /**
     * Overrides {@link IXmlExportable#writeXml(XmlExportWriter)}.
     *
     * @param w XML container
     * @exception IOException If an IO error occurs during the write
     */
    @Override
    public void writeXml(XmlExportWriter w) throws IOException {
        List<XmlExportAttribute> l = new LinkedList<>();
        l.add(new XmlExportAttribute("dataitem", String
                .valueOf(dataItem_)));

        // A null argument array writes no attribute, which fromXml reads back as new int[1].
        if (optArgs_ != null) {
            l.add(new XmlExportAttribute("optargs", serialize(optArgs_)));
        }

        if (optArgsInKey_) {
            l.add(new XmlExportAttribute("optargsinkey", "1"));
        }

        if (appendResult_) {
            l.add(new XmlExportAttribute("appendresult", "1"));
        }

        w.writeHeader("fiscalgetdatacommand",
                l.toArray(new XmlExportAttribute[l.size()]));

        // A null data array is written as empty text, which fromXml reads back as {""}.
        w.writeValue((data_ != null ? serialize(data_) : ""), true);

        w.writeFooter("fiscalgetdatacommand");
    }
}

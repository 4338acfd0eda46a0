package dtv.hardware.fiscal.elements;

import dtv.util.Base64;
import dtv.util.StringUtils;
import dtv.util.xml.DomUtils;
import dtv.util.xmlexport.IXmlExportable;
import dtv.util.xmlexport.XmlExportAttribute;
import dtv.util.xmlexport.XmlExportWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Fiscal command to pass to a JavaPOS direct IO call.
 */
public class FiscalJposDirectIOCommand implements IXmlExportable, Serializable {

    private static final long serialVersionUID = -3125994319683688558L;

// To hold the command to send to jpos command
    private final int command_;
    private final Object object_;
    private final int[] data_;

    /**
     * Creates an instance based on the contents of <code>argXmlElement</code>.
     *
     * @param argXmlElement An XML element
     * @return Instance based on the contents of <code>argXmlElement</code>
     */
    public static FiscalJposDirectIOCommand fromXml(Element argXmlElement) {
        int command = Integer.parseInt(argXmlElement.getAttribute("command"));
        Object object = deserializeBase64String(DomUtils
                .getElementValue(argXmlElement));
        // A missing data attribute gives an empty array; a non-numeric entry throws
        // NumberFormatException.
        int[] data = decodeToIntArray(argXmlElement.getAttribute("data"));

        return new FiscalJposDirectIOCommand(command, data,
                object);
    }

    /**
     * Converts the given XML CSV list of ints into an array of ints.
     *
     * @param argValue A CSV string of ints
     * @return argValue converted to an array of ints; an empty array if
     * <code>argValue</code> is empty.
     */
    private static int[] decodeToIntArray(String argValue) {
        int[] retval;
        if (StringUtils.isEmpty(argValue)) {
            retval = new int[0];
        } else {
            String[] ints = argValue.split(",");
            retval = new int[ints.length];
            for (int i = 0; i < ints.length; i++) {
                retval[i] = Integer.parseInt(ints[i].trim());
            }
        }
        return retval;
    }

    /**
     * Converts a serialized Base64String into its Object representation.
     *
     * @param argValue A serialized Base64String
     * @return Object representation of the serialized Base64String. If the object
     * cannot be read, <code>null</code> is returned.
     */
    private static Object deserializeBase64String(String argValue) {
        Object retval = null;
        // Empty content gives a null object, which writeXml writes back as no value.
        if (!StringUtils.isEmpty(argValue)) {
            byte[] byteArray = Base64.base64ToByteArray(argValue);
            try {
                ByteArrayInputStream bis = new ByteArrayInputStream(byteArray);
                ObjectInputStream in = new ObjectInputStream(bis) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass argDesc)
                            throws IOException, ClassNotFoundException {
                        // The class is resolved first and then checked, so only primitives,
                        // java.lang types and arrays of them are accepted.
                        Class<?> c = super.resolveClass(argDesc);
                        if (!isPlatformValueClass(c)) {
                            throw new InvalidClassException(argDesc.getName(),
                                    "Unexpected class in direct IO data");
                        }
                        return c;
                    }

                    @Override
                    protected Class<?> resolveProxyClass(String[] argInterfaces)
                            throws IOException, ClassNotFoundException {
                        throw new InvalidClassException("Unexpected proxy class in direct IO data");
                    }
                };
                retval = in.readObject();
                in.close();
                bis.close();
            } catch (Exception e) {
                // keep whatever was read so far
            }
        }
        return retval;
    }

    /**
     * Determines whether the given class is a primitive, a <code>java.lang</code> class or an
     * array of those.
     *
     * @param argClass A class
     * @return <code>true</code> if the class may be read from direct IO data
     */
    private static boolean isPlatformValueClass(Class<?> argClass) {
        Class<?> c = argClass;
        // Example: int[][] reduces to int and is accepted; java.util.Date[] reduces to
        // java.util.Date and is rejected.
        while (c.isArray()) {
            c = c.getComponentType();
        }
        if (c.isPrimitive()) {
            return true;
        }
        String name = c.getName();
        int lastDot = name.lastIndexOf('.');
        // Only the java.lang package itself qualifies; subpackages such as java.lang.reflect do
        // not, and neither do classes in the default package.
        return (lastDot > 0) && "java.lang".equals(name.substring(0, lastDot));
    }

    /**
     * Instantiates a FiscalJposDirectIOCommand object.
     *
     * @param argCommand The direct IO command number
     * @param argData The content to pass to jpos command like printdirectio call
     * @param argObject The object to send to jpos command like printdirectio call
     */
    public FiscalJposDirectIOCommand(int argCommand, int[] argData, Object argObject) {
        command_ = argCommand;
        data_ = argData;
        object_ = argObject;
    }

    /**
     * Returns the command number.
     *
     * @return the command number
     */
    public int getCommand() {
        return command_;
    }

    /**
     * Returns the data array.
     *
     * @return the data array
     */
    public int[] getData() {
        return data_;
    }

    /**
     * Returns the Object contained in this instance.
     *
     * @return the stored object
     */
    public Object getObject() {
        return object_;
    }

    /**
     * Overrides {@link IXmlExportable#writeXml(XmlExportWriter)}.
     *
     * @param w XML container
     * @exception IOException Thrown if an IO error occurs during the write
     */
    @Override
    public void writeXml(XmlExportWriter w) throws IOException {
        List<XmlExportAttribute> l = new LinkedList<>();
        l.add(new XmlExportAttribute("command", String.valueOf(command_)));
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        // A null data array throws here, and fromXml never produces one.
        for (int i : data_) {
            if (!first) {
                sb.append(",");
            } else {
                first = false;
            }
            // Example: {1, 2, 3} is written as "1,2,3", the form decodeToIntArray parses.
            sb.append(i);
        }
        l.add(new XmlExportAttribute("data", sb.toString()));

        w.writeHeader("fiscaljposdirectiocommand", l
                .toArray(new XmlExportAttribute[l.size()]));

        // We need to write the objects
        if (object_ != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            // The written object must be serializable and pass the java.lang check on reading, or
            // it reads back as null.
            out.writeObject(object_);
            w.writeValue(Base64.byteArrayToBase64(bos.toByteArray()), true);
            out.close();
            bos.close();
        }

        w.writeFooter("fiscaljposdirectiocommand");

    }

}

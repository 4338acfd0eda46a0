/*
 * Defines a fixed set of named hardware event types, such as drawer, printer paper, document, PIN
 * and ZIP entry events, and lets callers look one up by its text name. Each constant is built
 * during class initialization by the private constructor, which normalizes its name and registers
 * it in the shared values_ map. forName later only reads that map, so lookups can find only the
 * constants declared here.
 */
package dtv.hardware.types;

import dtv.pos.iframework.event.IXstEventType;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @see dtv.pos.iframework.event.IXstEventType
 * 
 */
public class DtvHardwareEventType implements IXstEventType {
    private static final Logger logger_ = LogManager.getLogger(
            DtvHardwareEventType.class);
    public static final DtvHardwareEventType UNEXPECTED_DRAWER_OPEN = new DtvHardwareEventType("UNEXPECTED_DRAWER_OPEN");
    public static final DtvHardwareEventType DRAWER_CLOSED = new DtvHardwareEventType("DRAWER_CLOSED");
    /**
     * Registered names need not match field names: this one is stored as PRINTER_STATUS_PAPER_LOW,
     * like the other two paper types, so forName("PAPER_LOW") returns null.
     */
    public static final DtvHardwareEventType PAPER_LOW = new DtvHardwareEventType("PRINTER_STATUS_PAPER_LOW");
    public static final DtvHardwareEventType PAPER_OUT = new DtvHardwareEventType("PRINTER_STATUS_PAPER_OUT");
    public static final DtvHardwareEventType PAPER_OK = new DtvHardwareEventType("PRINTER_STATUS_PAPER_OK");
    public static final DtvHardwareEventType DEVICE_ONLINE = new DtvHardwareEventType("DEVICE_ONLINE");
    public static final DtvHardwareEventType DEVICE_OFFLINE = new DtvHardwareEventType("DEVICE_OFFLINE");
    public static final DtvHardwareEventType DOCUMENT_INSERT_BEGUN = new DtvHardwareEventType(
            "DOCUMENT_INSERT_BEGUN");
    public static final DtvHardwareEventType DOCUMENT_TIMEOUT = new DtvHardwareEventType("DOCUMENT_TIMEOUT");
    public static final DtvHardwareEventType DOCUMENT_INSERT_FAILED = new DtvHardwareEventType(
            "DOCUMENT_INSERT_FAILED");
    public static final DtvHardwareEventType MICR_READ_FAILED = new DtvHardwareEventType("MICR_READ_FAILED");
    public static final DtvHardwareEventType DOCUMENT_REMOVAL_BEGUN = new DtvHardwareEventType(
            "DOCUMENT_REMOVAL_BEGUN");
    public static final DtvHardwareEventType DOCUMENT_REMOVAL_FAILED = new DtvHardwareEventType(
            "DOCUMENT_REMOVAL_FAILED");
    public static final DtvHardwareEventType PIN_ENTRY_COMPLETE = new DtvHardwareEventType("PIN_ENTRY_COMPLETE");
    public static final DtvHardwareEventType PIN_ENTRY_CANCELED = new DtvHardwareEventType("PIN_ENTRY_CANCELED");
    public static final DtvHardwareEventType ZIP_ENTRY_COMPLETE = new DtvHardwareEventType("ZIP_ENTRY_COMPLETE");
    public static final DtvHardwareEventType ZIP_ENTRY_CANCELED = new DtvHardwareEventType("ZIP_ENTRY_CANCELED");
    public static final DtvHardwareEventType BIO_EVENT = new DtvHardwareEventType("BIO_EVENT");
    public static final DtvHardwareEventType SCALE_EVENT = new DtvHardwareEventType("SCALE_EVENT");

    /**
     * Must stay without an initializer: the constants above run first and fill this map, and an
     * initializer here would then replace it with an empty map, making every forName call return
     * null.
     */
    private static Map<String, DtvHardwareEventType> values_;

    /**
     * Alternate to construction that allows named access to static instances.
     * @param argName
     * @return an instance represented by argName
     */
    public static DtvHardwareEventType forName(String argName) {
        // A null name returns null without logging.
        if (argName == null) {
            return null;
        }
        // The key is normalized the same way the constructor stores it, so "
        // printer_status_paper_out " finds PAPER_OUT.
        DtvHardwareEventType result = values_.get(argName.trim().toUpperCase());
        if (result == null) {
            // An unknown name is logged with a stack trace and null is returned, so callers must
            // check the result.
            logger_.warn("There is no instance of [" + DtvHardwareEventType.class.getName() + "] named [" + argName
                    + "].", new Throwable("STACK TRACE"));
        }
        return result;
    }
    /**
     * @return a concise String representation of this instance.
     */

    @Override
    public String toString() {
        return name_;
    }

    private final String name_;
    /**
     * Constructor that registers each instance with <code>values_</code> and accepting argument name.
     * @param argName
     */
    private DtvHardwareEventType(String argName) {
        // A null argName throws NullPointerException here; if two names normalize alike, the later
        // instance replaces the earlier one in values_.
        name_ = argName.trim().toUpperCase();//STORED AS UPPERcASE
        //the map is created lazily because instances register themselves during static initialization

        if (values_ == null) {
            values_ = new HashMap<String, DtvHardwareEventType>();
        }
        values_.put(name_, this);
    }
}

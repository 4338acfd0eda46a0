/*
 * Provides named input event types, such as item, card, coupon, signature and sale events, that
 * can be looked up by text name, created on demand and kept unique across serialization. Each
 * instance normalizes its name and registers itself in the static values_ map when built, starting
 * with the public constants at class initialization. forName only reads that map, createForName
 * reads it and adds a new instance when the name is missing, and readResolve swaps a deserialized
 * copy for the registered instance of the same name.
 */
package dtv.hardware.types;

import dtv.pos.iframework.event.IXstEventType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @see dtv.pos.iframework.event.IXstEventType
 * 
 */
public class InputType implements IXstEventType,
        Serializable {

    /**
     * Fixed version id; changing it makes streams written with the old value fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = -3796841531673217440L;
    
    private static final Logger logger_ = LogManager.getLogger(
            InputType.class);
    public static final InputType INPUT_CUSTOMER = new InputType("INPUT_CUSTOMER");
    public static final InputType INPUT_CREDIT_CARD = new InputType("INPUT_CREDIT_CARD");
    public static final InputType INPUT_CID = new InputType("INPUT_CID");
    public static final InputType INPUT_ITEM = new InputType("INPUT_ITEM");
    public static final InputType INPUT_ITEM_SERIAL_NBR = new InputType("INPUT_ITEM_SERIAL_NBR");
    public static final InputType INPUT_COUPON = new InputType("INPUT_COUPON");
    public static final InputType INPUT_TRANSACTION = new InputType("INPUT_TRANSACTION");
    public static final InputType INPUT_VOUCHER = new InputType("INPUT_VOUCHER");
    public static final InputType INPUT_ID_CARD = new InputType("INPUT_ID_CARD");
    public static final InputType INPUT_DRIVERS_LICENSE = new InputType("INPUT_DRIVERS_LICENSE");
    public static final InputType INPUT_CUSTOMER_CARD = new InputType("INPUT_CUSTOMER_CARD");
    public static final InputType INPUT_EMPLOYEE_CARD = new InputType("INPUT_EMPLOYEE_CARD");
    public static final InputType INPUT_LAYAWAY_ID = new InputType("INPUT_LAYAWAY_ID");
    public static final InputType INPUT_RAINCHECK_ID = new InputType("INPUT_RAINCHECK_ID");
    public static final InputType INPUT_WORK_ORDER_ID = new InputType("INPUT_WORK_ORDER_ID");
    public static final InputType INPUT_SP_ORDER_ID = new InputType("INPUT_SP_ORDER_ID");
    public static final InputType INPUT_CONFIGURABLE_CUST_ACCT_ID = new InputType("INPUT_CONFIGURABLE_CUST_ACCT_ID");
    public static final InputType INPUT_ORDER_INFO = new InputType("INPUT_ORDER_INFO");
    public static final InputType INPUT_MSR_OTHER = new InputType("INPUT_MSR_OTHER");
    public static final InputType INPUT_MSR_ERROR = new InputType("INPUT_MSR_ERROR");
    public static final InputType INPUT_MICR = new InputType("INPUT_MICR");
    public static final InputType INPUT_SIGNATURE = new InputType("INPUT_SIGNATURE");
    public static final InputType INPUT_ENCODED_PRICE = new InputType("INPUT_ENCODED_PRICE");
    public static final InputType INPUT_SHIPPING_DOC = new InputType("INPUT_SHIPPING_DOC");
    public static final InputType INPUT_SHIPPING_CARTON = new InputType("INPUT_SHIPPING_CARTON");
    public static final InputType INPUT_ANSWER = new InputType("INPUT_ANSWER");
    public static final InputType INPUT_ACCOUNT_RECEIVABLE = new InputType("INPUT_ACCOUNT_RECEIVABLE");
    public static final InputType INPUT_WARRANTY_ID = new InputType("INPUT_WARRANTY_ID");
    public static final InputType INPUT_BOARDING_PASS = new InputType("INPUT_BOARDING_PASS");
    public static final InputType PAN_ENTRY = new InputType("PAN_ENTRY");
    public static final InputType INVALID_PAN_ENTRY = new InputType("INVALID_PAN_ENTRY");
    public static final InputType SALE_START_EVENT_TYPE = new InputType("SALE_START_EVENT_TYPE");
    public static final InputType SALE_IN_PROGRESS_EVENT_TYPE = new InputType("SALE_IN_PROGRESS_EVENT_TYPE");
    public static final InputType SALE_END_EVENT_TYPE = new InputType("SALE_END_EVENT_TYPE");
    public static final InputType INPUT_CHEETAH_EXT_APP = new InputType("INPUT_CHEETAH_EXT_APP");
    public static final InputType INPUT_CASHDRAWER = new InputType("INPUT_CASHDRAWER");
    /**
     * Registered as FORM_SWIPE_TOUCH_EVENT, without the _TYPE suffix of the field name, so lookups
     * by name must use that text.
     */
    public static final InputType FORM_SWIPE_TOUCH_EVENT_TYPE = new InputType(
            "FORM_SWIPE_TOUCH_EVENT");
    public static final InputType INPUT_EWALLET = new InputType("INPUT_EWALLET");
    public static final InputType INPUT_HARDWARE_DEVICE = new InputType("INPUT_HARDWARE_DEVICE");
    public static final InputType INPUT_OFFLINE_TRANSACTION = new InputType("INPUT_OFFLINE_TRANSACTION");
    public static final InputType INPUT_CHANGE_ROOM = new InputType("INPUT_CHANGE_ROOM");

    /**
     * Has no initializer so that the entries added by the constants above, which initialize first,
     * are kept; an initializer would reset the map to empty after them.
     */
    private static Map<String, InputType> values_;

    /**
     * Returns the instance represented by argName, creating and registering
     * a new one if none exists yet.
     * @param argName
     * @return an instance represented by argName
     */
    public static InputType createForName(String argName) {
        // Null yields null and nothing is created.
        if (argName == null) {
            return null;
        }
        // Uses the constructor's normalization, so createForName("input_item") returns the
        // existing INPUT_ITEM rather than a new instance.
        InputType result = values_.get(argName.trim().toUpperCase());
        if (result == null) {
            synchronized (InputType.class) {
                // The new instance registers itself under its normalized name, so createForName("
                // foo ") stores FOO and a later forName("Foo") returns it without a warning.
                result = new InputType(argName);
            }
        }
        return result;
    }

    /**
     * Alternate to construction that allows named access to static
     * instances.
     * @param argName
     * @return an instance represented by argName
     */
    public static InputType forName(String argName) {
        if (argName == null) {
            return null;
        }
        // Unlike createForName this never adds an entry; a missing name is logged with a stack
        // trace and null is returned.
        InputType result = values_.get(argName.trim().toUpperCase());
        if (result == null) {
            logger_.warn("There is no instance of ["
                    + InputType.class.getName() + "] named [" + argName + "].",
                    new Throwable("STACK TRACE"));
        }
        return result;
    }

    private final String name_;

    /**
     * Constructor that registers each instance with
     * <code>values_</code> and accepting argument name.
     * @param argName
     */
    protected InputType(String argName) {
        // Protected, so subclasses register through here too; a null name throws
        // NullPointerException, and a name already in values_ has its entry replaced by this
        // instance.
        name_ = argName.trim().toUpperCase();//STORED AS UPPERcASE
        //the map is created lazily because instances register themselves
        // during static initialization

        if (values_ == null) {
            values_ = new HashMap<String, InputType>();
        }
        values_.put(name_, this);
    }

    /**
     * Returns the normalized name, the same text used as the key in values_ and by toString.
     */
    public String getName() {
        return name_;
    }

    /**
     * @return a concise String representation of this instance.
     */

    @Override
    public String toString() {
        return name_;
    }

    /**
     * If the object is not found, log and return <code>this</code>.
     * @return the appropriate intance.
     */
    Object readResolve() {
        // Called by Java serialization after an object is read; name_ is the only instance field,
        // and this maps it to the instance registered in this JVM so deserialized constants stay
        // identical to the static ones.
        Object result = forName(name_);
        // If the name is not registered here, for example one made by createForName in another
        // process, forName has already warned and the deserialized copy itself is kept.
        if (result == null) {
            logger_.warn("problem resolving for value " + name_);
            result = this;

        }
        return result;
    }

}

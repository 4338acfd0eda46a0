package dtv.hardware;

import dtv.hardware.config.DeviceConfig;
import dtv.jmx.IDtvMBean;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.ReflectionException;
import javax.management.RuntimeOperationsException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is to be used only through JMX/MBean interfaces
 *
 */
public class HardwareDeviceManager implements DynamicMBean, IDtvMBean {

    private static final Logger logger_ = LogManager
            .getLogger(HardwareDeviceManager.class);

    /**
     * Attribute names take the form is_<name>_enabled; getAttribute and setAttribute strip these
     * tags to recover the name passed to the hardware helper.
     */
    private static final String ENABLED_ATTRIB_START_TAG = "is_";
    private static final String ENABLED_ATTRIB_END_TAG = "_enabled";

    private final String className_ = this.getClass().getName();
    private MBeanInfo mbeanInfo_; // JMX description.
    private String name_;
    private int priority_;

    @Inject
    private IHardwareHelper _hardwareHelper;

    public String clearHardwareConfigs() {
        _hardwareHelper.clearHardwareConfigs();

        reset();
        return "";
    }

    /**
     * Orders MBeans by priority alone, so two MBeans with equal priority compare as equal even
     * when their names differ.
     */
    @Override
    final public int compareTo(IDtvMBean argOther) {

        if (getPriority() == argOther.getPriority()) {
            return 0;
        } else if (getPriority() < argOther.getPriority()) {
            return -1;
        } else {
            return 1;
        }
    }

    /**
     * Implements the getAttribute method in the DynamicMBean interface.
     *
     * @param argAttribute String name of target Attribute.
     */
    @Override
    public Object getAttribute(String argAttribute)
            throws AttributeNotFoundException, MBeanException,
            ReflectionException {

        /*
         * Check attribute is not null to avoid NullPointerException later on
         */
        if (argAttribute == null) {
            throw (new RuntimeOperationsException(new IllegalArgumentException(
                    "Attribute name cannot be null"),
                    "Cannot invoke a getter of " + className_
                            + " with null attribute name"));
        }
        /*
         * Check for a recognized attribute and find name of interface instance
         * from which to retrieve its value.
         */

        if (argAttribute.startsWith(ENABLED_ATTRIB_START_TAG)
                && argAttribute.endsWith(ENABLED_ATTRIB_END_TAG)) {
            // For example, "is_Printer.Receipt_enabled" yields "Printer.Receipt"; the hardware
            // helper later splits this on '.' into two parts.
            String hardwareTypeString = argAttribute.substring(
                    ENABLED_ATTRIB_START_TAG.length(), argAttribute.length()
                            - ENABLED_ATTRIB_END_TAG.length());
            // A name that matches the tags but maps to no configured device can leave dc null, so
            // the next line may throw a NullPointerException instead of
            // AttributeNotFoundException.
            DeviceConfig dc = _hardwareHelper
                    .getDeviceConfig(hardwareTypeString);
            return (dc.isEnabled());

        } else {
            throw (new AttributeNotFoundException("Cannot find " + argAttribute
                    + " attribute in " + className_));
        }

    }

    /**
     * Implements the getAttributes method in the DynamicMBean interface.
     *
     * @param argAttributes String array of names of Attributes to be retrieved.
     *
     * @see AttributeList
     * @see #getAttribute
     */
    @Override
    public AttributeList getAttributes(final String[] argAttributes) {

        /*
         * Check attributes is non-null to avoid NullPointerException later
         * on.
         */
        if (argAttributes == null) {
            throw (new RuntimeOperationsException(new IllegalArgumentException(
                    "argAttributes[] cannot be null"),
                    "Cannot invoke a getter of " + className_));
        }
        AttributeList resultList = new AttributeList();

        /*
         * If a zero-length list is requested, return an empty list.
         */
        for (String argAttributeName : argAttributes) {
            try {
                Object value = getAttribute(argAttributeName);
                resultList.add(new Attribute(argAttributeName, value));

            } catch (Exception ex) {
                logger_.error("CAUGHT EXCEPTION", ex);
            }
        }
        return (resultList);
    }

    @Override
    public MBeanInfo getMBeanInfo() {
        return (this.mbeanInfo_);
    }

    public String getName() {
        return name_;
    }

    @Override
    public int getPriority() {
        return priority_;
    }

    /**
     * This method is what is called by the JMX-RMI driver to invoke a remote operation on an MBean.
     *
     * @param argActionName String name of an operation to be invoked
     * @param argParams         Object[] array of objects used by the operation.
     * @param argSignature      String[] array of classnames (strings) of the parameters of the parameters
     *
     * @see #clearHardwareConfigs
     */
    @Override
    public Object invoke(String argActionName, Object[] argParams, String[] argSignature)
            throws MBeanException, ReflectionException {
        if (argActionName == null) {
            throw (new RuntimeOperationsException(new IllegalArgumentException(
                    "Operation name cannot be null"),
                    "Cannot invoke a null operation in " + className_));
        }
        /*
         * Invoke the operation. Switch on the
         * string, and call the appropriate operation.
         */
        if ("clearHardwareConfigs".equals(argActionName)) {
            return clearHardwareConfigs();
        }
        throw (new ReflectionException(new NoSuchMethodException(argActionName),
                "Cannot find the operation " + argActionName + " in "
                        + className_));
    }

    /**
     * MBean "setter" method.
     *
     * @param argAttribute Attribute object.
     */
    @Override
    public void setAttribute(Attribute argAttribute)
            throws AttributeNotFoundException, InvalidAttributeValueException,
            MBeanException, ReflectionException {

        /*
         * Check argAttribute is not null to avoid NullPointerException later on
         */
        if (argAttribute == null) {
            throw (new RuntimeOperationsException(new IllegalArgumentException(
                    "Attribute cannot be null"),
                    "Cannot invoke a setter of " + className_
                            + " with null argAttribute"));
        }
        /*
         * Check for a recognized argAttributeName and call the correct setter.
         */
        String name = argAttribute.getName();
        Object value = argAttribute.getValue();
        // The type check runs after the device lookup, so a lookup failure is reported as a
        // ReflectionException even when the value is also of the wrong type.
        if (name.startsWith(ENABLED_ATTRIB_START_TAG)
                && name.endsWith(ENABLED_ATTRIB_END_TAG)) {
            try {
                String hardwareTypeString = name.substring(
                        ENABLED_ATTRIB_START_TAG.length(),
                        name.length() - ENABLED_ATTRIB_END_TAG.length());
                DeviceConfig dc = _hardwareHelper
                        .getDeviceConfig(hardwareTypeString);
                // A null value fails this instanceof test, and the message then calls getClass on
                // null; that NullPointerException is caught below and wrapped as a
                // ReflectionException.
                if (!((value instanceof Boolean))) {
                    throw (new InvalidAttributeValueException(
                            "Cannot set attribute " + name
                                    + " to a "
                                    + value.getClass().getName()
                                    + " object, Boolean expected"));
                }
                dc.setEnabled((Boolean) value);
            } catch (InvalidAttributeValueException ex) {
                throw (ex);
            } catch (Exception ex) {
                throw (new ReflectionException(ex, "Cannot set attribute "
                        + name + " to a value of [" + value + "] in "
                        + className_));
            }

        } else {
            throw (new AttributeNotFoundException("Attribute " + name
                    + " not found in " + this.getClass().getName()));
        }
    }

    /**
     * Implements the setAttributes method in the DynamicMBean interface.
     *
     * @param argAttributes AttributeList of the names of Attributes to be set and the values to set them to.
     *
     * @see AttributeList
     * @see #setAttribute
     */
    @Override
    public AttributeList setAttributes(AttributeList argAttributes) {

        /*
         * Check attributes is non-null to avoid NullPointerException later
         * on.
         */
        if (argAttributes == null) {
            throw (new RuntimeOperationsException(new IllegalArgumentException(
                    "AttributeList argAttributes " + "cannot be null"),
                    "Cannot invoke a setter of " + className_));
        }
        /*
         * Create an empty result list.
         */
        AttributeList resultList = new AttributeList();

        if (argAttributes.isEmpty()) {
            return (resultList);
        }

        /*
         * For each attribute, try to set it and add to the result
         * list if successful.
         */
        for (Object attributeObject : argAttributes) {
            Attribute attr = (Attribute) attributeObject;
            try {
                setAttribute(attr);

                String name = attr.getName();
                Object value = getAttribute(name);
                resultList.add(new Attribute(name, value));

            } catch (Exception ex) {
                logger_.error("CAUGHT EXCEPTION", ex);
            }
        }

        // applyChanges runs even when every set failed, which rewrites the override file and
        // rebuilds the MBean info.
        applyChanges();

        return (resultList);
    }

    public void setName(String argName) {
        name_ = argName;
    }

    public void setPriority(int argPriority) {
        priority_ = argPriority;
    }

    public void startMBean() {
        reset();
    }

    /**
     * Saves and reloads the configuration, then rebuilds the MBean info, because the set of
     * attribute names depends on the device list after the reload.
     */
    protected void applyChanges() {
        _hardwareHelper.applyConfigChanges();
        reset();
    }

    /**
     * Builds MBeanInfo from the devices configured now; it must run again after any reload, or the
     * advertised attributes will no longer match the devices.
     */
    void reset() {

        String description = "Use this MBean to view and manage the status of hardware devices.";

        List<MBeanAttributeInfo> attribList = new ArrayList<>();

        //
        // Create an attribute for each hardware device configured
        //
        List<DeviceConfig> configs = _hardwareHelper.getConfiguredDeviceList();

        for (DeviceConfig c : configs) {
            String deviceName = c.getUse().getName();

            attribList.add(new MBeanAttributeInfo(ENABLED_ATTRIB_START_TAG
                    + deviceName + (ENABLED_ATTRIB_END_TAG), "boolean",
                    "state of the " + deviceName + " hardware device", true,
                    true, true));

        }

        MBeanAttributeInfo[] attribs = attribList
                .toArray(new MBeanAttributeInfo[attribList.size()]);

        MBeanConstructorInfo[] ctors = new MBeanConstructorInfo[1];
        Constructor<?>[] constructors = this.getClass().getConstructors();

        // Assumes the class has at least one public constructor; getConstructors returns them in
        // no particular order, so index 0 is simply whichever comes first.
        ctors[0] = new MBeanConstructorInfo(
                "HardwareDeviceManager(): No-parameter constructor",
                constructors[0]);

        // If the reflective lookup below fails, ops[0] stays null and the error is only logged.
        MBeanOperationInfo[] ops = new MBeanOperationInfo[1];// This will need to change if a new method is added to allow
        // changes to post config override store.
        try {
            Method clearConfigsMethod = this.getClass().getMethod(
                    "clearHardwareConfigs");

            ops[0] = new MBeanOperationInfo("Clear recent Hardware configs",
                    clearConfigsMethod);
        } catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
        }

        /*
         * Notification types of this MBean. Notifications can be listened to and acted upon asynchronously; for example,
         * a MBean may notify a listener when there has been an add, delete, insert, or update, or on a recurring basis.
         */
        MBeanNotificationInfo[] notifications = new MBeanNotificationInfo[0];

        mbeanInfo_ = new MBeanInfo(className_, description, attribs, ctors,
                ops, notifications);
    }

}

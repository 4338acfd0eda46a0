/*
 * Builds an ordered list of input rules and the event class to raise when they all pass, from an
 * input type configuration. checkRule runs the rules in order against one input. The first rule
 * that fails or throws ends the check with null, and only when every rule passes is an event made.
 * makeEvent finds a public constructor on the configured event class by reflection. It first looks
 * for one taking the input and the type string, then for one taking only the input, and tries the
 * input's concrete kind before the IInput interface each time.
 */
package dtv.hardware.inputrules;

import dtv.hardware.inputrules.config.InputRuleConfig;
import dtv.hardware.inputrules.config.InputTypeConfig;
import dtv.hardware.keyboard.KeyboardInput;
import dtv.hardware.micr.MicrRead;
import dtv.hardware.msr.MsrSwipe;
import dtv.hardware.ppad.PinEntry;
import dtv.hardware.sigcap.ISignature;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.hardware.Barcode;
import dtv.pos.iframework.hardware.IInput;
import dtv.util.ObjectUtils;
import dtv.util.config.IHasSourceDescription;
import dtv.util.config.ParameterConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class InputTypeDef implements IHasSourceDescription {

    private static final Logger logger_ = Logger.getLogger(InputTypeDef.class);
    /**
     * Read once when the class loads, so the debug messages below follow the log level at that
     * moment, not later changes to it.
     */
    private static final boolean isDebugEnabled_ = logger_.isDebugEnabled();
    private final String[] additionalMatchesAllowed_;
    private final Class<?> eventClass_;
    private final String name_;
    private final String sourceDescription_;
    private final String type_;
    /**
     * Checked in list order; rules added through addRule are appended after the configured ones
     * and so run last.
     */
    private final List<IInputRule> rules_;

    /**
     * argInputRuleMap must map each rule type key to a Class implementing IInputRule. makeRule
     * returns null for a rule it cannot build, and that null is added in the rule's place, keeping
     * config order.
     */
    public InputTypeDef(InputTypeConfig argConfig, Map<?, ?> argInputRuleMap) {
        type_ = argConfig.getType();
        name_ = argConfig.getName();
        sourceDescription_ = argConfig.getSourceDescription();
        eventClass_ = argConfig.getEvent().getValue();
        additionalMatchesAllowed_ = argConfig.getAdditionalMatchedAllowed();
        InputRuleConfig[] ruleConfigs = argConfig.getRuleListConfig().getSubConfigs();
        rules_ = new ArrayList<IInputRule>();
        for (InputRuleConfig ruleConfig : ruleConfigs) {
            rules_.add(makeRule(ruleConfig, argInputRuleMap));
        }
    }

    public void addRule(IInputRule rule) {
        rules_.add(rule);
    }

    /**
     * Checking stops at the first rule not met, so later rules are not evaluated; an empty rule
     * list passes at once and goes straight to makeEvent.
     */
    public IXstEvent checkRule(IInput argData) {
        for (int i = 0; i < rules_.size(); i++) {
            IInputRule rule = rules_.get(i);

            try {

                if (!rule.checkRule(argData)) {
                    if (isDebugEnabled_) {
                        logger_.debug(name_ + ":" + ObjectUtils.getClassNameFromObject(rule) + "-->not met " + getSourceDescription());
                    }

                    return null;
                } else {
                    if (isDebugEnabled_) {
                        logger_.debug(name_ + ":" + ObjectUtils.getClassNameFromObject(rule) + "-->met " + getSourceDescription());
                    }
                }
            } catch (Exception ex) {
                // Any exception from a rule, including from calling a null entry, is treated as
                // not met; the position logged is 1-based.
                logger_.warn("CAUGHT EXCEPTION while checking rule #" + (i + 1) + " for input type [" + type_ + "]", ex);
                return null;
            }
        }

        return makeEvent(argData);
    }

    public String[] getAdditionalMatchesAllowed() {
        return additionalMatchesAllowed_;
    }

    public String getName() {
        return name_;
    }

    @Override
    public String getSourceDescription() {
        return sourceDescription_;
    }

    public String getType() {
        return type_;
    }

    @Override
    public String toString() {
        return "InputType[" + getType() + "]::" + name_ + "::" + getSourceDescription();
    }

    /**
     * Class.getConstructor matches only public constructors whose declared parameter types equal
     * this array exactly, so one declared for a subtype or supertype is not found. Returns null
     * instead of throwing; argTarget is used only in the log text.
     */
    private Constructor<?> getConstructor(Class<?> argTarget, Class<?>[] paramClasses) {
        Constructor<?> ctor;

        try {
            ctor = eventClass_.getConstructor(paramClasses);
        } catch (SecurityException ex) {
            if (isDebugEnabled_) {
                logger_.debug("ctor not accessible target=[" + argTarget + "], ctorParams=[" + paramClasses + "]");
            }

            ctor = null;
        } catch (NoSuchMethodException ex) {
            if (isDebugEnabled_) {
                logger_.debug("ctor not found target=[" + argTarget + "], ctorParams=[" + paramClasses + "]");
            }

            ctor = null;
        }

        return ctor;
    }

    /**
     * Tries each non-null parameter list in order and returns the first constructor found, or
     * null. Array order sets preference: slot 0 holds the input's concrete type and slot 1 the
     * IInput form.
     */
    private Constructor<?> getConstructor(Class<?> argTarget, Class<?>[][] paramClasses) {
        Constructor<?> ctor = null;

        for (Class<?>[] pc : paramClasses) {
            if (pc != null) {
                ctor = getConstructor(argTarget, pc);

                if (ctor != null) {
                    break;
                }
            }
        }

        return ctor;
    }

    /**
     * A key missing from the map gives a null class and a NullPointerException here, which
     * makeRule catches.
     */
    private IInputRule getRule(String argRuleKey, Map<?, ?> argInputRuleMap) throws InstantiationException, IllegalAccessException {
        Class<?> ruleClass = (Class<?>) argInputRuleMap.get(argRuleKey);
        return (IInputRule) ruleClass.newInstance();
    }

    private void logMakeEventError(Throwable ex) {
        logger_.warn("problem creating event instance", ex);
    }

    /**
     * Example: for a Barcode input with type "SKU", the search order is (Barcode, String),
     * (IInput, String), then (Barcode), (IInput); a two-argument match is called with (input,
     * "SKU"), a one-argument match with (input). MicrRead and ISignature inputs get a
     * concrete-type entry only in the one-argument search.
     */
    private IXstEvent makeEvent(IInput argData) {
        Class<?>[][] paramClasses = new Class<?>[2][];

        // prefer a constructor taking the input and the input type name
        if (argData instanceof Barcode) {
            paramClasses[0] = new Class<?>[] { Barcode.class, String.class };
        } else if (argData instanceof MsrSwipe) {
            paramClasses[0] = new Class<?>[] { MsrSwipe.class, String.class };
        } else if (argData instanceof PinEntry) {
            paramClasses[0] = new Class<?>[] { PinEntry.class, String.class };
        } else if (argData instanceof KeyboardInput) {
            paramClasses[0] = new Class<?>[] { KeyboardInput.class, String.class };
        }
        // Always filled, so any input kind can match a constructor declared for IInput.
        paramClasses[1] = new Class<?>[] { IInput.class, String.class };
        Constructor<?> ctor = getConstructor(eventClass_, paramClasses);
        Object[] ctorParams;

        if (ctor != null) {
            // The string passed is type_, not name_.
            ctorParams = new Object[] { argData, getType() };
        } else {
            // fall back to a constructor taking only the input
            if (argData instanceof Barcode) {
                paramClasses[0] = new Class<?>[] { Barcode.class };
            } else if (argData instanceof MsrSwipe) {
                paramClasses[0] = new Class<?>[] { MsrSwipe.class };
            } else if (argData instanceof MicrRead) {
                paramClasses[0] = new Class<?>[] { MicrRead.class };
            } else if (argData instanceof ISignature) {
                paramClasses[0] = new Class<?>[] { ISignature.class };
            } else if (argData instanceof KeyboardInput) {
                paramClasses[0] = new Class<?>[] { KeyboardInput.class };
            }
            paramClasses[1] = new Class<?>[] { IInput.class };
            // For a PinEntry input none of the branches above match, so slot 0 still holds
            // {PinEntry, String} from the first search and is tried again before {IInput}.
            ctor = getConstructor(eventClass_, paramClasses);

            // checkRule returns this null too, so an input can meet every rule yet produce no
            // event.
            if (ctor == null) {
                logger_.warn("unable to find appropriate event constructor class=[" + eventClass_ + "], data=[" + argData
                        + "]");
                return null;
            }

            ctorParams = new Object[] { argData };
        }

        try {
            // Reflection failures, including an exception thrown inside the event constructor, are
            // logged and give null.
            Object newInstance = ctor.newInstance(ctorParams);
            return (IXstEvent) newInstance;
        } catch (InvocationTargetException ex) {
            logMakeEventError(ex);
        } catch (IllegalArgumentException ex) {
            logMakeEventError(ex);
        } catch (IllegalAccessException ex) {
            logMakeEventError(ex);
        } catch (InstantiationException ex) {
            logMakeEventError(ex);
        }

        return null;
    }

    /**
     * Creates the rule, applies each configured parameter through setParam in config order, then
     * sets its source description. Any exception, such as one thrown by a rule's setParam for a
     * bad value, is logged and yields null.
     */
    private IInputRule makeRule(InputRuleConfig argConfig, Map<?, ?> argInputRuleMap) {
        try {
            IInputRule rule = getRule(argConfig.getRuleType(), argInputRuleMap);

            for (ParameterConfig paramConfig : argConfig.getParams()) {
                rule.setParam(paramConfig.getName(), paramConfig.getValue());
            }

            rule.setSourceDescription(argConfig.getSourceDescription());
            return rule;
        } catch (Exception ex) {
            logger_.warn("invalid rule config[" + argConfig + "]", ex);
            return null;
        }
    }
}

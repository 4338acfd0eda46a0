/*
 * Turns a raw hardware input into a POS event. translateEvent walks the configured input type
 * definitions in order and skips any whose type is not expected or whose name the previous match
 * did not allow. Each match is logged, injected and collected, and the matches are chained behind
 * the first through setAlternateEvent. With no configured match, the event is chosen from the
 * input's Java type, and null is returned for keyboard text or unknown input. One shared instance
 * is created lazily, from a class named by a system property or else as this class.
 */
package dtv.hardware.inputrules;

import dtv.hardware.events.IHardwareInputEvent;
import dtv.hardware.events.ItemScanEvent;
import dtv.hardware.events.MicrReadEvent;
import dtv.hardware.events.MsrErrorEvent;
import dtv.hardware.events.MsrSwipeEvent;
import dtv.hardware.events.SignatureEvent;
import dtv.hardware.inputrules.config.InputConfigHelper;
import dtv.hardware.keyboard.KeyboardInput;
import dtv.hardware.micr.MicrRead;
import dtv.hardware.msr.MsrSwipe;
import dtv.hardware.sigcap.ISignature;
import dtv.pos.framework.logging.ProcessLogger;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.hardware.Barcode;
import dtv.pos.iframework.hardware.IInput;
import dtv.util.config.IHasSourceDescription;
import dtv.util.temp.InjectionHammer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import org.apache.log4j.Logger;

public class EventDiscriminator implements IEventDiscriminator {
    private static final Logger logger_ = Logger.getLogger(EventDiscriminator.class);

    /** System property which specifies what class to use for {@link IEventDiscriminator} */
    public static final String SYSTEM_PROPERTY = EventDiscriminator.class.getName();

    private static IEventDiscriminator INSTANCE;

    @Inject
    private ProcessLogger flowLogger_;

    /**
     * Gets a singleton {@link EventDiscriminator}.
     * <p>
     * @return singleton {@link EventDiscriminator}.
     */
    public static IEventDiscriminator getInstance() {
        if (INSTANCE == null) {
            // When the property is unset, Class.forName(null) throws, so the catch falls back to
            // this class, as it does for any load, cast or instantiation failure.
            String className = System.getProperty(SYSTEM_PROPERTY);
            try {
                INSTANCE = (IEventDiscriminator) Class.forName(className).newInstance();
            } catch (Exception ex) {
                INSTANCE = new EventDiscriminator();
            }
        }
        return INSTANCE;
    }

    private final InputConfigHelper inputConfig_;

    /**
     * intended to be a singleton, use {@link #getInstance()}.
     */
    protected EventDiscriminator() {
        // Injection fills flowLogger_, which log() relies on for every translated input.
        InjectionHammer.forceAtInjectProcessing(this);
        inputConfig_ = new InputConfigHelper();
        inputConfig_.initialize();
    }

    /** {@inheritDoc} */
    @Override
    public IXstEvent translateEvent(IInput argInput) {
        // A null expected-types array makes the first isAcceptableType accept every definition.
        return translateEvent(argInput, (Object[]) null);
    }

    /** {@inheritDoc} */
    @Override
    public IXstEvent translateEvent(IInput argInput, Object[] argExpectedTypes) {
        InputTypeDef[] types = inputConfig_.getInputTypes();
        // Null on the first pass, so a definition of any name may match; after a match it holds
        // the names allowed to match next.
        String[] followUpTypes = null;
        IXstEvent event = null;
        List<IXstEvent> events = new ArrayList<IXstEvent>();
        for (InputTypeDef type : types) {
            try {
                // Example: if the first match allows ["A","B"], only later definitions named
                // exactly A or B are still tried.
                if (!isAcceptableType(type, argExpectedTypes) || !isAcceptableType(type.getName(), followUpTypes)) {
                    continue;
                }
                event = type.checkRule(argInput);
            } catch (Exception ex) {
                logger_.error("CAUGHT EXCEPTION with " + type, ex);
            }
            if (event != null) {
                log(argInput, type);
                InjectionHammer.forceAtInjectProcessing(event);
                events.add(event);
                // An empty or null follow-up list ends the scan at this match.
                followUpTypes = type.getAdditionalMatchesAllowed();
                if (followUpTypes == null || followUpTypes.length == 0) {
                    break;
                }
            }
        }
        if (!events.isEmpty()) {
            Iterator<IXstEvent> iter = events.iterator();
            IXstEvent rootEvent = iter.next();
            IXstEvent currentEvent = rootEvent;
            // Example: matches X, Y, Z become X with alternate Y and Y with alternate Z; if Y is
            // not an IHardwareInputEvent, Z is left off the chain.
            while (iter.hasNext() && currentEvent instanceof IHardwareInputEvent) {
                IXstEvent e = iter.next();
                ((IHardwareInputEvent) currentEvent).setAlternateEvent(e);
                currentEvent = e;
            }
            // Only the head of the chain is returned; the other matches are reached through their
            // alternate events.
            return rootEvent;
        }
        // The checks run in this order, so an input that is both a Barcode and an ISignature
        // becomes an ItemScanEvent.
        if (argInput instanceof Barcode) {
            log(argInput, "ItemScanEvent");
            event = new ItemScanEvent(argInput);
        } else if (argInput instanceof ISignature) {
            log(argInput, "SignatureEvent");
            event = new SignatureEvent((ISignature) argInput);
        } else if (argInput instanceof MsrSwipe) {
            if (argInput.isError()) {
                log(argInput, "MsrErrorEvent");
                event = new MsrErrorEvent((MsrSwipe) argInput);
            } else {
                log(argInput, "MsrSwipeEvent");
                event = new MsrSwipeEvent((MsrSwipe) argInput);
            }
        } else if (argInput instanceof MicrRead) {
            log(argInput, "MicrReadEvent");
            event = new MicrReadEvent((MicrRead) argInput);
        } else if (argInput instanceof KeyboardInput) {
            // Keyboard input is logged with an empty type and gets no event, so the caller treats
            // it as text.
            log(argInput, "");
            // Using text input. Continue processing
            return null;
        } else {
            logger_.warn("input type [" + argInput + "] not implemented");
            return null;
        }
        InjectionHammer.forceAtInjectProcessing(event);
        return event;
    }

    /**
     * Builds " -> name [type]" for a definition, whose source details go to the flow log, and " ->
     * [text]" for any other value, which has no source details.
     */
    protected void log(IInput argInput, Object argType) {
        String typeDesc = " -> ";
        IHasSourceDescription sourceInfo = null;
        if (argType instanceof InputTypeDef) {
            InputTypeDef def = (InputTypeDef) argType;
            typeDesc += def.getName() + " [" + def.getType() + "]";
            sourceInfo = def;
        } else {
            typeDesc += "[" + argType.toString() + "]";
        }
        flowLogger_.info("Input", argInput, sourceInfo, null, typeDesc);
    }

    private boolean isAcceptableType(InputTypeDef argType, Object[] argExpectedTypes) {
        if (argExpectedTypes == null) {
            return true;
        }
        // Each expected type is compared with equals against the definition's type string, so only
        // String entries can match.
        String type = argType.getType();
        for (Object argExpectedType : argExpectedTypes) {
            if (argExpectedType.equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Names are compared with equals, so matching is exact and case-sensitive.
     */
    private boolean isAcceptableType(String argType, String[] argExpectedTypes) {
        if (argExpectedTypes == null) {
            return true;
        }
        for (String argExpectedType : argExpectedTypes) {
            if (argExpectedType.equals(argType)) {
                return true;
            }
        }
        return false;
    }

}

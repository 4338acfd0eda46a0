package standin.micr;

import dtv.hardware.service.DtvJposEntry;
import dtv.util.DtvThreadFactory;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jpos.JposException;
import jpos.MICRConst;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.loader.JposServiceInstance;
import jpos.services.MICRService114;

import standin.ProxyService;

/**
 * STAND-IN for a check reader, played as a JavaPOS MICR service (jpos.xml: serviceClass
 * standin.micr.MicrStandIn with the project's ServiceInstanceFactory). The checks waiting at the slot
 * are the raw E-13B lines of the jpos.xml property checks, separated by '|' (t transit, o on-us,
 * a amount, - dash, ? a character it could not read); none if the property is absent.
 * beginInsertion takes the next one in, or fails with JPOS_E_TIMEOUT after its timeout when none is
 * left (with JPOS_EMICR_CHECK while a check is still in). endInsertion reads the check: when data
 * events are enabled, a data event with the line as RawData, or an error event JPOS_EMICR_NODATA
 * for an empty line; without a check it fails with JPOS_EMICR_NOCHECK. The line is not split: the
 * other data properties stay empty. beginRemoval hands the check out; it is taken after the
 * property removalMillis (Integer, default 0), or, if that is longer than the timeout, the call
 * fails with JPOS_E_TIMEOUT and the check stays in. endRemoval with a check in fails with
 * JPOS_EMICR_CHECK.
 */
public class MicrStandIn extends ProxyService implements MICRConst {

    private final ExecutorService events_ =
            Executors.newSingleThreadExecutor(DtvThreadFactory.makeForDaemons("MicrStandIn"));
    private final Deque<String> slot_ = new ArrayDeque<>();
    private final int removalMillis_;
    /** The check in the device, null if none. */
    private String check_;
    /** The check read and not yet delivered. */
    private String unread_;
    private boolean dataEventEnabled_;
    private String rawData_ = "";

    private MicrStandIn(DtvJposEntry argEntry) {
        String checks = argEntry.get("checks", (String)null, false);
        if (checks != null) {
            slot_.addAll(Arrays.asList(checks.split("\\|", -1)));
        }
        removalMillis_ = argEntry.get("removalMillis", 0, false);
    }

    public static JposServiceInstance getInstance(DtvJposEntry argEntry) {
        return make(MICRService114.class, new MicrStandIn(argEntry));
    }

    @Override
    protected synchronized Object handle(String argMethod, Object[] argArgs) throws Exception {
        switch (argMethod) {
            case "beginInsertion":
                if (check_ != null) {
                    throw new JposException(JPOS_E_EXTENDED, JPOS_EMICR_CHECK, "a check is in");
                }
                if (slot_.isEmpty()) {
                    waitFor((Integer)argArgs[0]);
                    throw new JposException(JPOS_E_TIMEOUT, "no check inserted");
                }
                check_ = slot_.poll();
                return null;
            case "endInsertion":
                if (check_ == null) {
                    throw new JposException(JPOS_E_EXTENDED, JPOS_EMICR_NOCHECK, "no check inserted");
                }
                unread_ = check_;
                deliver();
                return null;
            case "beginRemoval":
                int timeout = (Integer)argArgs[0];
                if (check_ != null && timeout != JPOS_FOREVER && removalMillis_ > timeout) {
                    waitFor(timeout);
                    throw new JposException(JPOS_E_TIMEOUT, "check not taken");
                }
                waitFor((check_ == null) ? 0 : removalMillis_);
                check_ = null;
                return null;
            case "endRemoval":
                if (check_ != null) {
                    throw new JposException(JPOS_E_EXTENDED, JPOS_EMICR_CHECK, "check still in");
                }
                return null;
            case "clearInput":
                unread_ = null;
                rawData_ = "";
                return null;
            case "setDataEventEnabled":
                dataEventEnabled_ = (Boolean)argArgs[0];
                deliver();
                return null;
            case "getDataEventEnabled":
                return dataEventEnabled_;
            case "getRawData":
                return rawData_;
            default:
                return UNHANDLED;
        }
    }

    /** Delivers the check read, if any, once data events are enabled; they are then disabled. */
    private void deliver() {
        String line = unread_;
        if (!dataEventEnabled_ || line == null) {
            return;
        }
        unread_ = null;
        dataEventEnabled_ = false;
        events_.execute(() -> {
            if (line.isEmpty()) {
                callbacks().fireErrorEvent(new ErrorEvent(callbacks().getEventSource(), JPOS_E_EXTENDED,
                        JPOS_EMICR_NODATA, JPOS_EL_INPUT, JPOS_ER_CLEAR));
            } else {
                synchronized (this) {
                    rawData_ = line;
                }
                callbacks().fireDataEvent(new DataEvent(callbacks().getEventSource(), 0));
            }
        });
    }

    /** Waits while the person at the device acts; forever if the timeout says so. */
    private void waitFor(int argMillis) throws JposException {
        try {
            wait((argMillis == JPOS_FOREVER) ? 0 : Math.max(argMillis, 1));
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new JposException(JPOS_E_FAILURE, "interrupted", ex);
        }
    }
}

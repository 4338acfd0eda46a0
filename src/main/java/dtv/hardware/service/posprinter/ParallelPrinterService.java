/*
 * Drives a generic printer on a parallel port through the gnu.io port API as a JavaPOS printer
 * service. getInstance hands out one shared service per configured port name and records each
 * entry that uses it. doOpen resolves the port identifier that doClaim later opens. doClaim opens
 * the port on the first claim, subscribes to buffer and error events and initializes the printer,
 * and doRelease closes the port when the last claim is released. sendDataImmediate writes ASCII
 * bytes while holding the output stream's lock.
 */
package dtv.hardware.service.posprinter;

import dtv.hardware.AbstractDtvJposDevice;
import dtv.hardware.service.DtvJposEntry;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.ParallelPort;
import gnu.io.ParallelPortEvent;
import gnu.io.ParallelPortEventListener;
import gnu.io.PortInUseException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TooManyListenersException;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.EventCallbacks;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * POSPrinter service for a generic printer attached to a parallel port.
 */
@SuppressWarnings("javadoc")
public class ParallelPrinterService extends AbstractPosPrinterService
    implements ParallelPortEventListener {
    private static final Logger logger_ = Logger.getLogger(ParallelPrinterService.class);
    private static final Level TRACE_LEVEL = Level.DEBUG;
    /**
     * Evaluated once at class initialization, so later level changes do not affect the trace check
     * in parallelEvent.
     */
    private static final boolean TRACE_ENABLED = logger_.isEnabledFor(TRACE_LEVEL);

    static {
        logger_.setLevel(Level.DEBUG);
    }

    private static final String PORT_NAME_CONFIG = "portName";

    /**
     * Maps each configured port name to its shared service and is guarded by synchronizing on the
     * map itself.
     */
    private static final Map<String, ParallelPrinterService> instances_ =
        new HashMap<>();

    /**
     * The lookup and creation happen under one lock, so two entries naming the same port get the
     * same instance; a missing port name becomes a null HashMap key, so all such entries share one
     * instance.
     */
    public static ParallelPrinterService getInstance(DtvJposEntry argEntry) {
        String port = argEntry.get(PORT_NAME_CONFIG, (String) null);
        ParallelPrinterService instance;
        synchronized (instances_) {
            instance = instances_.get(port);
            if (instance == null) {
                instance = new ParallelPrinterService(argEntry);
                instances_.put(port, instance);
            }
        }

        instance.addUse(argEntry);
        return instance;
    }

    /**
     * Entries registered through getInstance; a LinkedList keeps duplicates if the same entry is
     * added twice.
     */
    private final Collection<DtvJposEntry> jposEntries_ =
        new LinkedList<>();
    /**
     * Outstanding claims: the port is opened when this goes from 0 to 1 and closed when it returns
     * to 0; two claims and one release leave it at 1 with the port still open.
     */
    private int openCount_ = 0;
    /**
     * Set by doOpen; doClaim dereferences it, so open must precede claim.
     */
    private CommPortIdentifier cpi_;
    private String portName_;
    private ParallelPort parallelPort_ = null;
    /**
     * Used both for writing and as the lock in sendDataImmediate and parallelEvent; null whenever
     * the port is not claimed.
     */
    private OutputStream outputStream_;

    public ParallelPrinterService(DtvJposEntry argEntry) {
        super(argEntry);
    }

    @Override
    public void parallelEvent(ParallelPortEvent argEvent) {
        logger_.debug("parallelEvent(ParallelPortEvent) - start");

        boolean newValue = argEvent.getNewValue();
        String type;

        //
        // CHECK EVENT TYPE
        //
        switch (argEvent.getEventType()) {
            // The code labels event type 1 as ERROR and type 2 as OUTPUT_BUFFER_EMPTY.
            case 1:
                type = "ERROR";
                dumpStatus();
                break;
            case 2:
                type = "OUTPUT_BUFFER_EMPTY";
                synchronized (outputStream_) {
                }
                break;
            default:
                type = "UNKNOWN(" + argEvent.getEventType() + ")";
        }

        // The message is only built when tracing is enabled, which avoids the string concatenation
        // otherwise.
        if (TRACE_ENABLED) {
            logger_.log(TRACE_LEVEL, ">>>>>>>>>>>" + argEvent + " "
                                         + type + "->" + newValue);
        }

        logger_.debug("parallelEvent(ParallelPortEvent) - end");
    }

    @SuppressWarnings("boxing")
    @Override
    protected void doClaim(int argTimeout)
        throws JposException {
        logger_.debug("doClaim(int) - start");

        // Only the first claim touches the hardware; later claims just increment the count.
        if (openCount_ == 0) {
            try {
                parallelPort_ = (ParallelPort) cpi_.open("JavaPOS", argTimeout);
                try {
                    // A listener registration failure is only logged, so the claim goes on without
                    // port events.
                    parallelPort_.addEventListener(this);
                } catch (TooManyListenersException ex) {
                    logger_.error("CAUGHT EXCEPTION", ex);
                }
                outputStream_ = parallelPort_.getOutputStream();
            } catch (PortInUseException ex) {
                logger_.error("doClaim(int)", ex);
                throw AbstractDtvJposDevice.toJposException(
                    JposConst.JPOS_E_CLAIMED,
                    portName_ + " could not be opened; it is already in use",
                    ex);
            } catch (IOException ex) {
                logger_.error("doClaim(int)", ex);
                throw makeFailedException(ex);
            }

            parallelPort_.notifyOnBuffer(true);
            parallelPort_.notifyOnError(true);
            // ESC @ : initialize the printer
            try {
                sendDataImmediate("\u001b@");
            } catch (JposException ex) {
                // If initialization fails, every step above is undone so the port is not left open
                // and openCount_ stays 0, letting a later claim retry from scratch.
                parallelPort_.notifyOnBuffer(false);
                parallelPort_.removeEventListener();
                parallelPort_.close();
                outputStream_ = null;
                parallelPort_ = null;
                throw ex;
            }
        }
        // Incremented only after the port is ready, so a failed claim is not counted.
        ++openCount_;
        logger_.debug("doClaim(int) - end");
    }

    @Override
    protected void doOpen(String argLogicalDeviceName,
                          EventCallbacks argEventCallbacks)
        throws Exception {
        logger_.debug("doOpen(String, EventCallbacks) - start");
        // The superclass runs first so that getProp can read this device's configuration.
        super.doOpen(argLogicalDeviceName, argEventCallbacks);

        portName_ = getProp(PORT_NAME_CONFIG, "COM1");
        try {
            cpi_ = CommPortIdentifier.getPortIdentifier(portName_);
        } catch (NoSuchPortException ex) {
            logger_.error("doOpen(String, EventCallbacks)", ex);
            throw makeFailedException(ex);

        }
        logger_.debug("doOpen(String, EventCallbacks) - end");
    }

    @Override
    protected void doRelease() {
        logger_.debug("doRelease() - start");
        // Decrements first; teardown mirrors the claim steps and runs only when the last claim is
        // released.
        if (--openCount_ == 0) {
            parallelPort_.notifyOnBuffer(false);
            parallelPort_.removeEventListener();
            parallelPort_.close();
            outputStream_ = null;
            parallelPort_ = null;
        }
        logger_.debug("doRelease() - end");
    }

    @Override
    protected String getActualHardwareDescription() {
        logger_.debug("getActualHardwareDescription() - start/end");
        return "Generic Parallel POS Printer";
    }

    @Override
    protected String getActualHardwareName() {
        logger_.debug("getActualHardwareName() - start/end");
        return "Generic Parallel POS Printer";
    }

    @Override
    protected String getActualServiceDescription() {
        logger_.debug("getActualServiceDescription() - start/end");
        return "MICROS Retail Generic Parallel POSPrinter Service";
    }

    @Override
    protected void sendDataImmediate(String argData)
        throws JposException {
        logger_.debug("sendDataImmediate(String) - start");
        try {
            // The lock serializes writes; when the port is unclaimed outputStream_ is null, and
            // the resulting NullPointerException is caught below and rethrown as a failed
            // JposException.
            synchronized (outputStream_) {
                // Characters outside US-ASCII are encoded as the charset's replacement byte '?'.
                outputStream_.write(argData.getBytes("US-ASCII"));
                dumpStatus();
            }
        } catch (Exception ex) {
            logger_.error("sendDataImmediate(String)", ex);
            throw makeFailedException(ex);
        }
        logger_.debug("sendDataImmediate(String) - end");
    }

    private void dumpStatus() {
    }

    private void addUse(DtvJposEntry argEntry) {
        jposEntries_.add(argEntry);
    }
}

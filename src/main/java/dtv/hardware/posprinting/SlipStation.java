/*
 * Drives the slip part of a JavaPOS printer. Capability and setting accessors pass straight to the
 * POSPrinter control, log any failure and return a fallback. Insertion and removal run as worker
 * tasks on one lazily created single-thread executor, so queued tasks run strictly in order. The
 * begin calls queue a worker and keep its handle; the end calls wait briefly on that handle,
 * cancel it if it is still running, then queue the matching end worker and wait for it. The flags
 * insertionInProcess_ and removalInProcess_ carry state between workers, and results reach
 * listeners as hardware-manager status events.
 */
package dtv.hardware.posprinting;

import dtv.event.EventDescriptor;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.DocumentStillPresentException;
import dtv.hardware.IHardwareMgr;
import dtv.hardware.NoDocumentException;
import dtv.hardware.types.DtvHardwareEventType;
import dtv.hardware.types.PosPrintSideType;
import dtv.util.DtvThreadFactory;
import dtv.util.IValueContainer;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The slip station provides the means for accessing the Slip portion of an
 * intelligent POS printer.
 */
public class SlipStation extends AbstractPrintStation implements ISlipStation {

    
    /**
     * log4j logger for this class
     */
    private static final Logger logger_ = LogManager.getLogger(SlipStation.class);

    /**
     * {@link Eventor} associated with this station.
     */
    private final Eventor events_ = new DefaultEventor(new EventDescriptor("dtv.hardware.input.SlipStation", this));

    /**
     * The number of characters per line for the slip station.
     */
    private int lineChars_ = Integer.MIN_VALUE;

    /**
     * The lock that ensures that only one thread manages the state (primary
     * executor threads, insertion/removal flags, etc) of the slip station.
     */
    private final Lock managementLock_ = new ReentrantLock ();

    /**
     * The lock that ensures that the execution service thread is properly
     * handled.
     */
    private final Lock executorLock_ = new ReentrantLock ();

    /**
     * The primary executor service thread.
     */
    private ExecutorService executor_;

    /**
     * Whether insertion is in process.
     */
    private final AtomicBoolean insertionInProcess_ = new AtomicBoolean (false);

    /**
     * Whether removal is in process.
     */
    private final AtomicBoolean removalInProcess_ = new AtomicBoolean (false);

    /**
     * A handle identifying the task for the beginInsertion call (if there is
     * one).
     */
    private final AtomicReference<Future<?>> beginInsertionHandle_ = new AtomicReference<Future<?>> ();

    /**
     * A handle identifying the task for the beginRemoval call (if there is
     * one).
     */
    private final AtomicReference<Future<?>> beginRemovalHandle_ = new AtomicReference<Future<?>> ();

    /**
     * The default timeout on all beginInsertion calls (in milliseconds).  Defaults to 30 seconds.
     */
    private int beginInsertionTimeout_ = 30000;

    /**
     * The default timeout on all beginRemoval calls (in milliseconds).  Defaults to 30 seconds.
     */
    private int beginRemovalTimeout_ = 30000;


    /**
     * {@inheritDoc}
     */
    @Override
    public void beginInsertion () {
        // When isPresent() is false, no worker is queued and no handle or flag changes. A later
        // endInsertion then finds no handle and only logs a warning.
        if (!isPresent()) {
            return;
        }

        try {
            managementLock_.lock();

            // getAndSet clears the handle while taking it, so a later endInsertion never waits on
            // a cancelled task. Cancelling a BeginInsertionWorker only raises its flag. Its loop
            // notices at the start of its next step of up to 1000 ms, and because the executor has
            // one thread, the new worker queued below starts only after that.
            Future<?> existingInsertion = beginInsertionHandle_.getAndSet(null);

            if (existingInsertion != null && !existingInsertion.isCancelled()) {
                existingInsertion.cancel(true);
                // Clearing the flag here means the new worker skips ending the abandoned
                // insertion. The exception is when the cancelled loop's current step still
                // succeeds and sets the flag again.
                insertionInProcess_.set(false);
            }

            // A pending removal is cancelled too, because a new insertion replaces it. This handle
            // is the executor's Future, so cancel(true) interrupts the removal worker if it is
            // running, for example during its 100 ms busy-retry sleep.
            Future<?> existingRemoval = beginRemovalHandle_.getAndSet(null);

            if (existingRemoval != null && !existingRemoval.isCancelled()) {
                existingRemoval.cancel(true);
                removalInProcess_.set(false);
            }

            // The worker takes the timeout current at this moment, so a later setConfig only
            // affects insertions begun afterwards.
            BeginInsertionWorker worker = new BeginInsertionWorker(beginInsertionTimeout_);

            getExecutor().submit(worker);
            // The handle stored is the worker itself, not the Future returned by submit.
            // endInsertion's timed get therefore waits on the worker's latch, which run releases
            // when it finishes, and cancel reaches the flag that the worker's loop polls.
            beginInsertionHandle_.set(worker);
        } finally {
            managementLock_.unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void beginRemoval () {
        try {
            // managementLock_ is a ReentrantLock, so the endInsertion call below can take it again
            // on this thread without blocking.
            managementLock_.lock();

            // get rather than getAndSet leaves the handle for endInsertion. That call waits on it
            // for up to 100 ms, cancels it if still running, and queues an EndInsertionWorker. Any
            // exception from this, such as NoDocumentException when the slip is empty, is only
            // logged, because removal proceeds either way.
            Future<?> existingInsertion = beginInsertionHandle_.get();

            if (existingInsertion != null) {
                try {
                    endInsertion();
                } catch (Exception ex) {
                    logger_.info("CAUGHT EXPECTED EXCEPTION", ex);
                }
            }

            // A removal still pending from an earlier call is replaced; cancel(true) interrupts it
            // if it is running.
            Future<?> existingRemoval = beginRemovalHandle_.getAndSet(null);

            if (existingRemoval != null && !existingRemoval.isCancelled()) {
                existingRemoval.cancel(true);
                removalInProcess_.set(false);
            }

            // Here the Future returned by submit is stored, so endRemoval's timed get and cancel
            // act on the executor's task wrapping the BeginRemovalWorker.
            beginRemovalHandle_.set(getExecutor().submit(new BeginRemovalWorker(beginRemovalTimeout_)));
        } finally {
            managementLock_.unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changePrintSide (final PosPrintSideType argSide) {
        try {
            // Submitting to the executor and blocking on get runs the side change after any queued
            // insertion or removal task, never alongside it.
            getExecutor().submit(new Callable<Void>() {
                @Override
                public Void call () throws Exception {
                    // The capability check only warns; the change is still sent to the device.
                    if (!getPrinterControl().getCapSlpBothSidesPrint()) {
                        logger_.warn("THIS PRINTER REPORTS NOT ABLE TO PRINT ON BOTH SIDES!!");
                    }

                    getPrinterControl().changePrintSide(argSide.toJposEnum());

                    return null;
                }
            }).get();
        } catch (Throwable ex) {
            // Failures are converted and logged, never thrown. This includes an ExecutionException
            // wrapping a device error, so the caller gets no signal that the side did not change.
            logJposException(this, toJposException(ex));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void disable () {
        try {
            // Holding executorLock_ makes the shutdown and the nulling of executor_ a single step
            // with respect to getExecutor. The next caller there builds a fresh executor.
            executorLock_.lock();

            if (executor_ != null) {
                // shutdownNow interrupts the running task and discards queued ones. The handles
                // and flags are reset below so that later end calls do not wait on or act for
                // tasks that will not run, and the next begin starts from a clean state.
                executor_.shutdownNow();

                executor_ = null;

                beginInsertionHandle_.set(null);
                beginRemovalHandle_.set(null);
                insertionInProcess_.set(false);
                removalInProcess_.set(false);
            }
        } finally {
            executorLock_.unlock();
        }

        // The parent's station-level disable runs after the executor is gone, whether or not one
        // existed.
        super.disable();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void endInsertion () throws PosPrinterException, NoDocumentException {
        try {
            try {
                managementLock_.lock();

                // get keeps the handle in place. Only EndInsertionWorker clears it, after a
                // successful device endInsertion, so a failed end leaves it available for another
                // attempt.
                Future<?> handle = beginInsertionHandle_.get();

                if (handle != null) {
                    try {
                        // Example: with the default 30000 ms timeout, the worker is usually still
                        // polling the device in 1000 ms steps, so this 100 ms wait times out and
                        // the worker is cancelled. It stops at its next step. The
                        // EndInsertionWorker queued next waits behind it on the single thread and
                        // then finds insertionInProcess_ false, unless that last step had
                        // succeeded.
                        handle.get(100, TimeUnit.MILLISECONDS);
                    } catch (TimeoutException e) {
                        logger_.warn("endInsertion was called, but beginInsertion does not "
                            + "appear to have completed.  Aborting insertion.");

                        if (!handle.isCancelled()) {
                            handle.cancel(true);
                        }
                    }

                    // Blocking on get makes the device endInsertion finish before the lock is
                    // released. A failure thrown by the worker arrives wrapped in
                    // ExecutionException and is unwrapped below.
                    getExecutor().submit(new EndInsertionWorker()).get();
                } else {
                    logger_.warn("endInsertion was called, but no insertion appears to be in-process.  Ignoring this call.");
                }
            } finally {
                managementLock_.unlock();
            }
        } catch (Exception ex) {
            // Only the two declared checked exceptions are unwrapped from an ExecutionException.
            // Everything else, including InterruptedException from the waits, is rethrown wrapped
            // in RuntimeException.
            if (ex instanceof ExecutionException && ex.getCause() instanceof PosPrinterException) {
                throw (PosPrinterException) ex.getCause();
            } else if (ex instanceof ExecutionException && ex.getCause() instanceof NoDocumentException) {
                throw (NoDocumentException) ex.getCause();
            }
            throw new RuntimeException(ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void endRemoval () throws PosPrinterException, DocumentStillPresentException {
        try {
            try {
                managementLock_.lock();

                Future<?> handle = beginRemovalHandle_.get();

                if (handle != null) {
                    try {
                        // Here the handle is the executor's Future. A timeout is followed by
                        // cancel(true), which interrupts the BeginRemovalWorker. If that worker
                        // had already ended by throwing, this get throws ExecutionException
                        // instead: the end worker is skipped and the error surfaces as
                        // RuntimeException below.
                        handle.get(100, TimeUnit.MILLISECONDS);
                    } catch (TimeoutException e) {
                        logger_.warn("endRemoval was called, but beginRemoval does not "
                            + "appear to have completed.  Aborting removal.");

                        if (!handle.isCancelled()) {
                            handle.cancel(true);
                        }
                    }

                    // The end worker only acts when removalInProcess_ was set by a successful
                    // device beginRemoval. Otherwise it logs and returns, and this call completes
                    // without error.
                    getExecutor().submit(new EndRemovalWorker()).get();
                } else {
                    logger_.warn("endRemoval was called, but no removal appears to be in-process.  Ignoring this call.");
                }
            } finally {
                managementLock_.unlock();
            }
        } catch (Exception ex) {
            // As in endInsertion, only the declared checked causes are unwrapped; here these are
            // PosPrinterException and DocumentStillPresentException.
            if (ex instanceof ExecutionException && ex.getCause() instanceof PosPrinterException) {
                throw (PosPrinterException) ex.getCause();
            } else if (ex instanceof ExecutionException && ex.getCause() instanceof DocumentStillPresentException) {
                throw (DocumentStillPresentException) ex.getCause();
            }
            throw new RuntimeException(ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCap2Color () {
        try {
            // Each capability and status getter below follows the same pattern. Any failure from
            // the control, checked or not, is converted to a JposException and logged, and a
            // neutral fallback is returned. Here that fallback is false, so false means either
            // unsupported or not readable.
            return getPrinterControl().getCapSlp2Color();
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapBarCode () {
        try {
            return getPrinterControl().getCapSlpBarCode();
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapBitmap () {
        try {
            return getPrinterControl().getCapSlpBitmap();
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapBold () {
        try {
            return getPrinterControl().getCapSlpBold();
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapBothSidesPrint () {
        try {
            return getPrinterControl().getCapSlpBothSidesPrint();
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapDhigh () {
        try {
            return getPrinterControl().getCapSlpDhigh();
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapDwide () {
        try {
            return getPrinterControl().getCapSlpDwide();
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapDwideDhigh () {
        try {
            return getPrinterControl().getCapSlpDwideDhigh();
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapEmptySensor () {
        try {
            return getPrinterControl().getCapSlpEmptySensor();
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapFullslip () {
        try {
            return getPrinterControl().getCapSlpFullslip();
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapItalic () {
        try {
            return getPrinterControl().getCapSlpItalic();
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapLeft90 () {
        try {
            return getPrinterControl().getCapSlpLeft90();
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapNearEndSensor () {
        try {
            return getPrinterControl().getCapSlpNearEndSensor();
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapRight90 () {
        try {
            return getPrinterControl().getCapSlpRight90();
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapRotate180 () {
        try {
            return getPrinterControl().getCapSlpRotate180();
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapUnderline () {
        try {
            return getPrinterControl().getCapSlpUnderline();
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getEmpty () {
        try {
            // A failed read returns false, the same value as a successful read reporting that the
            // slip is not empty.
            return getPrinterControl().getSlpEmpty();
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Eventor getEventor () {
        // The eventor is built once at construction with this station as its source, so every call
        // returns the same instance.
        return events_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getLetterQuality () {
        try {
            return getPrinterControl().getSlpLetterQuality();
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLineChars () {
        // Integer.MIN_VALUE marks the cache as empty, and the device is queried only then. The
        // result is kept until setLineChars or setLineSpacing clears it. Example: the first call
        // reads 45 from the device and stores it, and later calls return 45 without a device call.
        if (lineChars_ == Integer.MIN_VALUE) {
            try {
                lineChars_ = getPrinterControl().getSlpLineChars();
            } catch (Throwable ex) {
                logJposException(this, toJposException(ex));
                // On failure, -1 is returned without touching the cache, so the next call queries
                // the device again.
                return -1;
            }
        }

        return lineChars_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLineCharsList () {
        try {
            // The list string is returned as the device reports it; null is the fallback on
            // failure.
            return getPrinterControl().getSlpLineCharsList();
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLineHeight () {
        try {
            // The int getters below return -1 when the control fails, a value apart from any
            // non-negative device reading.
            return getPrinterControl().getSlpLineHeight();
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
            return -1;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLinesNearEndToEnd () {
        try {
            return getPrinterControl().getSlpLinesNearEndToEnd();
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
            return -1;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLineSpacing () {
        try {
            return getPrinterControl().getSlpLineSpacing();
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
            return -1;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLineWidth () {
        try {
            return getPrinterControl().getSlpLineWidth();
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
            return -1;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMaxLines () {
        try {
            return getPrinterControl().getSlpMaxLines();
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
            return -1;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getNearEnd () {
        try {
            return getPrinterControl().getSlpNearEnd();
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PosPrintSideType getPrintSide () {
        try {
            // The device's JavaPOS side code is mapped through PosPrintSideType.forJposEnum. A
            // failure yields UNKNOWN rather than a guessed side.
            return PosPrintSideType.forJposEnum(getPrinterControl().getSlpPrintSide());
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
            return PosPrintSideType.UNKNOWN;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSidewaysMaxChars () {
        try {
            return getPrinterControl().getSlpSidewaysMaxChars();
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
            return -1;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSidewaysMaxLines () {
        try {
            return getPrinterControl().getSlpSidewaysMaxLines();
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
            return -1;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init (IDtvPosPrinter argParent, POSPrinter argPrinterControl,
        IHardwareMgr argHardwareMgr) {
        // Delegates to the shared initialisation, adding the fixed values and description that tie
        // the base class to this slip station.
        super.init(argParent, argPrinterControl, argHardwareMgr, 4, "PTR_S_SLIP", "printer slip station");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean needsFlipAfterMICR () {
        // Whether to flip after a MICR read is decided by the parent printer, not by this station.
        return getParent().needsFlipAfterMICR();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setConfig (IValueContainer argEntry) {
        super.setConfig(argEntry);

        // Both timeouts fall back to 30000 ms when the entry lacks the key. They are read only
        // when workers are built, so a change affects later begin calls only. For insertion, the
        // value is split into 1000 ms steps, so 30000 gives 30 device calls.
        beginInsertionTimeout_ = argEntry.get("slipBeginInsertionTimeOut", 30000, false);
        beginRemovalTimeout_ = argEntry.get("slipBeginRemovalTimeOut", 30000, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLetterQuality (boolean newValue) {
        try {
            // Setters log failures and return normally.
            getPrinterControl().setSlpLetterQuality(newValue);
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLineChars (int newValue) {
        // The cache is cleared before the device call, even if that call fails, so the next
        // getLineChars reads the device value.
        lineChars_ = Integer.MIN_VALUE;

        try {
            getPrinterControl().setSlpLineChars(newValue);
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
        }
    }

    /**
     * The {@link Callable} that handles beginning removal of the paper from the
     * the printer.
     */
    protected class BeginRemovalWorker implements Callable<Void> {

        /**
         * The recursion level of this thread.
         */
        int recursionLevel = 0;

        /**
         * The amount of time to wait for removal to complete.
         */
        int _timeout;

        /**
         * {@link BeginRemovalWorker} initialization.
         *
         * @param argTimeout The timeout to wait for removal to complete.
         */
        protected BeginRemovalWorker(int argTimeout) {
            // The timeout is passed to the device beginRemoval as given. BeginInsertionWorker's
            // own cleanup builds this worker with 1000.
            _timeout = argTimeout;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Void call () throws Exception {
            // The hardware manager's document-present flag decides whether removal is attempted at
            // all. EndInsertionWorker sets it and EndRemovalWorker clears it. With no document,
            // the call only logs and removalInProcess_ stays false, so a following endRemoval does
            // nothing.
            if (getHardwareMgr().getDocumentPresent()) {

                try {
                    // removalInProcess_ is set only after the device accepts beginRemoval.
                    // EndRemovalWorker therefore calls the device endRemoval only for a removal
                    // that actually began.
                    getPrinterControl().beginRemoval(_timeout);

                    removalInProcess_.set(true);
                    getHardwareMgr().fireStatusUpdateEvent(
                        getSlipStation(), DtvHardwareEventType.DOCUMENT_REMOVAL_BEGUN);
                } catch (JposException ex) {
                    // 113: device busy, 112: timeout
                    if ((ex.getErrorCode() == JposConst.JPOS_E_BUSY) && (recursionLevel < 5)) {
                        // Busy is retried by calling call again on the same instance after 100 ms.
                        // recursionLevel counts the retries, so at most five retries follow the
                        // first attempt before busy falls to the failure branch. An interrupt
                        // during the sleep, such as from cancel(true), ends the worker with
                        // InterruptedException.
                        logger_.warn("Received a busy response from the device.  Retrying in 100ms.");

                        recursionLevel++;
                        Thread.sleep(100);
                        call();
                    } else if (ex.getErrorCode() == JposConst.JPOS_E_TIMEOUT) {
                        // A device timeout fires DOCUMENT_TIMEOUT rather than
                        // DOCUMENT_REMOVAL_FAILED, so listeners can tell an elapsed wait from a
                        // device error. Neither case throws.
                        getHardwareMgr().logJposException(
                            "timeout in beginRemoval", getSlipStation(), ex);
                        getHardwareMgr().fireStatusUpdateEvent(
                            getSlipStation(), DtvHardwareEventType.DOCUMENT_TIMEOUT);
                    } else {
                        getHardwareMgr().logJposException(
                            "problem in beginRemoval", getSlipStation(), ex);
                        getHardwareMgr().fireStatusUpdateEvent(
                            getSlipStation(), DtvHardwareEventType.DOCUMENT_REMOVAL_FAILED);
                    }
                }
            } else {
                logger_.warn("beginRemoval was called, but no document appears to be present.  "
                    + "This call will be ignored.");
            }

            return null;
        }
    }

    /**
     * The {@link Callable} that handles the final steps of inserting paper into the
     * printer.
     */
    protected class EndInsertionWorker implements Callable<Void> {

        /**
         * The recursion level of this thread.
         */
        int recursionLevel = 0;

        /**
         * {@inheritDoc}
         */
        @Override
        public Void call () throws Exception {
            // The flag is set only by a successful step in BeginInsertionWorker's loop. Without
            // it, the device endInsertion is not called and the call just logs.
            if (insertionInProcess_.get()) {
                try {
                    // Order matters: the document is marked present, and the flag and handle are
                    // cleared, only after the device call succeeds. A failed end therefore leaves
                    // the insertion open for another endInsertion.
                    getPrinterControl().endInsertion();

                    getHardwareMgr().setDocumentPresent(true);

                    insertionInProcess_.set(false);
                    beginInsertionHandle_.set(null);
                } catch (Throwable t) {
                    // Any throwable is normalised to a JposException to read its codes. Busy is
                    // retried up to five times, 100 ms apart, by recursion on the same instance.
                    JposException ex = toJposException(t);

                    // 113: device busy
                    if (ex.getErrorCode() == JposConst.JPOS_E_BUSY && recursionLevel < 5) {
                        logger_.warn("Received a busy response from the device.  Retrying in 100ms.");

                        recursionLevel++;
                        Thread.sleep(100);
                        call();
                    } else if (ex.getErrorCode() == JposConst.JPOS_E_EXTENDED
                        && ex.getErrorCodeExtended() == POSPrinterConst.JPOS_EPTR_SLP_EMPTY) {
                        // The extended slip-empty code becomes NoDocumentException, which
                        // endInsertion unwraps and rethrows to its caller.
                        throw new NoDocumentException(ex);
                    } else {
                        String msg = "problem in endInsertion";
                        getHardwareMgr().logJposException("problem in endInsertion", getSlipStation(), ex);


                        // Every remaining error, including busy after five retries, is logged
                        // through the hardware manager and thrown as PosPrinterException carrying
                        // the original exception.
                        throw new PosPrinterException(getSlipStation(), "problem in endInsertion", ex);
                    }
                }
            } else {
                logger_.warn("endInsertion was called, but no Insertion appears to have been in progress.  "
                    + "This call will be ignored.");
            }

            return null;
        }
    }

    /**
     * The {@link Callable} that handles the final steps of removing the paper from the
     * printer.
     */
    protected class EndRemovalWorker implements Callable<Void> {

        /**
         * The recursion level of this thread.
         */
        int recursionLevel = 0;

        /**
         * {@inheritDoc}
         */
        @Override
        public Void call () throws Exception {
            // Mirrors EndInsertionWorker: it acts only for a removal that actually began. On
            // success, the document is marked absent, so a later beginRemoval is ignored and
            // BeginInsertionWorker skips its removal cleanup.
            if (removalInProcess_.get()) {
                try {
                    getPrinterControl().endRemoval();

                    getHardwareMgr().setDocumentPresent(false);

                    removalInProcess_.set(false);
                    beginRemovalHandle_.set(null);
                } catch (Throwable t) {
                    JposException ex = toJposException(t);

                    // 113: device busy
                    if (ex.getErrorCode() == JposConst.JPOS_E_BUSY && recursionLevel < 5) {
                        logger_.warn("Received a busy response from the device.  Retrying in 100ms.");

                        recursionLevel++;
                        Thread.sleep(100);
                        call();
                    } else if (ex.getErrorCode() == JposConst.JPOS_E_EXTENDED
                        && ex.getErrorCodeExtended() == POSPrinterConst.JPOS_EPTR_SLP_FORM) {
                        // The extended slip-form code becomes DocumentStillPresentException, which
                        // endRemoval unwraps for its caller.
                        throw new DocumentStillPresentException(ex);
                    } else {
                        String msg = "problem in endRemoval";
                        getHardwareMgr().logJposException("problem in endRemoval", getSlipStation(), ex);

                        final PosPrinterException exception;
                        exception = new PosPrinterException(getSlipStation(), "problem in endRemoval", ex);

                        // Other errors, including busy after five retries, are logged and thrown
                        // as PosPrinterException. The flag and handle stay set, so endRemoval can
                        // be tried again.
                        throw exception;
                    }
                }
            } else {
                logger_.warn("endRemoval was called, but no Removal appears to have been in progress.  "
                    + "This call will be ignored.");
            }

            return null;
        }
    }

    /**
     * The {@link Runnable} that handles beginning insertion of paper into the
     * printer in a way that allows the call to be canceled during mid-operation.
     */
    protected class BeginInsertionWorker implements RunnableFuture<Void> {

        /**
         * The step size for each iteration through the timeout for beginning insertion of paper.
         */
        private static final int INSERTION_STEP_MILLIS = 1000;

        /**
         * Whether the insertion has been canceled.
         */
        private final AtomicBoolean cancelled_ = new AtomicBoolean (false);

        /**
         * The latch for synchronizing the result of the call with the return value of get().
         */
        private final CountDownLatch latch_ = new CountDownLatch (1);

        /**
         * The timeout for the beginInsertion operation.
         */
        int _timeout;

        /**
         * {@link SlipStation.BeginInsertionWorker} initialization.
         *
         * @param argTimeout The timeout for the insertion operation.
         */
        protected BeginInsertionWorker(int argTimeout) {
            // beginInsertionLoop splits this timeout into 1000 ms device calls, and the remainder
            // of a value that is not a multiple of 1000 is dropped. For example, 2500 gives two
            // steps.
            _timeout = argTimeout;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean cancel (boolean argMayInterruptIfRunning) {
            // Cancelling only raises the flag, whatever the argument. The loop checks the flag
            // before each device step, so a step already in progress runs to its end first. The
            // previous flag value is returned, so the first cancel returns false.
            return cancelled_.getAndSet(true);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Void get () throws InterruptedException, ExecutionException {
            // Waits until run has finished, whatever the outcome. Failures are reported as status
            // events rather than stored, so no ExecutionException is thrown.
            latch_.await();
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Void get (long argTimeout, TimeUnit argUnit) throws InterruptedException, ExecutionException, TimeoutException {
            // endInsertion calls this with 100 ms. If run has not reached latch_.countDown in that
            // time, the TimeoutException tells it the insertion is still in progress.
            if (!latch_.await(argTimeout, argUnit)) {
                throw new TimeoutException();
            }

            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isCancelled () {
            return cancelled_.get();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isDone () {
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void run () {
            // Set by the success path or by the JposException handler; the InterruptedException
            // path leaves it unset.
            DtvHardwareEventType resultEventType = null;

            try {


                // Before waiting for a new slip, an insertion still marked in progress is closed
                // by an EndInsertionWorker run directly on this thread. Its exceptions, such as
                // NoDocumentException, are expected and only logged.
                if (insertionInProcess_.get()) {
                    try {
                        new EndInsertionWorker().call();
                    } catch (Exception ex) {
                        logger_.info("CAUGHT EXPECTED EXCEPTION", ex);
                    }
                }

                // A document still in the station, or a removal already begun, is cleared first. A
                // beginRemoval with a 1000 ms timeout is issued unless a removal is under way,
                // then endRemoval runs, and failures are only logged. These run directly because
                // this worker occupies the executor's single thread, so a queued task would not
                // start until this worker finished.
                if (getHardwareMgr().getDocumentPresent() || removalInProcess_.get()) {
                    if (!removalInProcess_.get()) {
                        try {
                            new BeginRemovalWorker(1000).call();
                        } catch (Exception ex) {
                            logger_.info("CAUGHT EXPECTED EXCEPTION", ex);
                        }
                    }
                    try {
                        new EndRemovalWorker().call();
                    } catch (Exception ex) {
                        logger_.info("CAUGHT EXPECTED EXCEPTION", ex);
                    }
                }

                // Throws on timeout or device error, and throws InterruptedException when
                // cancelled. DOCUMENT_INSERT_BEGUN is set only when it returns normally.
                beginInsertionLoop();

                resultEventType = DtvHardwareEventType.DOCUMENT_INSERT_BEGUN;
            } catch (JposException ex) {
                // If the thread was interrupted, for example by disable's shutdownNow, the error
                // is neither logged nor turned into an event type.
                if (!Thread.currentThread().isInterrupted()) {
                    String errorMsg = null;

                    // 112: timeout
                    if (ex.getErrorCode() == JposConst.JPOS_E_TIMEOUT) {
                        // Example: with the default 30000 ms, thirty 1000 ms steps that all time
                        // out end with the last timeout error, which lands here as
                        // DOCUMENT_TIMEOUT. If the last step failed with 204 instead, the result
                        // is DOCUMENT_INSERT_FAILED.
                        errorMsg = "timeout in beginInsertion";
                        resultEventType = DtvHardwareEventType.DOCUMENT_TIMEOUT;
                    } else {
                        errorMsg = "problem in beginInsertion";
                        resultEventType = DtvHardwareEventType.DOCUMENT_INSERT_FAILED;
                    }

                    getHardwareMgr().logJposException(errorMsg, getSlipStation(), ex);
                }
            } catch (InterruptedException ex) {
                // The loop throws InterruptedException only when cancelled_ is set.
                // resultEventType stays unset, and the check below fires no event.
                logger_.debug("Slip insertion was cancelled.");
            }

            // A cancelled insertion fires no event, since beginInsertion or endInsertion has
            // already replaced or aborted it.
            if (!cancelled_.get()) {
                getHardwareMgr().fireStatusUpdateEvent(getSlipStation(), resultEventType);
            }

            // Counting down last releases any get waiting in endInsertion, on the success path and
            // on the handled failure paths alike.
            latch_.countDown();
        }

        /**
         * Call the JPOS beginInsertion method in steps until it succeeds, fails with an error
         * other than 112 or 204, or the timeout for this operation is reached.
         *
         * @throws JposException If the call fails with another error, or the last step still failed when the timeout was reached.
         * @throws InterruptedException If the operation is cancelled
         */
        private void beginInsertionLoop () throws JposException, InterruptedException {
            // Holds the error of the latest step only. It is reset at the start of each step, so
            // an earlier timeout does not outlive a later success.
            JposException savedException = null;

            // Example: a _timeout of 30000 divided by the 1000 ms step gives 30 iterations, each
            // bounded by the device's 1000 ms wait.
            for (int i = 0; i < _timeout / INSERTION_STEP_MILLIS; i++) {
                try {

                    if (logger_.isDebugEnabled()) {
                        logger_.debug("Starting inserting loop iteration.  i = " + i);
                    }

                    // Cancellation is polled here, once per step, before each device call. A
                    // cancel arriving during a step takes effect at the start of the next one.
                    if (cancelled_.get()) {
                        throw new InterruptedException("thread interrupted");
                    }

                    savedException = null;

                    getPrinterControl().beginInsertion(INSERTION_STEP_MILLIS);
                } catch (JposException ex) {
                    switch (ex.getErrorCode()) {
                        // Timeout and code 204 are treated as retryable: the error is kept and the
                        // loop tries again. Any other code ends the loop at once by propagating.
                        case JposConst.JPOS_E_TIMEOUT:
                            savedException = ex;
                            break;
                        case 204:
                            savedException = ex;
                            break;
                        default:
                            throw ex;
                    }
                }

                // A step that returned without error means the device accepted the insertion. The
                // flag set here is what later lets EndInsertionWorker call the device
                // endInsertion.
                if (savedException == null) {
                    insertionInProcess_.set(true);
                    break;
                }
            }

            // If every step failed with a retryable code, the last step's error is thrown so run
            // can classify it.
            if (savedException != null) {
                throw savedException;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean deviceHasStation () {
        try {
            // Whether the device has a slip station comes from its capability flag; a failed query
            // counts as no station.
            return getPrinterControl().getCapSlpPresent();
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
            return false;
        }
    }

    /**
     * Get the executor this station wil use for asynchronous operations (creating one if needed).
     *
     * @return The executor this station wil use for asynchronous operations (creating one if needed).
     */
    protected ExecutorService getExecutor () {
        try {
            executorLock_.lock();

            // The executor is created on first use and again after disable. Its one daemon thread
            // is named after the runtime class's simple name plus "Thread", so a subclass gets its
            // own name. Being single-threaded, it runs slip tasks one at a time in submission
            // order.
            if (executor_ == null) {
                executor_ = Executors.newSingleThreadExecutor(DtvThreadFactory.makeForDaemons(
                    this.getClass().getSimpleName() + "Thread"));
            }

            return executor_;
        } finally {
            executorLock_.unlock();
        }
    }

    /**
     * Return this object, as a slip station  (for convenience only).
     *
     * @return This object, as a slip station  (for convenience only).
     */
    protected SlipStation getSlipStation () {
        // Lets the inner worker classes pass the outer station to hardware-manager calls, where a
        // bare this would be the worker.
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getStationId () {
        return "Slip";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setLineHeight (int newValue) {
        // Like the other setters, failures are logged and not thrown.
        try {
            getPrinterControl().setSlpLineHeight(newValue);
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setLineSpacing (int newValue) {
        // Changing line spacing also clears the cached line-character count, so the next
        // getLineChars reads it from the device again.
        lineChars_ = Integer.MIN_VALUE;

        try {
            getPrinterControl().setSlpLineSpacing(newValue);
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
        }
    }
}

package dtv.hardware.micr;

import dtv.event.EventDescriptor;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.AbstractDtvJposDevice;
import dtv.hardware.DocumentStillPresentException;
import dtv.hardware.IDtvInputDevice;
import dtv.hardware.NoDocumentException;
import dtv.hardware.events.MicrReadEvent;
import dtv.hardware.statelevel.IStateLevelCallback;
import dtv.hardware.types.DtvHardwareEventType;
import dtv.hardware.types.HardwareType;
import dtv.pos.iframework.event.IXstEvent;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jpos.JposConst;
import jpos.JposException;
import jpos.MICR;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class DtvMicr.
 */
public class DtvMicr extends AbstractDtvJposDevice<IStateLevelCallback> implements IDtvMicr {
    private static final Logger LOG = LogManager.getLogger(DtvMicr.class);

    private final Eventor events_ = new DefaultEventor(new EventDescriptor(MICR_EVENTS, this));
    private final MICR control_;
    private final Lock managementLock_ = new ReentrantLock();

    private final Lock executorLock_ = new ReentrantLock();
    private final AtomicBoolean insertionInProcess_ = new AtomicBoolean(false);
    private final AtomicBoolean removalInProcess_ = new AtomicBoolean(false);
    private final AtomicReference<Future<?>> beginInsertionHandle_ = new AtomicReference<Future<?>>();
    private final AtomicReference<Future<?>> beginRemovalHandle_ = new AtomicReference<Future<?>>();

    /**
     * The executor this dtvmicr will use to marshall requests
     */
    private ExecutorService executor_;

    private boolean holdChecksForFranking_;
    private boolean useMicrEjectForFrankingEject_;

    private int beginInsertionTimeout_ = 30000;
    private int beginRemovalTimeout_ = 30000;

    /**
     * Determines whether data events will request & parse MICR data
     */
    private boolean parseData_ = true;
    private boolean ignoreEvents_;
    private boolean _claimingOnDemand;

    /**
     * Instantiates a new DtvMicr.
     *
     * @param argHardwareType the hardware type of this device
     */
    public DtvMicr(HardwareType<?> argHardwareType) {
        super(argHardwareType, "MICR");

        control_ = new MICR();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void beginInsertion() {
        if (!isPresent()) {
            return;
        }

        try {
            managementLock_.lock();

            // If there is an active insertion channel, cancel it.
            Future<?> existingInsertion = beginInsertionHandle_.getAndSet(null);
            if (existingInsertion != null && !existingInsertion.isCancelled()) {
                existingInsertion.cancel(true);
                insertionInProcess_.set(false);
            }
            // if there is an active removal channel going, cancel it.
            Future<?> existingRemoval = beginRemovalHandle_.getAndSet(null);
            if (existingRemoval != null && !existingRemoval.isCancelled()) {
                existingRemoval.cancel(true);
                removalInProcess_.set(false);
            }

            // The worker is its own Future. submit() returns a separate wrapper, so the worker
            // itself is stored; this lets cancel() reach the worker's cancelled_ flag that the
            // loop polls.
            BeginInsertionWorker worker = new BeginInsertionWorker(beginInsertionTimeout_);
            getExecutor().submit(worker);
            beginInsertionHandle_.set(worker);
        } finally {
            managementLock_.unlock();
        }
    }

    /**
     * Cancels any active insertion and begins a removal-channel cycle. The removal channel cycle 'ends' when a removal occurs.
     */
    @Override
    public void beginRemoval() {
        try {
            managementLock_.lock();
            Future<?> existingInsertion = beginInsertionHandle_.get();
            // if there is an existing insertion channel, we have a document in the nest.
            // attempt to clear it out by ending insertion cleanly.
            if (existingInsertion != null) {
                try {
                    // if this doesnt end the insertion handle cleanly for whatever reason, ignore the issue and attempt to
                    // recover later.
                    // this is an unusual case...
                    endInsertion();
                } catch (Exception ex) {
                    LOG.info("CAUGHT EXPECTED EXCEPTION", ex);
                }
            }

            // if there is an active removal channel going, cancel it.
            Future<?> existingRemoval = beginRemovalHandle_.getAndSet(null);
            if (existingRemoval != null && !existingRemoval.isCancelled()) {
                existingRemoval.cancel(true);
                removalInProcess_.set(false);
            }

            BeginRemovalWorker worker = new BeginRemovalWorker(beginRemovalTimeout_);
            // The stored handle is the Future returned by submit(), so cancelling it interrupts
            // the removal worker on the MICR thread.
            beginRemovalHandle_.set(getExecutor().submit(worker));
        } finally {
            managementLock_.unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancelInsertOrRemoval() {
        if (!isPresent()) {
            return;
        }

        try {
            managementLock_.lock();

            // Device data and error events are dropped while the abort runs. The flag is cleared
            // in finally so events resume even if the abort fails.
            ignoreEvents_ = true;

            // If there is an active insertion channel, cancel it.
            Future<?> existingInsertion = beginInsertionHandle_.getAndSet(null);
            if (existingInsertion != null && !existingInsertion.isCancelled()) {
                existingInsertion.cancel(true);
                insertionInProcess_.set(false);
            }
            // if there is an active removal channel going, cancel it.
            Future<?> existingRemoval = beginRemovalHandle_.getAndSet(null);
            if (existingRemoval != null && !existingRemoval.isCancelled()) {
                existingRemoval.cancel(true);
                removalInProcess_.set(false);
            }

            AbortExistingWorkWorker worker = new AbortExistingWorkWorker();
            // The caller blocks until the abort has run on the MICR thread, so work queued before
            // it finishes before this method returns.
            getExecutor().submit(worker).get();
        } catch (Exception ex) {
            LOG.info("CAUGHT UNEXPECTED EXCEPTION", ex);
        } finally {
            ignoreEvents_ = false;
            managementLock_.unlock();
        }
    }

    /**
     * Data occurred.
     *
     * @param argDataEvent the event
     */
    @Override
    public void dataOccurred(DataEvent argDataEvent) {
        if (ignoreEvents_) {
            return;
        }

        // The data is read before clearInput, because clearing discards the device buffer.
        MicrRead data = new MicrRead(getJposControl(), getType(), false, parseData_);

        /* clear the data */
        clearInput();

        IXstEvent event = new MicrReadEvent(data);
        // The event is posted through processInputNotificationWorker instead of directly on the
        // JavaPOS callback thread.
        processInputNotificationWorker(() -> getEventor().post(IDtvInputDevice.EVENT_ROUTED_EVENT, event));

        LOG.info(data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void endInsertion() throws MicrException, NoDocumentException {
        try {
            try {
                managementLock_.lock();
                Future<?> handle = beginInsertionHandle_.get();
                if (handle != null) {
                    // if beginInsertion has not completed, then this call to endInsertion is inappropriate and should be
                    // ignored.
                    try {
                        // The 100 ms wait returns quickly only when the begin worker has already
                        // finished. If it has not, the cycle is cancelled, yet EndInsertionWorker
                        // still runs and decides from insertionInProcess_.
                        handle.get(100, TimeUnit.MILLISECONDS);
                    } catch (java.util.concurrent.TimeoutException e) {
                        LOG.warn("endInsertion was called, but beginInsertion does not appear to have completed.  Aborting insertion.");
                        if (!handle.isCancelled()) {
                            handle.cancel(true);
                        }
                    }
                    // Device calls are kept on the single MICR thread. Failures arrive wrapped in
                    // ExecutionException, and the catch below unwraps them.
                    getExecutor().submit(new EndInsertionWorker()).get();
                } else {
                    LOG.warn("endInsertion was called, but no insertion appears to be in-process.  Ignoring this call.");
                }
            } finally {
                managementLock_.unlock();
            }
        } catch (Exception ex) {
            // Only the two declared checked causes are rethrown as they are; every other failure,
            // including an interrupt, becomes a RuntimeException.
            if (ex instanceof ExecutionException && ex.getCause() instanceof MicrException) {
                throw (MicrException) ex.getCause();
            } else if (ex instanceof ExecutionException && ex.getCause() instanceof NoDocumentException) {
                throw (NoDocumentException) ex.getCause();
            } else {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void endRemoval() throws MicrException, DocumentStillPresentException {
        try {
            try {
                managementLock_.lock();
                Future<?> handle = beginRemovalHandle_.get();
                if (handle != null) {
                    // if beginRemoval has not completed, then this call to endRemoval is inappropriate and should be ignored.
                    try {
                        // This uses the same 100 ms check as endInsertion. A removal still waiting
                        // on the device is cancelled, and EndRemovalWorker is then submitted
                        // anyway.
                        handle.get(100, TimeUnit.MILLISECONDS);
                    } catch (java.util.concurrent.TimeoutException e) {
                        LOG.warn("endRemoval was called, but beginRemoval does not appear to have completed.  Aborting removal.");
                        if (!handle.isCancelled()) {
                            handle.cancel(true);
                        }
                    }

                    getExecutor().submit(new EndRemovalWorker()).get();
                } else {
                    LOG.warn("endRemoval was called, but no removal appears to be in-process.  Ignoring this call.");
                }
            } finally {
                managementLock_.unlock();
            }
        } catch (Exception ex) {
            if (ex instanceof ExecutionException && ex.getCause() instanceof MicrException) {
                throw (MicrException) ex.getCause();
            } else if (ex instanceof ExecutionException && ex.getCause() instanceof DocumentStillPresentException) {
                throw (DocumentStillPresentException) ex.getCause();
            } else {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void errorOccurred(ErrorEvent argErrorEvent) {
        if (ignoreEvents_) {
            return;
        }

        // Read the MICR data out of the buffer.
        MicrRead data = new MicrRead(getJposControl(), getType(), true, false);

        // Clear the buffer if error.
        clearInput();

        getHardwareMgr().handleErrorEvent(data, this, argErrorEvent);

        getHardwareMgr().fireStatusUpdateEvent(this, DtvHardwareEventType.MICR_READ_FAILED);
        // Data events are switched back on after the error, so the next read can arrive.
        enableDataEvents();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Eventor getEventor() {
        return events_;
    }

    /**
     * @return true if checks should not be eject scheduled for release when a previous check is cleared
     */
    @Override
    public boolean holdChecksForFranking() {
        return holdChecksForFranking_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDisable() {
        // The executor is shut down and every handle and in-process flag is reset together under
        // executorLock_, so the next getExecutor() call starts fresh with no stale cycle.
        try {
            executorLock_.lock();
            if (executor_ != null) {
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
        super.onDisable();
    }

    /**
     * @return true if checks should be eject scheduled for release with MICR EJECT_DOCUMENT instead of using pulsing sensor
     */
    @Override
    public boolean useMicrEjectForFrankingEject() {
        return useMicrEjectForFrankingEject_;
    }

    /**
     * The executor is created lazily under executorLock_. It runs a single daemon MicrThread, so
     * all device work is serialized in submission order.
     */
    protected ExecutorService getExecutor() {
        try {
            executorLock_.lock();
            if (executor_ == null) {
                executor_ = Executors.newSingleThreadExecutor(new MicrThreadFactory());
            }
            return executor_;
        } finally {
            executorLock_.unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getHardwareFamilyType() {
        return "MICR";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final MICR getJposControl() {
        // The guard stops claimOnDemand from recursing when it calls back into getJposControl. The
        // flag is a plain field without synchronization.
        if (!_claimingOnDemand) {
            try {
                _claimingOnDemand = true;
                claimOnDemand();
            } finally {
                _claimingOnDemand = false;
            }
        }
        return control_;
    }

    /**
     * Gets the micr.
     *
     * @return the micr
     */
    protected DtvMicr getMicr() {
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onEnable() {
        enableDataEvents();
        clearInput();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onOpen() {
        holdChecksForFranking_ = getProperty("dtvHoldChecksForFranking", true, false);
        useMicrEjectForFrankingEject_ = getProperty("dtvUseMicrEjectForFrankingEject", false, false);
        parseData_ = getProperty("dtvParseData", true, false);
        // The timeouts are in milliseconds. The insertion worker divides its value by 1000 to get
        // its attempt count.
        beginInsertionTimeout_ = getProperty("micrBeginInsertionTimeOut", 30000, false);
        beginRemovalTimeout_ = getProperty("micrBeginRemovalTimeOut", 30000, false);
    }

    /**
     * Runs the work on the MICR thread and waits for its result; work submitted from the MICR thread itself runs directly.
     *
     * @param <T>         the generic type
     * @param argCallable the work
     * @return the result of the work
     */
    protected <T> T submitWorkAndWait(Callable<T> argCallable) throws Exception {
        // Waiting on the executor from its own only thread would deadlock, so work submitted from
        // a MicrThread runs inline.
        if (Thread.currentThread() instanceof MicrThread) {
            return argCallable.call();
        } else {
            return getExecutor().submit(argCallable).get();
        }
    }

    /**
     * Returns true if the clear occurred without problems.
     *
     * @return true if success
     */
    private boolean clearInput() {
        try {
            submitWorkAndWait(() -> {
                getJposControl().clearInput();
                return null;
            });
            return true;
        } catch (Throwable t) {
            JposException ex = toJposException(t);
            appendMessage("_errorClearingInput", ex);
            getHardwareMgr().logJposException("problem clearing micr input", this, ex);
            return false;
        }
    }

    /**
     * Turns on auto-disable on the device.
     *
     * @return true if success
     */
    private boolean enableDataEvents() {
        try {
            submitWorkAndWait(() -> {
                getJposControl().setAutoDisable(true);
                return null;
            });
            return true;
        } catch (Throwable t) {
            JposException ex = toJposException(t);
            appendMessage("_errorEnablingDataEvents", ex);
            getHardwareMgr().logJposException("problem enabling micr events (" + getType().getName() + ")", this, ex);
            return false;
        }
    }

    /**
     * A runnable class to abort any insert-or-remove cycles that may be in progress.
     * <p/>
     * An insertion in progress is ended. If a document is present or a removal is in progress, a removal is begun (when not
     * already in progress) and then ended.
     */
    protected class AbortExistingWorkWorker implements Runnable {
        /**
         * {@inheritDoc}
         */
        @Override
        public void run() {
            if (insertionInProcess_.get()) {
                try {
                    new EndInsertionWorker().call();
                } catch (Exception ex) {
                    LOG.info("CAUGHT EXPECTED EXCEPTION", ex);
                }
            }

            // A removal is begun only when none is already running, and it is then always ended.
            // Each failure is logged and the next step still runs.
            if (getHardwareMgr().getDocumentPresent() || removalInProcess_.get()) {
                if (!removalInProcess_.get()) {
                    try {
                        // A 1000 ms removal timeout is used here so the abort does not block the
                        // MICR thread for the full configured timeout.
                        new BeginRemovalWorker(1000).call();
                    } catch (Exception ex) {
                        LOG.info("CAUGHT EXPECTED EXCEPTION", ex);
                    }
                }
                try {
                    new EndRemovalWorker().call();
                } catch (Exception ex) {
                    LOG.info("CAUGHT EXPECTED EXCEPTION", ex);
                }
            }
        }
    }

    /**
     * The Class BeginInsertionWorker.
     */
    protected class BeginInsertionWorker implements RunnableFuture<Void> {
        /**
         * The time each single beginInsertion call waits; calls are repeated in a loop until _timeout has elapsed.
         */
        private static final int INSERTION_STEP_MILLIS = 1000;
        private final AtomicBoolean cancelled_ = new AtomicBoolean(false);
        private final CountDownLatch latch_ = new CountDownLatch(1);

        int _timeout;

        protected BeginInsertionWorker(int argTimeout) {
            _timeout = argTimeout;
        }

        /**
         * This only sets a flag that the loop polls, and it returns the previous flag value rather
         * than whether the cancel took effect. The running thread is not interrupted, so get()
         * still waits on the latch until run() finishes.
         */
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return cancelled_.getAndSet(true);
        }

        @Override
        public Void get() throws InterruptedException, ExecutionException {
            latch_.await();
            return null;
        }

        @Override
        public Void get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, java.util.concurrent.TimeoutException {
            if (!latch_.await(timeout, unit)) {
                throw new java.util.concurrent.TimeoutException();
            }
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isCancelled() {
            return cancelled_.get();
        }

        /**
         * This always returns false, even after run() has counted down the latch. Callers learn of
         * completion through get() or get(timeout) and never through isDone().
         */
        @Override
        public boolean isDone() {
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void run() {
            DtvHardwareEventType resultEventType = null;
            try {
                getJposControl().setDeviceEnabled(true);
                getJposControl().setDataEventEnabled(false);

                // Any insertion or removal left open by an earlier cycle is closed here, on the
                // MICR thread, before the new insertion starts.
                new AbortExistingWorkWorker().run();

                clearInput();
                beginInsertionLoop();
                resultEventType = DtvHardwareEventType.DOCUMENT_INSERT_BEGUN;
            } catch (JposException ex) {
                if (!Thread.currentThread().isInterrupted()) {
                    // exception occurred, note the timeout occurred and return.
                    String errorMsg = null;
                    if (ex.getErrorCode() == JposConst.JPOS_E_TIMEOUT) {
                        errorMsg = "timeout in beginInsertion";
                        resultEventType = DtvHardwareEventType.DOCUMENT_TIMEOUT;
                    } else {
                        errorMsg = "problem in beginInsertion";
                        resultEventType = DtvHardwareEventType.DOCUMENT_INSERT_FAILED;
                    }

                    getHardwareMgr().logJposException(errorMsg, getMicr(), ex);
                }
            } catch (InterruptedException ex) {
                LOG.debug("Slip insertion was cancelled.");
            }

            // Once a worker has been cancelled, no status event is posted, so a newer cycle's
            // listeners do not receive a result from the replaced one.
            if (!cancelled_.get()) {
                getHardwareMgr().fireStatusUpdateEvent(getMicr(), resultEventType);
            }
            // The latch opens on every path, including the interrupted one, so a caller blocked in
            // get() (endInsertion waits 100 ms) is always released.
            latch_.countDown();
        }

        /**
         * Attempts to begin a slip insertion cycle, retrying beginInsertion calls that end in a timeout or code 201.
         * <p/>
         * On completion, either a document has been put into the nest and insertionInProcess_ is true, or the last retried
         * exception is thrown.
         *
         * @throws JposException        if a JposException other than the retried conditions occurs, or if every attempt failed.
         * @throws InterruptedException if the worker was cancelled.
         */
        private void beginInsertionLoop() throws JposException, InterruptedException {
            // A worked number: with the default 30000 ms timeout and 1000 ms steps the loop makes
            // at most 30 attempts. A timeout below 1000 gives zero iterations, so the method
            // returns without an exception and without setting insertionInProcess_.
            JposException savedException = null;
            for (int i = 0; i < _timeout / INSERTION_STEP_MILLIS; i++) {
                try {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Starting inserting loop iteration.  i = " + i);
                    }

                    // check for interrupts
                    if (cancelled_.get()) {
                        throw new InterruptedException("thread interrupted");
                    }

                    savedException = null;
                    // Each attempt waits at most INSERTION_STEP_MILLIS, so cancellation through
                    // cancelled_ is noticed within about one second, even though cancel() never
                    // interrupts the thread.
                    getJposControl().beginInsertion(INSERTION_STEP_MILLIS);
                    getJposControl().setDataEventEnabled(true);
                } catch (JposException ex) {
                    switch (ex.getErrorCode()) {
                    case JposConst.JPOS_E_TIMEOUT:
                    // A timeout or code 201 is kept and retried instead of being thrown. Only the
                    // exception from the final attempt reaches the caller, as savedException is
                    // reset before each try.
                    case 201:
                        // these exceptions are exposed after _timeout has elapsed.
                        // otherwise we handle them by retrying the beginInsertion within the loop.
                        savedException = ex;
                        break;
                    default:
                        throw ex;
                    }
                }
                // if no exception, break out of the loop and return.
                // otherwise, we continue into the next iteration of this loop.
                if (savedException == null) {
                    insertionInProcess_.set(true);
                    break;
                }
            }

            if (savedException != null) {
                throw savedException;
            }
        }
    }

    /**
     * Callable class to attempt a beginRemoval call.
     *
     * Upon successful beginRemoval, removalInProcess_ is set to true. On failure, the appropriate log statement and event is
     * fired.
     *
     * Note that this will only attempt to beginRemoval the document if a document is in the nest as noted by the document_present
     * flag.
     */
    protected class BeginRemovalWorker implements Callable<Void> {
        /**
         * Number of retries made after busy responses.
         */
        int recursionLevel = 0;
        int _timeout;

        protected BeginRemovalWorker(int argTimeout) {
            _timeout = argTimeout;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Void call() throws Exception {
            // Without the document-present flag this does nothing and returns normally, leaving
            // removalInProcess_ false.
            if (getHardwareMgr().getDocumentPresent()) {
                try {
                    getJposControl().setDeviceEnabled(true);
                    getJposControl().beginRemoval(_timeout);
                    removalInProcess_.set(true);
                    getHardwareMgr().fireStatusUpdateEvent(getMicr(), DtvHardwareEventType.DOCUMENT_REMOVAL_BEGUN);
                } catch (JposException ex) {
                    // Busy responses are retried at most 5 times, 100 ms apart, through recursion.
                    // The counter is per instance, so a new worker object gets a fresh count.
                    if (ex.getErrorCode() == JposConst.JPOS_E_BUSY && recursionLevel < 5) {
                        LOG.warn("Received a busy response from the device.  Retrying in 100ms.");
                        recursionLevel++;
                        Thread.sleep(100);
                        call();
                    } else if (ex.getErrorCode() == JposConst.JPOS_E_TIMEOUT) {
                        getHardwareMgr().logJposException("timeout in beginRemoval", getMicr(), ex);
                        getHardwareMgr().fireStatusUpdateEvent(getMicr(), DtvHardwareEventType.DOCUMENT_TIMEOUT);
                    } else {
                        getHardwareMgr().logJposException("problem in beginRemoval", getMicr(), ex);
                        getHardwareMgr().fireStatusUpdateEvent(getMicr(), DtvHardwareEventType.DOCUMENT_REMOVAL_FAILED);
                    }
                }
            } else {
                LOG.warn("beginRemoval was called, but no document appears to be present.  This call will be ignored.");
            }
            return null;
        }
    }

    /**
     * Callable class to attempt an endInsertion call.
     *
     * Upon successful endInsertion, insertionInProcess_ is set to false. On failure, the appropriate exception is thrown.
     *
     * Note that this will only attempt to endInsertion of a document if insertionInProcess_ is true.
     */
    protected class EndInsertionWorker implements Callable<Void> {
        int recursionLevel = 0;

        /**
         * {@inheritDoc}
         */
        @Override
        public Void call() throws Exception {
            if (insertionInProcess_.get()) {

                try {
                    getJposControl().endInsertion();
                    getJposControl().setDataEventEnabled(true);
                    // A successful endInsertion marks a document as present, which later removal
                    // and abort logic depends on.
                    getHardwareMgr().setDocumentPresent(true);
                    insertionInProcess_.set(false);
                    beginInsertionHandle_.set(null);
                } catch (Throwable t) {
                    JposException ex = toJposException(t);
                    // When a recursive retry succeeds, its result is used. When it throws, that
                    // exception propagates out of this call.
                    if (ex.getErrorCode() == JposConst.JPOS_E_BUSY && recursionLevel < 5) {
                        LOG.warn("Received a busy response from the device.  Retrying in 100ms.");
                        recursionLevel++;
                        Thread.sleep(100);
                        call();
                    } else if (ex.getErrorCode() == JposConst.JPOS_E_EXTENDED && ex.getErrorCodeExtended() == 204) {
                        throw new NoDocumentException(ex);
                    } else {
                        String msg = "problem in endInsertion";
                        getHardwareMgr().logJposException("problem in endInsertion", getMicr(), ex);
                        throw new MicrException(msg, ex);
                    }
                }
            } else {
                LOG.warn("endInsertion was called, but no Insertion appears to have been in progress.  This call will be ignored.");
            }
            return null;
        }
    }

    /**
     * Callable class to attempt an endRemoval call.
     *
     * Upon successful endRemoval, removalInProcess_ is set to false. On failure, the appropriate exception is thrown.
     *
     * Note that this will only attempt to endRemoval of a document if removalInProcess_ is true.
     */
    protected class EndRemovalWorker implements Callable<Void> {
        int recursionLevel = 0;

        /**
         * {@inheritDoc}
         */
        @Override
        public Void call() throws Exception {
            if (removalInProcess_.get()) {
                try {
                    getJposControl().endRemoval();

                    // Only a successful endRemoval clears the document-present flag.
                    getHardwareMgr().setDocumentPresent(false);
                    removalInProcess_.set(false);
                    beginRemovalHandle_.set(null);

                } catch (Throwable t) {
                    JposException ex = toJposException(t);
                    if (ex.getErrorCode() == JposConst.JPOS_E_BUSY && recursionLevel < 5) {
                        LOG.warn("Received a busy response from the device.  Retrying in 100ms.");
                        recursionLevel++;
                        Thread.sleep(100);
                        call();
                    } else if (ex.getErrorCode() == JposConst.JPOS_E_EXTENDED && ex.getErrorCodeExtended() == 205) {
                        throw new DocumentStillPresentException(ex);
                    } else {
                        String msg = "problem in endRemoval";
                        getHardwareMgr().logJposException("problem in endRemoval", getMicr(), ex);
                        throw new MicrException(msg, ex);
                    }
                }
            } else {
                LOG.warn("endRemoval was called, but no Removal appears to have been in progress.  This call will be ignored.");
            }
            return null;
        }
    }

    /**
     * Thread class to ensure the use of names template on created MicrThreads.
     */
    private static class MicrThread extends Thread {
        private MicrThread(Runnable r) {
            super(r, DtvMicr.class.getSimpleName() + "Thread");
            // This is a daemon thread, so a pending MICR task does not keep the JVM alive.
            setDaemon(true);
        }
    }

    /**
     * The Class MicrThreadFactory.
     */
    private static class MicrThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            return new MicrThread(r);
        }
    }
}

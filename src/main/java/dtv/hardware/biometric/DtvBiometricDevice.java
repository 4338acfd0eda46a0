/*
 * Drives a JavaPOS biometrics control for fingerprint enrollment and identification, and reports
 * results as biometric events to registered listeners and to the device's eventor. Public calls
 * and JavaPOS callbacks, which may arrive on different threads, move a shared reader state between
 * IDLE, ENROLL and IDENTIFY with compare-and-set. All device I/O is queued to a single daemon
 * processing thread, which runs the work items one at a time in submission order. Some work items
 * block the submitting thread until they finish; others return at once. onOpen must run before any
 * operation that submits work, because it creates and starts the processing thread.
 */
package dtv.hardware.biometric;

import com.google.common.base.Throwables;

import dtv.event.EventDescriptor;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.AbstractDtvJposDevice;
import dtv.hardware.IDtvDevice;
import dtv.hardware.IDtvInputDevice;
import dtv.hardware.statelevel.IStateLevelCallback;
import dtv.hardware.types.HardwareType;
import dtv.xst.dao.hrs.IEmployeeFingerprint;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import jpos.Biometrics;
import jpos.BiometricsConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.events.StatusUpdateEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Provides access to biometric devices.
 */
public class DtvBiometricDevice
    extends AbstractDtvJposDevice<IStateLevelCallback>
    implements IDtvBiometricDevice {
    private static final Logger _logger = //
    LogManager.getLogger(DtvBiometricDevice.class);

    /**
     * Every event built by fireEvent is posted here under the BIOMETRIC_EVENTS descriptor after
     * the direct listeners have been called.
     */
    private final Eventor _events = new DefaultEventor(new EventDescriptor(BIOMETRIC_EVENTS, this));
    /**
     * A LinkedHashSet keeps listeners in registration order and ignores a second add of the same
     * listener.
     */
    private final Set<IDtvBiometricListener> listeners_ = new LinkedHashSet<>();
    /**
     * Shared by caller threads, JavaPOS event threads and the processing thread; every transition
     * out of a given state uses compareAndSet, so only one caller wins a given start or abort.
     */
    private final AtomicReference<ReaderState> _state = new AtomicReference<>(ReaderState.IDLE);
    private final Biometrics _control;
    /**
     * Created in onOpen and set to null in onClose; every submitWork call goes through it.
     */
    private ProcessingThread _processingThread;
    /**
     * Passed as the timeout argument of identify; the default of -1 equals JposConst.JPOS_FOREVER
     * unless the IdentifyTimeout property overrides it.
     */
    private int _identifyTimeout = -1;
    /**
     * Integer division gives 2147483647 / 10000 = 214748; passed as the first argument of identify
     * unless the DissimilarityScore property overrides it.
     */
    private int _dissimilarityScore = Integer.MAX_VALUE / 10000;
    private int _maxCandidateCount = 1;
    private boolean _falseAcceptancePrecedence = true;
        
    /**
     * Creates a new Biometric device instance for the argHardwareType.
     * 
     * @param argHardwareType configuration that identifies type of the device ties this instance to
     *            a specific logical device type
     */
    public DtvBiometricDevice(HardwareType<? extends IDtvDevice> argHardwareType) {
        super(argHardwareType, "biometric"); //$NON-NLS-1$
        _control = new Biometrics();
    }

    @Override
    public void abortEnroll() {
        // The compare-and-set makes the abort a no-op unless an enrollment is active, and it stops
        // a second concurrent abort from repeating the cleanup.
        if (getState().compareAndSet(ReaderState.ENROLL, ReaderState.IDLE)) {
            _logger
                    .debug("Aborting in-process enrollment."); //$NON-NLS-1$
            // Drops queued work that has not started yet and interrupts the processing thread, so
            // a thread blocked in take() or in a device call is woken before the blocking cleanup
            // calls below are queued.
            _processingThread.flushWork();
            // endCapture, clearInput and setDataEvents each wait for their own work item, so the
            // device is quiet when this method returns.
            endCapture();
            clearInput();
            setDataEvents(false);
            try {
                // Pauses half a second after the cleanup; an interruption ends the pause early and
                // is only logged.
                Thread.sleep(500l);
            } catch (InterruptedException ex) {
                _logger
                        .debug("Thread was interrupted."); //$NON-NLS-1$
            }
        }
    }

    @Override
    public void abortIdentify() {
        // Unlike abortEnroll, no endCapture is issued and there is no pause; the running identify
        // call is woken only by the interrupt in flushWork.
        if (getState().compareAndSet(ReaderState.IDENTIFY, ReaderState.IDLE)) {
            _logger
                    .debug("Aborting in-process identification."); //$NON-NLS-1$
            _processingThread.flushWork();
            clearInput();
            setDataEvents(false);
        }
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.biometric.IDtvBiometricDevice#addListener(dtv.hardware.biometric.IDtvBiometricListener)
     */
    @Override
    public void addListener(IDtvBiometricListener argListener) {
        listeners_.add(argListener);
    }

    @Override
    public void dataOccurred(DataEvent argEvent) {
        int status = argEvent.getStatus();
        switch (status) {
        case BiometricsConst.BIO_DATA_ENROLL:
            // Only an enrollment data event that arrives while enrolling wins the switch back to
            // IDLE, so a duplicate or late enrollment event cannot trigger a second
            // completeEnrollment.
            if (getState().compareAndSet(ReaderState.ENROLL,
                                         ReaderState.IDLE)) {
                completeEnrollment();
                break;
            }
            // not enrolling: falls through and is ignored
        default:
            _logger
                    .debug("Ignoring {} data event.", //$NON-NLS-1$
                           () -> getDataEventDescription(status));
            break;
        }

        // The superclass sees every data event, whether or not it was handled here.
        super.dataOccurred(argEvent);
    }

    /*
     * (non-Javadoc)
     * @see jpos.events.JposDeviceEventListener#errorOccurred(jpos.events.ErrorEvent)
     */
    @Override
    public void errorOccurred(ErrorEvent argEvent) {
        int code = argEvent.getErrorCode();
        int extended = argEvent.getErrorCodeExtended();

        _logger
                .debug("Received error event code: " + code
                        + " extended:" + extended); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // Any device error cancels an active enrollment or identification before the superclass
        // handles the error.
        abortAll();
        super.errorOccurred(argEvent);
    }

    @Override
    public Eventor getEventor() {
        return _events;
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.biometric.IDtvBiometricDevice#isInEnrollmentMode()
     */
    @Override
    public boolean isInEnrollmentMode() {
        return getState().get() == ReaderState.ENROLL;
    }

    /**
     * Writes specified text to the log.
     */
    @Override
    public void log(String argMessage) {
        _logger.info(argMessage);
    }

    @Override
    public void onClose() {
        super.onClose();
        // The field is cleared before the thread is stopped, so the next onOpen creates and starts
        // a fresh thread.
        if (_processingThread != null) {
            ProcessingThread thread = _processingThread;
            _processingThread = null;
            thread.stopWork();
        }
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.biometric.IDtvBiometricDevice#removeListener(dtv.hardware.biometric.IDtvBiometricListener)
     */
    @Override
    public void removeListener(IDtvBiometricListener argListener) {
        listeners_.remove(argListener);
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.biometric.IDtvBiometricDevice#startEnroll()
     */
    @Override
    public void startEnroll() {
        // Stops any active operation first, so the state is normally IDLE and the compare-and-set
        // below can succeed.
        abortAll();
        if (getState().compareAndSet(ReaderState.IDLE, ReaderState.ENROLL)) {
            // Runs on the processing thread, so the blocking clearInput and setDataEvents calls
            // inside run inline instead of waiting on the queue.
            submitWork(() -> {
                try {
                    byte[] refBir = new byte[0];
                    byte[] payload = new byte[0];
                    clearInput();
                    setDataEvents(true);
                    // Empty reference and payload arrays are passed; completion is reported later
                    // through a BIO_DATA_ENROLL data event, which dataOccurred handles.
                    getJposControl().beginEnrollCapture(refBir, payload);
                } catch (JposException ex) {
                    logJposException("Biometric operation failed.", ex); //$NON-NLS-1$
                    // On failure, data events are switched off again; the reader state is left as
                    // ENROLL.
                    setDataEvents(false);
                }
            }, false);
        }
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.biometric.IDtvBiometricDevice#startIdentify(java.util.List)
     */
    @Override
    public void startIdentify(List<IEmployeeFingerprint> argTemplates) {
        // Returns before abortAll, so an empty list leaves any active operation untouched.
        if (argTemplates.isEmpty()) {
            _logger
                    .debug(
                                       "No fingerprint templates were provided, skipping startIdentify."); //$NON-NLS-1$
            return;
        }

        // Cancels any active enrollment or identification so that the compare-and-set from IDLE
        // below can succeed.
        abortAll();
        if (getState().compareAndSet(ReaderState.IDLE, ReaderState.IDENTIFY)) {
            // Templates without byte data are dropped, so indexes into this array match indexes
            // into usableTemplates rather than argTemplates.
            List<IEmployeeFingerprint> usableTemplates = argTemplates.stream() //
                    .filter(t -> getFingerprintData(t) != null) //
                    .collect(Collectors.toList());
            // getFingerprintData is called again here with the same null filter, so this array and
            // usableTemplates line up element by element.
            byte[][] enrollments = argTemplates.stream() //
                    .map(this::getFingerprintData) //
                    .filter(Objects::nonNull) //
                    .toArray(byte[][]::new);

            // Queued without waiting, so the caller returns at once while identify blocks the
            // processing thread until a match, a timeout or an interrupt.
            submitWork(() -> {
                BioEventState es = BioEventState.IDENTIFY_FAILED;
                IEmployeeFingerprint employeeFingerprint = null;
                try {
                    int[][] candidateRanking = //
                    new int[enrollments.length][];

                    clearInput();
                    setDataEvents(true);
                    // identify writes its ranking into candidateRanking; only the first row is
                    // read below.
                    getJposControl().identify(_dissimilarityScore,
                                              _maxCandidateCount,
                                              _falseAcceptancePrecedence,
                                              enrollments, candidateRanking,
                                              _identifyTimeout);
                    // An empty or missing first ranking row is reported as IDENTIFY_FAILED with no
                    // matched fingerprint.
                    if ((candidateRanking[0] == null) || //
                        (candidateRanking[0].length <= 0)) {
                        _logger
                                .info("Could not identify fingerprint."); //$NON-NLS-1$
                    } else {
                        // The top-ranked index is mapped back through usableTemplates, which
                        // holds the same templates as the filtered array.
                        int sequence = candidateRanking[0][0];
                        es = BioEventState.IDENTIFY_SUCCESS;
                            employeeFingerprint = //
                            usableTemplates.get(sequence);
                    }
                    // An event is fired only when identify returns normally; timeouts, interrupts
                    // and other failures are logged and fire no event.
                    fireEvent(null, es, employeeFingerprint, null);
                } catch (JposException ex) {
                    if (ex.getErrorCode() == JposConst.JPOS_E_TIMEOUT) {
                        _logger
                                .debug("Biometric operation timed out."); //$NON-NLS-1$
                    } else if ((ex.getOrigException() != null)
                            && (Throwables
                                    .getRootCause(ex.getOrigException()) instanceof InterruptedException)) {
                        _logger
                                .debug("Identification was interrupted"); //$NON-NLS-1$
                    } else {
                        logJposException("Biometric operation failed.", //$NON-NLS-1$
                                         ex);
                    }
                } finally {
                    // The finally block always returns the reader to IDLE and disables data
                    // events, even when identify throws.
                    getState().set(ReaderState.IDLE);
                    setDataEvents(false);
                }
            }, false);
        }
    }

    /*
     * (non-Javadoc)
     * @see jpos.events.StatusUpdateListener#statusUpdateOccurred(jpos.events.StatusUpdateEvent)
     */
    @Override
    public void statusUpdateOccurred(StatusUpdateEvent argStatusUpdateEvent) {
        int status = argStatusUpdateEvent.getStatus();
        switch (status) {
        case BiometricsConst.BIO_ST_FINGERPRINT:
            // Image capture runs only during enrollment; a fingerprint status in any other state
            // falls through and is only logged. The state is not changed here.
            if (getState().get() == ReaderState.ENROLL) {
                captureBiometricImage();
                break;
            }
            // not enrolling: falls through and is ignored
        default:
            _logger
                    .debug("Ignoring {} status event.", //$NON-NLS-1$
                           () -> getStatusDescription(status));
            break;
        }
    }

    /**
     * Aborts all enrollments and verifications.
     */
    protected void abortAll() {
        // Both aborts are attempted; each does nothing unless the state matches, so at most one of
        // them does any work.
        abortEnroll();
        abortIdentify();
    }

    @Override
    protected void beforeShutdown() {
        super.beforeShutdown();
        // The superclass shutdown step runs first, then any active enrollment or identification is
        // cancelled.
        abortAll();
    }

    /**
     * Captures the image during the enrollment process. Fires an event with the image.
     */
    protected void captureBiometricImage() {
        _logger
                .debug("Processing fingerprint event."); //$NON-NLS-1$
        // Queued without waiting, because this is called from a JavaPOS status callback.
        submitWork(() -> {
            try {
                byte[] sensorData = getJposControl().getRawSensorData();

                // A null sensor buffer fires no event.
                if (sensorData != null) {
                    int width = getJposControl().getSensorWidth();
                    int height = getJposControl().getSensorHeight();
                    // The device's reported width and height decide the image size; see getImage
                    // for the byte count this needs.
                    Image sensorImage = getImage(sensorData, width, height);

                    fireEvent(sensorImage, BioEventState.IMAGE_CAPTURED, null, null);
                }
            } catch (JposException ex) {
                logJposException("An error occurred during fingerpring event processing.", ex); //$NON-NLS-1$
            }
        }, false);
    }

    /**
     * Clears any pending input of the biometric device and waits for that to complete. Failures are logged.
     */
    protected void clearInput() {
        // Blocking: a caller on another thread waits until the device input has been cleared, and
        // a call made on the processing thread runs inline.
        submitWork(() -> {
            try {
                getJposControl().clearInput();
            } catch (JposException ex) {
                logJposException("problem clearing biometric input", ex); //$NON-NLS-1$
            }
        }, true);
    }

    /**
     * Reads the enrollment data from the device and fires an enrollment success event with it.
     */
    protected void completeEnrollment() {
        _logger
                .debug("Processing data enrollment event."); //$NON-NLS-1$
        submitWork(() -> {
            try {
                // getBIR is read only after dataOccurred has already moved the state from ENROLL
                // to IDLE.
                byte[] enrollmentBytes = getJposControl().getBIR();

                if (enrollmentBytes != null) {
                    // The BIR bytes are cloned, so listeners receive their own array rather than
                    // the one getBIR returned.
                    fireEvent(null, BioEventState.ENROLLMENT_SUCCESS, null,
                              enrollmentBytes.clone());
                }

                // clean up after enrollment
                clearInput();
                setDataEvents(false);
            } catch (JposException ex) {
                logJposException("An error occurred during enrollment processing.", ex); //$NON-NLS-1$
            }
        }, false);
    }

    protected void endCapture() {
        // Blocking, like clearInput; abortEnroll relies on this so capture has ended before input
        // is cleared.
        submitWork(() -> {
            try {
                getJposControl().endCapture();
            } catch (JposException ex) {
                logJposException("problem ending capturing", ex); //$NON-NLS-1$
            }
        }, true);
    }

    protected final void fireEvent(Image argImage,
                                   BioEventState argState,
                                   IEmployeeFingerprint argEmployeeFingerprint,
                                   byte[] argBirBytes) {
        DtvBiometricEvent event = new DtvBiometricEvent(argImage, this, argState,
                                                        argEmployeeFingerprint, argBirBytes);
        // Listeners are called on a copy of the set, so a listener may add or remove listeners
        // during dispatch without breaking the loop; they run on the calling thread, which is
        // usually the processing thread.
        for (IDtvBiometricListener l : new ArrayList<IDtvBiometricListener>(listeners_)) {
            l.handleEvent(event);
        }
        // The eventor post happens after every direct listener has returned.
        getEventor().post(IDtvInputDevice.EVENT_ROUTED_EVENT, event);
    }

    protected String getDataEventDescription(int argStatus) {
        switch (argStatus) {
        case BiometricsConst.BIO_DATA_ENROLL:
            return "enrollment event"; //$NON-NLS-1$
        case BiometricsConst.BIO_DATA_VERIFY:
            return "verify event"; //$NON-NLS-1$
        default:
            return "status " + argStatus; //$NON-NLS-1$
        }
    }

    /**
     * Returns the fingerprint template's byte data.
     * 
     * @param argTemplate IEmployeeFingerprint
     * @return byte[] if present.
     */
    protected byte[] getFingerprintData(IEmployeeFingerprint argTemplate) {
        byte[] fingerprintData = null;
        try {
            // getBiometricData may throw IOException or ClassNotFoundException; either case is
            // logged and treated as having no data.
            Object biometricData = argTemplate.getBiometricData();

            // Any value that is not a byte array, including null, yields null, so startIdentify
            // drops that template.
            if (!(biometricData instanceof byte[])) {
                return null;
            }
            fingerprintData = (byte[]) biometricData;
        } catch (IOException | ClassNotFoundException ex) {
            _logger
                    .error("CAUGHT EXCEPTION", ex); //$NON-NLS-1$
            return null;
        }
        return fingerprintData;
    }

    @Override
    protected String getHardwareFamilyType() {
        return "BIOMETRIC"; //$NON-NLS-1$
    }

    protected BufferedImage getImage(byte[] argSensorBytes, int argWidth,
            int argHeight) {
        // TYPE_BYTE_GRAY stores one byte per pixel, so the sensor data must hold at least width
        // times height bytes, for example 256 by 360 needs 92160.
        BufferedImage rawImage = new BufferedImage(argWidth, argHeight,
                BufferedImage.TYPE_BYTE_GRAY);

        // A sensor array shorter than width times height makes the raster throw; the exception is
        // not a JposException, so it leaves the work item and is logged by the processing loop.
        rawImage.getRaster().setDataElements(0, 0, argWidth, argHeight,
                argSensorBytes);
        return rawImage;
    }

    @Override
    protected Biometrics getJposControl() {
        return _control;
    }

    protected ProcessingThread getProcessingThread() {
        return _processingThread;
    }

    /**
     * The same AtomicReference is returned to every caller; state changes go through it, not
     * through a copy.
     */
    protected AtomicReference<ReaderState> getState() {
        return _state;
    }

    protected String getStatusDescription(int argStatusNumber) {
        switch (argStatusNumber) {
        case BiometricsConst.BIO_ST_FACIAL_FEATURES:
            return "facial features"; //$NON-NLS-1$
        case BiometricsConst.BIO_ST_VOICE:
            return "voice"; //$NON-NLS-1$
        case BiometricsConst.BIO_ST_FINGERPRINT:
            return "fingerprint"; //$NON-NLS-1$
        case BiometricsConst.BIO_ST_IRIS:
            return "iris"; //$NON-NLS-1$
        case BiometricsConst.BIO_ST_RETINA:
            return "retina"; //$NON-NLS-1$
        case BiometricsConst.BIO_ST_HAND_GEOMETRY:
            return "hand geometry"; //$NON-NLS-1$
        case BiometricsConst.BIO_ST_SIGNATURE_DYNAMICS:
            return "signature dynamics"; //$NON-NLS-1$
        case BiometricsConst.BIO_ST_KEYSTROKE_DYNAMICS:
            return "keystroke dynamics"; //$NON-NLS-1$
        case BiometricsConst.BIO_ST_LIP_MOVEMENT:
            return "lip movement"; //$NON-NLS-1$
        case BiometricsConst.BIO_ST_THERMAL_FACE_IMAGE:
            return "thermal face image"; //$NON-NLS-1$
        case BiometricsConst.BIO_ST_THERMAL_HAND_IMAGE:
            return "thermal hand image"; //$NON-NLS-1$
        case BiometricsConst.BIO_ST_GAIT:
            return "gait"; //$NON-NLS-1$
        case BiometricsConst.BIO_ST_PASSWORD:
            return "password"; //$NON-NLS-1$
        default:
            return "status " + argStatusNumber; //$NON-NLS-1$
        }
    }

    @Override
    protected boolean initializeImpl() {
        // Each of the four properties is optional; a missing value keeps the field's default
        // before the superclass initializes.
        Integer identifyTimeout = getProperty("IdentifyTimeout", null, false); //$NON-NLS-1$
        if (identifyTimeout != null) {
            _identifyTimeout = identifyTimeout.intValue();
        }

        Integer dissimilarityScore = getProperty("DissimilarityScore", null, false); //$NON-NLS-1$
        if (dissimilarityScore != null) {
            _dissimilarityScore = dissimilarityScore.intValue();
        }

        Integer maxCandidateCount = getProperty("MaxCandidateCount", null, false); //$NON-NLS-1$
        if (maxCandidateCount != null) {
            _maxCandidateCount = maxCandidateCount.intValue();
        }

        Boolean falseAccepttancePrecedence = getProperty("FalseAcceptancePrecedence", null, false); //$NON-NLS-1$
        if (falseAccepttancePrecedence != null) {
            _falseAcceptancePrecedence = falseAccepttancePrecedence.booleanValue();
        }

        return super.initializeImpl();
    }

    /**
     * Passes a JavaPOS exception to the hardware manager for logging.
     * 
     * @param argMessage the message to log
     * @param argException the exception to log
     */
    protected void logJposException(String argMessage,
                                    JposException argException) {
        getHardwareMgr().logJposException(argMessage, this, argException);
    }

    @Override
    protected void onOpen()
        throws Exception {
        super.onOpen();

        // The thread must exist before the blocking clearInput below, since every submitWork call
        // goes to it.
        if (_processingThread == null) {
            _processingThread = new ProcessingThread();
            _processingThread.start();
        }
        clearInput();
        if (_logger.isDebugEnabled()) {
            // Device name lookups run on the processing thread only when debug logging is on;
            // failures are logged and do not affect opening.
            submitWork(() -> {
                try {
                    String name = " Name [" + getJposControl().getPhysicalDeviceName() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
                    String description = " Description [" + getJposControl().getPhysicalDeviceDescription() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
                    _logger
                            .debug("Started Biometric Device" + name
                                    + description); //$NON-NLS-1$
                } catch (Exception ex) {
                    _logger
                            .debug("Could not read device name.  Device information cannot be logged.", //$NON-NLS-1$
                                      ex);
                }
            }, false);
        }
        // Set last, so start calls can only move out of IDLE once the open steps above have been
        // submitted.
        getState().set(ReaderState.IDLE);
    }

    /**
     * Sets DataEvents to specified argEnabled value.
     * 
     * @param argEnabled indicates whether Data Events are enabled
     */
    protected void setDataEvents(boolean argEnabled) {
        // Blocking, so data events are on or off before the caller continues.
        submitWork(() -> {
            try {
                getJposControl().setDataEventEnabled(argEnabled);
            } catch (JposException ex) {
                logJposException("An error occurred when setting data events to disabled.", ex); //$NON-NLS-1$
            }
        }, true);
    }

    /**
     * Submits work for synchronous processing and waits for the completion of that work before returning - if
     * <tt>argBlocking</tt> is <tt>true</tt> - or for asynchronous processing and returns immediately if
     * <tt>argBlocking</tt> is <tt>false</tt>
     * 
     * @param argRunnable work to be processed
     * 
     * @param argBlocking whether this method should block until the work completes
     */
    protected void submitWork(Runnable argRunnable,
                              boolean argBlocking) {
        // Needs onOpen to have created the processing thread.
        _processingThread.submitWork(argRunnable, argBlocking);
    }

    /**
     * Represents current biometric device activities.
     * 
     */
    protected enum ReaderState {
        /**
         * startEnroll moves IDLE to ENROLL and startIdentify moves IDLE to IDENTIFY; aborts,
         * enrollment data and the end of identify work move the state back to IDLE.
         */
        ENROLL, IDENTIFY, IDLE;
    }

    /**
     * Encapsulates a thread responsible for processing work items.
     * 
     */
    private static class ProcessingThread
        extends Thread {
        /**
         * Unbounded FIFO queue, so submitting work never blocks on capacity and items run in the
         * order they were added.
         */
        private final BlockingQueue<Runnable> _work = //
        new LinkedBlockingQueue<>();
        private final AtomicBoolean _keepGoing = //
        new AtomicBoolean(true);

        /**
         * Constructs using default thread name.
         */
        private ProcessingThread() {
            super("BiometricProcessingThread"); //$NON-NLS-1$
            // As a daemon thread it does not keep the JVM alive once only daemon threads remain.
            setDaemon(true);
        }

        @Override
        public void run() {
            while (_keepGoing.get()) {
                try {
                    // take() blocks until work arrives; an interrupt while waiting throws
                    // InterruptedException, which the catch below handles.
                    Runnable work = _work.take();
                    work.run();
                } catch (Throwable ex) {
                    if (Throwables.getRootCause(ex) instanceof InterruptedException) {
                        _logger
                                .debug("Processing Thread was interrupted.  Will resume?: {}", //$NON-NLS-1$
                                          _keepGoing.get());
                        // Clear interruption if thread is to continue.
                        if (_keepGoing.get()) {
                            // Clears the interrupt flag so the next take() does not throw at once;
                            // when stopping, the flag is left set and the loop ends.
                            Thread.interrupted();
                        }
                    } else {
                        _logger
                                .error("CAUGHT EXCEPTION", ex); //$NON-NLS-1$
                    }
                }
            }
        }

        /**
         * Clears the work queue and then interrupts the thread.
         */
        void flushWork() {
            // Queued items are removed without running; the item already running is only
            // interrupted.
            _work.clear();
            interrupt();
        }

        /**
         * Tells the thread to stop processing work, and then interrupts the thread.
         */
        void stopWork() {
            // The flag is cleared before the interrupt, so the loop sees it as false once the
            // interrupted take or work item returns, and then exits.
            _keepGoing.set(false);
            interrupt();
        }

        /**
         * Submits <argWork> for processing; if <argBlocking> is set, waits until it has completed.
         * 
         * @param argWork the work to be processed
         * @param argBlocking whether to wait for completion
         */
        void submitWork(Runnable argWork, boolean argBlocking) {
            if (argBlocking) {
                // Work submitted from the processing thread itself runs inline, because waiting on
                // the queue from that thread would never finish.
                if (Thread.currentThread() == this) {
                    argWork.run();
                } else {
                    // The FutureTask wraps the work so the caller can wait for it; an exception
                    // from the work or an interrupt of the waiting thread is logged as a warning
                    // and not rethrown.
                    FutureTask<Void> work = new FutureTask<>(argWork, null);
                    _work.add(work);

                    try {
                        work.get();
                    } catch (Exception ex) {
                        _logger
                                .warn(                                       "Interrupted while waiting for work to be completed.", //$NON-NLS-1$
                                          ex);
                    }
                }
            } else {
                // do not wait for completion
                _work.add(argWork);
            }
        }
    }
}

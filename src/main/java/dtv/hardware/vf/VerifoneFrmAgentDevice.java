/*
 * Serves several device roles from one Verifone terminal by turning each role call into a change
 * of state level or a call on the current form. Commands go out one at a time under commandLock_,
 * and the answer comes back through directIOOccurred to the single call waiting in listener_.
 * Unsolicited answers (XEVT, XSIG), and answers nobody waits for, run on one daemon worker thread,
 * in the order they arrive. The inner VfCallback lets state levels and forms send commands, hold
 * them in nested batches and become the current form. Startup must initialize the device before
 * idleDisplay, beginCapture or showItems change anything, because each of them checks
 * initialized().
 */
package dtv.hardware.vf;

import dtv.event.EventDescriptor;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.AbstractDtvJposDevice;
import dtv.hardware.HardwareStartupMessages;
import dtv.hardware.IDtvMultiuseDevice;
import dtv.hardware.IHardwareStartupMessages;
import dtv.hardware.custdisplay.IDtvCustDisplay;
import dtv.hardware.events.SignatureEvent;
import dtv.hardware.ppad.IDtvPinPad;
import dtv.hardware.question.IDtvQuestionDevice;
import dtv.hardware.question.QuestionEnum;
import dtv.hardware.sigcap.IDtvSigCap;
import dtv.hardware.sigcap.ISignature;
import dtv.hardware.sigcap.SigCapException;
import dtv.hardware.sigcap.SignatureParser;
import dtv.hardware.sigcap.state.BufferedSigCapDisplayEventHandler;
import dtv.hardware.sigcap.state.DefaultLineItemRenderer;
import dtv.hardware.sigcap.state.DeviceTranState;
import dtv.hardware.sigcap.state.ILineItemRenderer;
import dtv.hardware.sigcap.state.ISigCapDisplayStateChangeListener;
import dtv.hardware.sigcap.state.SigCapDisplayModel;
import dtv.hardware.statelevel.StateLevel;
import dtv.hardware.types.HardwareFamilyTypeConstants;
import dtv.hardware.types.HardwareType;
import dtv.hardware.vf.forms.IDeviceForm;
import dtv.hardware.vf.statelevel.IVfStateLevelCallback;
import dtv.hardware.vf.statelevel.VfStateLevel;
import dtv.hardware.vf.storefile.DefaultDeviceUpdateStrategy;
import dtv.hardware.vf.storefile.FileAsPair;
import dtv.hardware.vf.storefile.RestartStoreFilesException;
import dtv.i18n.IFormattable;
import dtv.i18n.OutputContextType;
import dtv.util.ArrayUtils;
import dtv.util.DtvThreadFactory;
import dtv.util.StringUtils;
import dtv.util.TypeSafeMapKey;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;
import dtv.xst.daocommon.UnfilteredLineItemFilter;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplay;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A Verifone terminal running the FRM agent, reached through directIO(100, {1}, command) on its
 * JavaPOS line display. Commands are the agent's fields joined by FS; every answer comes back as a
 * DirectIOEvent whose object holds the answer's fields joined by FS. One device serves the
 * customer display (IDLE and TRANINFO forms), the credit/debit question, signature capture (SIGCAP;
 * the agent answers "XSIG" with the 3-byte ASCII points) and PIN entry (PINE), each through its
 * {@link VfStateLevel}. At startup it reads the terminal's version and stores the files named by
 * the properties dtvStoreFile0..n ("file" or "file,storeAs"), keeping md5 records in
 * dtvDeviceStateFile. The terminal's MSR is a {@link DtvVfMsr} sub-device.
 */
public class VerifoneFrmAgentDevice extends AbstractDtvJposDevice<IVfStateLevelCallback>
        implements IDirectIOOwner, IDtvMultiuseDevice, IDtvCustDisplay, IDtvQuestionDevice, IDtvSigCap,
        IDtvPinPad, ISigCapDisplayStateChangeListener {

    private static final Logger LOG = LogManager.getLogger(VerifoneFrmAgentDevice.class);
    /**
     * The ASCII file separator control character, which joins and splits the fields of commands
     * and answers.
     */
    private static final char FS = '\u001c';
    /**
     * First field of the unsolicited answer that carries a captured signature.
     */
    private static final String SIGNATURE = "XSIG";
    /**
     * Ten seconds: the wait for XVER and for committed batch commands, and the value that
     * getTimeout gives to direct-IO calls and forms.
     */
    private static final int TIMEOUT_MILLIS = 10000;
    /**
     * Startup climbs through these levels in order, so a device that starts cleanly ends at IDLE.
     */
    private static final StateLevel[] STARTUP_LEVELS =
            {StateLevel.OPENED, StateLevel.CLAIMED_ENABLED, StateLevel.INITIALIZED, VfStateLevel.IDLE};
    /**
     * Each constructor overwrites this, so with two devices configured getInstance returns the one
     * built last.
     */
    private static volatile VerifoneFrmAgentDevice instance_;

    /** Returns the device built last; the argument is not used. */
    public static VerifoneFrmAgentDevice getInstance(HardwareType<?> argType) {
        return instance_;
    }

    /**
     * For example, makeCommand("A", "B") gives "A", FS, "B" as one string, and a single part such
     * as "XVER" comes back unchanged.
     */
    public static String makeCommand(String... argParts) {
        return StringUtils.join(argParts, String.valueOf(FS));
    }

    /** Returns the answer's fields, or null when there is no answer. */
    public static String[] getResponseParts(DirectIOEvent argEvent) {
        // A null result is what validateResponse treats as a timeout.
        return (argEvent == null || argEvent.getObject() == null) ? null
                : StringUtils.split(argEvent.getObject().toString(), FS);
    }

    /** Throws unless the answer is the one of <code>argCommand</code>. */
    public static void validateResponse(String argCommand, String[] argResponse) throws JposException {
        if (argResponse == null) {
            throw new JposException(JposConst.JPOS_E_TIMEOUT, "no response to " + argCommand);
        }
        // The answer must echo the command's name in its first field; for example, XVER must be
        // answered by a response whose first field is XVER.
        if (!argCommand.equals(argResponse[0])) {
            logResponse(argResponse);
            throw new JposException(JposConst.JPOS_E_FAILURE, "bad response; command='" + argCommand
                    + "', response command='" + argResponse[0] + "'");
        }
    }

    public static void logResponse(String[] argResponse) {
        LOG.info("response: {}", ArrayUtils.toString(argResponse));
    }

    /**
     * Restores the interrupt flag so that callers further up the stack can still see the
     * interruption.
     */
    public static void sleep(long argMillis) {
        try {
            Thread.sleep(argMillis);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The line display control is used only as the channel for directIO.
     */
    private final LineDisplay lineDisplay_ = new LineDisplay();
    private final Eventor sigcapEvents_ = new DefaultEventor(new EventDescriptor(SIGCAP_EVENTS, this));
    /**
     * Handed to the state levels and forms through VfCallback.getEventor, apart from the signature
     * events.
     */
    private final Eventor questionEvents_ = new DefaultEventor(new EventDescriptor(QUESTION_EVENTS, this));
    /**
     * A single daemon thread, so queued answers and form work run one at a time and in order.
     */
    private final ExecutorService worker_ =
            Executors.newSingleThreadExecutor(DtvThreadFactory.makeForDaemons("VerifoneFrmAgentWorker"));
    /**
     * Holds at most one waiting call; each answer that is not unsolicited is taken from here once.
     */
    private final AtomicReference<DirectIOListener> listener_ = new AtomicReference<>();
    /**
     * Keeps only one command outstanding at a time, so that an answer matches the command that is
     * waiting for it.
     */
    private final Object commandLock_ = new Object();
    /** Validated commands held between beginBatch and the last commitBatch. */
    private final List<String[]> batch_ = new ArrayList<>();
    /**
     * Nesting count of beginBatch calls, guarded by the batch_ lock; commands are held while it is
     * above zero.
     */
    private int batchDepth_;
    /**
     * Volatile because the callback sets it while the worker thread and caller threads read it.
     */
    private volatile IDeviceForm currentForm_;
    /**
     * The parameters from the latest askQuestion, beginCapture or startPinEntry, which forms read
     * through getSuppliedParameters.
     */
    private volatile Map<TypeSafeMapKey<?>, ?> parameters_ = Collections.emptyMap();
    private DeviceState deviceState_;
    private ILineItemRenderer lineItemRenderer_;
    private SigCapDisplayModel displayModel_;

    public VerifoneFrmAgentDevice(HardwareType<?> argType) {
        super(argType, "Verifone FRM agent terminal");
        instance_ = this;
    }

    @Override
    public void addUse(HardwareType<?> argType) {
        // Only logs the extra use; this one instance already serves every role it implements.
        LOG.debug("{} also serves {}", getType(), argType);
    }

    // ----- terminal commands

    /**
     * Sends a command; <code>argTimeout</code> 0 does not wait and null waits without limit.
     * Returns the answer's fields, or null when there is none or the command failed.
     */
    public String[] sendCommand(String argCommand, Integer argTimeout) {
        try {
            // A null timeout waits for Integer.MAX_VALUE milliseconds.
            return call(argCommand, (argTimeout == null) ? Integer.MAX_VALUE : argTimeout);
        } catch (JposException ex) {
            getHardwareMgr().logJposException("problem sending " + argCommand, this, ex);
            // The failure is logged and the terminal is reset only after a timeout; the caller
            // just gets null.
            resetOnError(ex);
            return null;
        }
    }

    /** Sends the fields as one command and throws unless the terminal answers it. */
    public String[] sendCommandAndValidate(String[] argCommand, int argTimeout) throws JposException {
        // When _NO__HARDWARE() is true, returns null without contacting the terminal.
        if (_NO__HARDWARE()) {
            return null;
        }
        String[] response = call(makeCommand(argCommand), argTimeout);
        validateResponse(argCommand[0], response);
        return response;
    }

    /** Whether the agent answers the command: low-level ones (digits, S0n) get no answer. */
    public boolean expectHighLevelResponse(String argCommand) {
        // For example, "S01..." and "5..." expect no answer, while "XVER" and "S10" do.
        return !argCommand.matches("(\\d|S0\\d).*");
    }

    /** Resets the terminal after a command timed out. */
    public void resetOnError(JposException argException) {
        if (argException.getErrorCode() == JposConst.JPOS_E_TIMEOUT) {
            resetDevice();
        }
    }

    /** Sends the reset command and drops any batch in progress. */
    public void resetDevice() {
        // The batch is dropped under its lock first, so commands held before the reset are never
        // committed afterwards.
        synchronized (batch_) {
            batch_.clear();
            batchDepth_ = 0;
        }
        try {
            // Timeout 0, so, as sendCommand describes, the reset does not wait for an answer.
            call(VfCommands.CMD_RESET_DEVICE, 0);
        } catch (JposException ex) {
            LOG.warn("reset failed", ex);
        }
    }

    private String[] call(String argCommand, int argTimeout) throws JposException {
        synchronized (commandLock_) {
            // A new call object for each command; it is the listener that directIOOccurred hands
            // the answer to.
            DirectIOCall call = new DirectIOCall(this, argCommand);
            call.setTimeout(argTimeout);
            try {
                return getResponseParts(call.call());
            } finally {
                // Runs even on failure or timeout; it clears the listener slot only if this call
                // is still the one held there.
                unsetDirectIOListener(call);
            }
        }
    }

    // ----- IDirectIOOwner

    @Override
    public int getTimeout() {
        return TIMEOUT_MILLIS;
    }

    @Override
    public void directIO(int argCommand, int[] argData, Object argObject) throws JposException {
        lineDisplay_.directIO(argCommand, argData, argObject);
    }

    @Override
    public void setDirectIOListener(DirectIOListener argListener) {
        listener_.set(argListener);
    }

    @Override
    public void unsetDirectIOListener(DirectIOListener argListener) {
        // compareAndSet keeps a late cleanup from removing the listener of a newer call.
        listener_.compareAndSet(argListener, null);
    }

    /**
     * An answer goes to the call waiting for it; button events, signatures and answers nobody waits
     * for go to the current form on the worker queue.
     */
    @Override
    public void directIOOccurred(DirectIOEvent argEvent) {
        String[] parts = getResponseParts(argEvent);
        // For example, an answer whose first field is "XEVT" or "XSIG" never goes to a waiting
        // command, even when one is waiting.
        boolean unsolicited =
                (parts != null) && ("XEVT".equals(parts[0]) || SIGNATURE.equals(parts[0]));
        // getAndSet(null) hands each waiting call at most one answer; any further answers go to
        // the worker.
        DirectIOListener listener = unsolicited ? null : listener_.getAndSet(null);
        if (listener != null) {
            listener.directIOOccurred(argEvent);
        } else if (parts != null) {
            // An event with no answer object and no waiting listener is dropped.
            queueWorker(() -> answerOccurred(parts));
        }
    }

    private void answerOccurred(String[] argParts) {
        IDeviceForm form = currentForm_;
        if (SIGNATURE.equals(argParts[0])) {
            // A signature that arrives at any other level, for example after endCapture, is
            // discarded without logging.
            if (getStateStack().getLevel() == VfStateLevel.CAPTURING_SIGNATURE) {
                // A signature answer with no points field is parsed as an empty point list.
                routeSignature((argParts.length > 1) ? argParts[1] : "");
            }
        } else if ((form == null) || !form.answerOccurred(argParts)) {
            LOG.debug("unhandled answer {}", ArrayUtils.toString(argParts));
        }
    }

    private void routeSignature(String argPoints) {
        // The height of the signature area; with the defaults it is 201 - 104 = 97.
        int maxY = Integer.parseInt(getProperty("dtvSigCapY2", "201", false))
                - Integer.parseInt(getProperty("dtvSigCapY1", "104", false));
        ISignature signature =
                SignatureParser.parse(getType(), argPoints.getBytes(StandardCharsets.ISO_8859_1), maxY);
        SignatureEvent event = new SignatureEvent(signature);
        processInputNotificationWorker(() -> sigcapEvents_.post(EVENT_ROUTED_EVENT, event));
        sigcapEvents_.post(INPUT_COMPLETE_EVENT, signature);
        // After a signature the device goes back to showing the items, leaving the capture level.
        setLevel(VfStateLevel.ITEMS);
    }

    // ----- roles

    @Override
    public Eventor getEventor() {
        // Role callers get the signature events; question events go out through
        // VfCallback.getEventor.
        return sigcapEvents_;
    }

    @Override
    public void handleDisplayStateChange(DeviceTranState argState) {
        // Raises the level to ITEMS first when it is below ITEMS; the form hears of the change
        // only when ITEMS is the current level.
        showItems();
        IDeviceForm form = currentForm_;
        if ((form != null) && (getStateStack().getLevel() == VfStateLevel.ITEMS)) {
            form.handleDisplayStateChange(argState);
        }
    }

    @Override
    public void handleTenderLineCanceled() {
        IDeviceForm form = currentForm_;
        if (form != null) {
            form.handleTenderLineCanceled();
        }
    }

    @Override
    public void idleDisplay() {
        // Before initialization this does nothing.
        if (initialized()) {
            setLevel(VfStateLevel.IDLE);
        }
    }

    @Override
    public void clearDisplay() {
        idleDisplay();
    }

    /** The forms show the transaction themselves. */
    @Override
    public void displayText(IFormattable argFormattable) {
    }

    @Override
    public void setAmountDue(BigDecimal argAmtDue) {
    }

    @Override
    public void setChangeDue(BigDecimal argChangeDue) {
    }

    @Override
    public void subtotalMode(boolean argNewValue) {
    }

    @Override
    public void askQuestion(QuestionEnum argQuestion, Map<TypeSafeMapKey<?>, ?> argParameters) {
        // Only DEBIT_OR_CREDIT is accepted.
        if (!canHandle(argQuestion)) {
            throw new IllegalArgumentException("unable to handle question [" + argQuestion + "]");
        }
        // Stored before showItems so that the form shown there can reach them through
        // getSuppliedParameters.
        parameters_ = argParameters;
        showItems();
        IDeviceForm form = currentForm_;
        if (form != null) {
            form.askQuestion(argQuestion, argParameters);
        }
    }

    @Override
    public void cancelQuestion() {
        IDeviceForm form = currentForm_;
        if (form != null) {
            form.cancelQuestion();
        }
    }

    @Override
    public boolean canHandle(QuestionEnum argQuestion) {
        return argQuestion == QuestionEnum.DEBIT_OR_CREDIT;
    }

    @Override
    public boolean isHandlingQuestion() {
        IDeviceForm form = currentForm_;
        return (form != null) && form.isHandlingQuestion();
    }

    @Override
    public void beginCapture(Map<TypeSafeMapKey<?>, ?> argProperties) throws SigCapException {
        // Stored before the level change, so getSuppliedParameters gives them to the state level
        // that is entered.
        parameters_ = argProperties;
        // An uninitialized device, or a level change that setLevel refuses, ends in a
        // SigCapException.
        if (!initialized() || !setLevel(VfStateLevel.CAPTURING_SIGNATURE)) {
            throw new SigCapException("cannot show the signature form");
        }
    }

    @Override
    public void endCapture(boolean argAbort) {
        // argAbort makes no difference here; the device leaves CAPTURING_SIGNATURE only if that is
        // still the current level.
        leave(VfStateLevel.CAPTURING_SIGNATURE);
    }

    @Override
    public void startPinEntry(ICreditDebitTenderLineItem argLine) {
        // Replaces any earlier parameters with just the credit/debit line.
        parameters_ = Collections.singletonMap(CREDIT_DEBIT_LINE_KEY, argLine);
        setLevel(VfStateLevel.CAPTURING_PIN);
    }

    @Override
    public void abortPinEntry() {
        leave(VfStateLevel.CAPTURING_PIN);
    }

    private void leave(StateLevel argLevel) {
        // When the level has already moved on, for example to ITEMS after a signature, nothing
        // changes.
        if (getStateStack().getLevel() == argLevel) {
            setLevel(VfStateLevel.ITEMS);
        }
    }

    private void showItems() {
        if (initialized() && getStateStack().lessThan(VfStateLevel.ITEMS)) {
            setLevel(VfStateLevel.ITEMS);
        }
    }

    /**
     * Synchronized so that level changes from the worker thread and from caller threads do not
     * overlap.
     */
    private synchronized boolean setLevel(StateLevel argLevel) {
        return getStateStack().setLevel(getStateLevelCallback(), argLevel);
    }

    // ----- files, state and sub-devices

    public DeviceState getDeviceState() {
        // Loaded on the first use and then kept; the default path is tmp/verifone.ste.
        if (deviceState_ == null) {
            deviceState_ = DeviceState.load(new File(getProperty("dtvDeviceStateFile", "tmp/verifone.ste",
                    false)), getHardwareStartupMessages());
        }
        return deviceState_;
    }

    /** Resolves a configured file name against res/hardware/verifone. */
    public File getFile(String argName) throws IOException {
        File file = new File(argName);
        // A relative name is resolved against res/hardware/verifone; an absolute path is used as
        // it is.
        if (!file.isAbsolute()) {
            file = new File("res/hardware/verifone", argName);
        }
        if (!file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }
        return file;
    }

    /**
     * The external download tool (property dtvDownloadTool, by default ddl; a relative path is taken
     * from the working directory) with the terminal's port (portName) for <code>argFile</code>, run
     * in the directory of the file.
     */
    public ProcessBuilder getDownloadCommand(File argFile) {
        // A backslash as the file separator is taken to mean Windows, which chooses the defaults
        // below.
        boolean windows = File.separatorChar == '\\';
        String port = getProperty("portName", windows ? "COM12" : "/dev/ttyS2", false);
        String tool = new File(getProperty("dtvDownloadTool", windows ? "ddl.exe" : "./ddl", false)).getAbsolutePath();
        // "COM" and colons are taken out of the port, so COM12 gives -p12 while /dev/ttyS2 gives
        // -p/dev/ttyS2; the tool runs in the file's own directory.
        return new ProcessBuilder(tool, "-p" + port.replace("COM", "").replace(":", ""), "-t5",
                "-i" + argFile.getName()).directory(argFile.getAbsoluteFile().getParentFile());
    }

    /** The messages of the running startup, or a list that only logs them. */
    @Override
    public HardwareStartupMessages getHardwareStartupMessages() {
        IHardwareStartupMessages messages = super.getHardwareStartupMessages();
        // When a startup is running, its messages are used; otherwise a new list is made for each
        // call.
        return (messages instanceof HardwareStartupMessages) ? (HardwareStartupMessages)messages
                : new HardwareStartupMessages();
    }

    public void queueWorker(Runnable argWorker) {
        worker_.execute(() -> {
            try {
                argWorker.run();
            } catch (RuntimeException ex) {
                LOG.error("CAUGHT EXCEPTION", ex);
            }
        });
    }

    public void startupSubdevices() {
        // The terminal itself starts before its MSR sub-devices.
        startup(getHardwareStartupMessages());
        for (DtvVfMsr msr : getSubdevices()) {
            msr.startup(getHardwareStartupMessages());
        }
    }

    public void shutdownSubdevices() {
        for (DtvVfMsr msr : getSubdevices()) {
            msr.shutdown();
        }
    }

    public void shutdownLineDisplay() {
        shutdown();
    }

    private DtvVfMsr[] getSubdevices() {
        // Every MSR-family device of class DtvVfMsr that the hardware manager holds counts as a
        // sub-device of this terminal.
        return getHardwareMgr().getDevices(HardwareFamilyTypeConstants.MSR, DtvVfMsr.class);
    }

    @Override
    public Component makeTestComponent() {
        return new TestComponent(this);
    }

    // ----- device life cycle

    @Override
    protected String getHardwareFamilyType() {
        return getType().getFamily();
    }

    @Override
    protected LineDisplay getJposControl() {
        return lineDisplay_;
    }

    @Override
    protected StateLevel[] getStartupLevels() {
        return STARTUP_LEVELS;
    }

    @Override
    protected IVfStateLevelCallback makeStateLevelCallback() {
        return new VfCallback();
    }

    /** Reads the version, stores the configured files and follows the transaction. */
    @Override
    protected boolean initializeImpl() {
        DeviceState state = getDeviceState();
        try {
            // XVER is sent only when dtvCapXVER is true (its default); a wrong answer throws and
            // fails the initialization.
            VfVersionInfo version = !getStateLevelCallback().capXVER() ? null
                    : VfVersionInfo.make(sendCommandAndValidate(new String[] {"XVER"}, TIMEOUT_MILLIS));
            if (version != null) {
                state.setVersionInfo(version);
            }
            storeFiles();
        } catch (JposException ex) {
            appendMessage("_errorLoadingForms", ex);
            getHardwareMgr().logJposException("problem initializing " + getName(), this, ex);
            return false;
        } finally {
            // The device state is saved even when reading the version or storing the files failed.
            DeviceState.save(state);
        }
        try {
            // If the display model cannot be built, only a warning is logged and initialization
            // still succeeds.
            displayModel_ = new SigCapDisplayModel(new BufferedSigCapDisplayEventHandler(this),
                    getLineItemRenderer(), new UnfilteredLineItemFilter());
        } catch (RuntimeException ex) {
            LOG.warn("the transaction will not be shown", ex);
        }
        return true;
    }

    @Override
    protected void afterShutdown() {
        if (displayModel_ != null) {
            // Stops the model's processing before the form is dropped, so no display changes keep
            // arriving after shutdown.
            displayModel_.stopProcessing();
            displayModel_ = null;
        }
        currentForm_ = null;
    }

    private void storeFiles() throws JposException {
        List<FileAsPair> files = new ArrayList<>();
        // Reads dtvStoreFile0, dtvStoreFile1, and so on up to the first missing index, so a gap
        // ends the list; for example "a.zip, b.zip" gives index 0, file a.zip, stored as b.zip.
        for (String file; (file = getProperty("dtvStoreFile" + files.size(), (String)null, false)) != null;) {
            String[] parts = StringUtils.split(file, ',');
            files.add(new FileAsPair(files.size(), parts[0].trim(),
                    (parts.length > 1) ? parts[1].trim() : null));
        }
        DefaultDeviceUpdateStrategy strategy = new DefaultDeviceUpdateStrategy();
        strategy.setDevice(this);
        strategy.setFiles(files.toArray(new FileAsPair[0]));
        strategy.setVersionInfo(getDeviceState().getVersionInfo());
        // With no files configured the loop never runs; a RestartStoreFilesException allows
        // attempts 0, 1 and 2, and the third one is rethrown.
        for (int attempt = 0; !files.isEmpty(); attempt++) {
            try {
                strategy.call();
                return;
            } catch (RestartStoreFilesException ex) {
                LOG.info(ex.getMessage());
                if (attempt == 2) {
                    throw toJposException(ex);
                }
            } catch (Exception ex) {
                throw toJposException(ex);
            }
        }
    }

    ILineItemRenderer getLineItemRenderer() {
        if (lineItemRenderer_ == null) {
            // Built on first use with dtvLineItemWidth, which defaults to 40, and then kept.
            lineItemRenderer_ = new DefaultLineItemRenderer(getProperty("dtvLineItemWidth", 40, false));
        }
        return lineItemRenderer_;
    }

    /** What the state levels and forms use to reach the terminal. */
    private class VfCallback extends DefaultStateChangeCallback implements IVfStateLevelCallback {
        @Override
        public void beginBatch() {
            synchronized (batch_) {
                batchDepth_++;
            }
        }

        @Override
        public void commitBatch() throws JposException {
            List<String[]> commands;
            synchronized (batch_) {
                // A commit with no open batch is ignored, and only the outermost commit sends; for
                // example, begin, begin, commit returns, and the second commit sends.
                if ((batchDepth_ == 0) || (--batchDepth_ > 0)) {
                    return;
                }
                // The commands are copied and the batch cleared under the lock and then sent
                // outside it; a failing command throws, and the commands after it are not sent.
                commands = new ArrayList<>(batch_);
                batch_.clear();
            }
            for (String[] command : commands) {
                VerifoneFrmAgentDevice.this.sendCommandAndValidate(command, TIMEOUT_MILLIS);
            }
        }

        @Override
        public boolean capBUTTON_RESET_STATE() {
            return getProp("dtvCapButtonResetState", true, false);
        }

        @Override
        public boolean capXLED() {
            return getProp("dtvCapXLED", true, false);
        }

        @Override
        public boolean capXVER() {
            return getProp("dtvCapXVER", true, false);
        }

        @Override
        public void enableMsr() {
            for (DtvVfMsr msr : getSubdevices()) {
                msr.enable();
            }
        }

        @Override
        public Eventor getEventor() {
            return questionEvents_;
        }

        @Override
        public ILineItemRenderer getLineItemRenderer() {
            return VerifoneFrmAgentDevice.this.getLineItemRenderer();
        }

        @Override
        public OutputContextType getOutputContextType() {
            return OutputContextType.POLE_DISPLAY;
        }

        @Override
        public Map<TypeSafeMapKey<?>, ?> getSuppliedParameters() {
            return parameters_;
        }

        @Override
        public int getTimeout() {
            return TIMEOUT_MILLIS;
        }

        @Override
        public void queueWorker(Runnable argWorker) {
            VerifoneFrmAgentDevice.this.queueWorker(argWorker);
        }

        @Override
        public void queueWorkerAndWait(Runnable argWorker) throws InterruptedException {
            try {
                // Blocks until the task has run; an exception from the task is logged and
                // swallowed, while an interruption propagates.
                worker_.submit(argWorker).get();
            } catch (ExecutionException ex) {
                LOG.error("CAUGHT EXCEPTION", ex);
            }
        }

        @Override
        public String[] sendCommand(IDeviceForm argForm, String argCmd, Integer argTimeout) {
            return VerifoneFrmAgentDevice.this.sendCommand(argCmd, argTimeout);
        }

        /** Within a batch the command is held until the batch is committed. */
        @Override
        public String[] sendCommandAndValidate(IDeviceForm argForm, String[] argCmd, Integer argTimeout)
                throws JposException {
            synchronized (batch_) {
                // While a batch is open the command is held and the form gets null instead of an
                // answer.
                if (batchDepth_ > 0) {
                    batch_.add(argCmd);
                    return null;
                }
            }
            // A null timeout waits for Integer.MAX_VALUE milliseconds.
            return VerifoneFrmAgentDevice.this.sendCommandAndValidate(argCmd,
                    (argTimeout == null) ? Integer.MAX_VALUE : argTimeout);
        }

        @Override
        public void setCurrentForm(IDeviceForm argForm, Runnable argModifier, StateLevel argPrev) {
            // Set before show, so answers that arrive while the form is showing already reach the
            // new form.
            currentForm_ = argForm;
            try {
                argForm.show(argModifier, argPrev);
            } catch (JposException ex) {
                // A failed show is logged only; the form stays current.
                logJposException(ex);
            }
        }
    }
}

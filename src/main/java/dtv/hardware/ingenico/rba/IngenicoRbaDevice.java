/*
 * Drives a serial customer payment terminal that acts as several devices at once: signature
 * capture, PIN pad, card reader, question device and customer display. Requests from the
 * point-of-sale side become messages built by a configurable message factory. sendMessage passes
 * them through the communicator and turns the raw reply bytes into a typed response. Blocking work
 * runs on a single-thread executor created in doStartup, so signature retrieval, debit/credit
 * polling and display updates run one at a time in the order they were submitted. Results leave
 * through the route methods, which hand a routed event to processInputNotificationWorker and post
 * an input-complete event on the matching eventor. Parameters sent to the terminal are recorded in
 * a DeviceState that is read from a file and written back to it.
 */
package dtv.hardware.ingenico.rba;

import dtv.docbuilding.FormattedLine;
import dtv.docbuilding.FormattedString;
import dtv.docbuilding.types.DocBuilderAlignmentType;
import dtv.event.EventDescriptor;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.AbstractDtvDevice;
import dtv.hardware.HardwareI18nHelper;
import dtv.hardware.IDtvInputDevice;
import dtv.hardware.IDtvMultiuseDevice;
import dtv.hardware.IHardwareConfig;
import dtv.hardware.IStartableDevice;
import dtv.hardware.config.DeviceConfig;
import dtv.hardware.custdisplay.IDtvCustDisplay;
import dtv.hardware.events.AnswerEvent;
import dtv.hardware.events.SignatureEvent;
import dtv.hardware.ingenico.rba.message.ApplicationIdMessage;
import dtv.hardware.ingenico.rba.message.CardType;
import dtv.hardware.ingenico.rba.message.ConfigClass;
import dtv.hardware.ingenico.rba.message.DisplayFormMessage;
import dtv.hardware.ingenico.rba.message.Entouch1000MessageFactory;
import dtv.hardware.ingenico.rba.message.GetVariableMessage;
import dtv.hardware.ingenico.rba.message.IMessageFactory;
import dtv.hardware.ingenico.rba.message.Message;
import dtv.hardware.ingenico.rba.message.OfflineMessage;
import dtv.hardware.ingenico.rba.message.OnlineMessage;
import dtv.hardware.ingenico.rba.message.SetVariableMessage;
import dtv.hardware.ingenico.rba.message.StatusMessage;
import dtv.hardware.ingenico.rba.message.UnitDataMessage;
import dtv.hardware.inputrules.EventDiscriminator;
import dtv.hardware.msr.IDtvMsr;
import dtv.hardware.msr.MsrSwipe;
import dtv.hardware.ppad.IDtvPinPad;
import dtv.hardware.ppad.PinEntry;
import dtv.hardware.ppad.PinEntryData;
import dtv.hardware.ppad.PinPadException;
import dtv.hardware.question.Answer;
import dtv.hardware.question.IAnswer;
import dtv.hardware.question.IDtvQuestionDevice;
import dtv.hardware.question.QuestionEnum;
import dtv.hardware.sigcap.IDtvSigCap;
import dtv.hardware.sigcap.ISignature;
import dtv.hardware.sigcap.SigCapException;
import dtv.hardware.sigcap.state.BufferedSigCapDisplayEventHandler;
import dtv.hardware.sigcap.state.DefaultLineItemRenderer;
import dtv.hardware.sigcap.state.DeviceTranState;
import dtv.hardware.sigcap.state.IItemStateChange;
import dtv.hardware.sigcap.state.ILabelStateChange;
import dtv.hardware.sigcap.state.ILineItemRenderer;
import dtv.hardware.sigcap.state.ISigCapDisplayStateChangeListener;
import dtv.hardware.sigcap.state.IStateChange;
import dtv.hardware.sigcap.state.SigCapDisplayModel;
import dtv.hardware.sigcap.state.SwipeState;
import dtv.hardware.sigcap.state.TransactionChange;
import dtv.hardware.types.HardwareFamilyTypeConstants;
import dtv.hardware.types.HardwareType;
import dtv.i18n.FormattableFactory;
import dtv.i18n.FormatterType;
import dtv.i18n.IFormattable;
import dtv.i18n.OutputContextType;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.hardware.IHardwareType;
import dtv.util.ByteUtils;
import dtv.util.DtvThreadFactory;
import dtv.util.ReverseComparator;
import dtv.util.StringUtils;
import dtv.util.TypeSafeMapKey;
import dtv.util.crypto.EncString;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;
import dtv.xst.daocommon.ILineItemFilter;
import dtv.xst.daocommon.UnfilteredLineItemFilter;

import java.awt.Component;
import java.io.File;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;

public class IngenicoRbaDevice
        extends AbstractDtvDevice
        implements IStartableDevice, IDtvMultiuseDevice, IDtvCustDisplay, IDtvQuestionDevice, IDtvSigCap, IDtvPinPad, IDtvMsr, ISigCapDisplayStateChangeListener {

    private static final Logger logger_ = Logger.getLogger(IngenicoRbaDevice.class);
    /**
     * Config property names read through getProperty from the first DeviceConfig. The renderer,
     * filter, message-factory and parameter-factory properties name classes that are loaded by
     * reflection.
     */
    private static final String PROP_DEVICE_STATE_FILE = "dtvDeviceStateFile";
    private static final String PROP_LINE_ITEM_WIDTH = "dtvLineItemWidth";
    private static final String PROP_LINE_ITEM_RENDERER = "dtvLineItemRenderer";
    private static final String PROP_LINE_ITEM_FILTER = "dtvLineItemFilterImpl";
    private static final String PROP_MESSAGE_FACTORY = "dtvMessageFactory";
    private static final String PROP_PARAMETER_FACTORY = "dtvParameterFactory";
    private static final String PROP_LINE_ITEM_COUNT = "dtvLineItemCount";
    /**
     * Hardware family reported by getHardwareFamilyType, whatever uses are later added through
     * addUse.
     */
    private static final String HARDWARE_FAMILY_TYPE = HardwareFamilyTypeConstants.QUESTION;
    /**
     * Shared instance filled on the first getInstance call; the public constructor can still make
     * further, separate instances.
     */
    private static IngenicoRbaDevice INSTANCE;
    private static final FormattableFactory FF = FormattableFactory.getInstance();

    /**
     * Synchronized so that two concurrent first calls create only one instance. Every later call
     * ignores argHardwareType and returns that first instance.
     */
    public static synchronized IngenicoRbaDevice getInstance(HardwareType<?> argHardwareType) {
        return (INSTANCE != null) ? INSTANCE : (INSTANCE = new IngenicoRbaDevice(argHardwareType));
    }

    /**
     * Copies the five values into a new PinEntryData; routePinEntry uses it to build the PinEntry
     * it posts.
     */
    private static PinEntryData createPinEntryData(EncString argAccountNumber, EncString[] argTracks, BigDecimal argAmount, EncString argEncryptedPin, EncString argAdditionalSecurityInfo) {
        PinEntryData data = new PinEntryData();
        data.setAccountNumber(argAccountNumber);
        data.setTrackData(argTracks);
        data.setAmount(argAmount);
        data.setEncryptedPin(argEncryptedPin);
        data.setAdditionalSecurityInformation(argAdditionalSecurityInfo);

        return data;
    }

    /**
     * Each eventor posts under its own descriptor name. getEventor exposes sigcapEvents_, and
     * routeMsrSwipe also posts its routed event through it.
     */
    protected final Eventor sigcapEvents_ = new DefaultEventor(new EventDescriptor(
            "dtv.hardware.input.SigCap", this));

    protected final Eventor pinpadEvents_ = new DefaultEventor(new EventDescriptor(
            "dtv.hardware.input.PinPad", this));

    protected final Eventor msrEvents_ = new DefaultEventor(new EventDescriptor(
            "dtv.hardware.input.Msr", this));

    protected final Eventor questionEvents_ = new DefaultEventor(new EventDescriptor(
            "dtv.hardware.input.Question", this));

    /**
     * The execution thread used to handle some of the long blocking operations.
     */
    protected ExecutorService executor_ = null;

    /**
     * Cashback amount worked out by routePinEntry and later reported by askCashbackAmountQuestion.
     * A PIN amount of 60.00 against a tender line of 50.00 stores 10.00.
     */
    protected BigDecimal selectedAmount_;

    /**
     * Filled by getMessageFactory during initDevice. Most methods read the field directly, so they
     * rely on initDevice having run first.
     */
    protected IMessageFactory _messageFactory;
    /**
     * The question being asked.
     */
    protected QuestionEnum question_ = null;
    /**
     * The result of asking a {@link #question_}.
     */
    protected Future<?> askQuestionResult_ = null;
    /**
     * Overwritten from config in doStartup. handleDisplayStateChange passes one less than this
     * value to getChanges, so the default 5 becomes 4.
     */
    protected int displayLines_ = 5;
    /**
     * Overwritten from config in doStartup before the renderer is built. It sets the width of the
     * total line and the width passed to renderer constructors.
     */
    protected int lineWidth_ = 40;
    /**
     * Future of the running SignatureRetriever. endCapture cancels it and clears it.
     */
    Future<?> sigcapTaskResult_ = null;
    /**
     * Families of every use registered through addUse. doStartup checks this set for the
     * card-reader family.
     */
    private final Collection<String> hardwareFamilyTypes_ = new HashSet<String>();
    /**
     * Maps each family to the last HardwareType added for it, so a second use of the same family
     * replaces the first.
     */
    private final Map<String, HardwareType<?>> hardwareTypesByFamily_ = new HashMap<String, HardwareType<?>>();
    /**
     * Ordered by a reverse comparator, and getConfig takes the first element. Configs that compare
     * equal are kept only once.
     */
    private final Set<DeviceConfig> deviceConfigs_ = new TreeSet<DeviceConfig>(new ReverseComparator());
    @SuppressWarnings("squid:S1700")
    private ICommunicator communicator_ = null;
    /**
     * Last terminal state reported by a status reply. It keeps its old value when a status query
     * returns no StatusMessage.
     */
    private RbaState state_ = RbaState.UNKNOWN;
    private SigCapDisplayModel displayModel_ = null;
    private BufferedSigCapDisplayEventHandler displayBuffer_ = null;
    private ILineItemRenderer lineItemRenderer_ = null;
    private ILineItemFilter lineItemFilter_ = null;
    private DeviceState deviceState_;
    /**
     * Display state last sent to the terminal. Each display update is diffed against it.
     */
    private DeviceTranState currentState_ = null;
    private IParameterFactory parameterFactory_;
    /**
     * Tender line set by startPinEntry. It is used once by routePinEntry and cleared there or by
     * abortPinEntry.
     */
    private ICreditDebitTenderLineItem pinEntryItem_ = null;
    /**
     * Becomes true only when doStartup completes initDevice without throwing, and false again in
     * shutdown. isPresent reports it.
     */
    private boolean initialized_ = false;
    /**
     * Gates routeMsrSwipe. It is set by enable, softReset and startup, and cleared by disable and
     * beginCapture, without any message to the terminal.
     */
    private boolean msrEnabled_ = false;
    /**
     * True from a sendOnline call that did not throw until a sendOffline call that did not throw.
     */
    private boolean isOnline;

    public IngenicoRbaDevice(HardwareType<?> argType) {
        super(argType, "Ingenico RBA customer terminal");
    }

    /**
     * This method and the other transport-key and manual-entry methods that throw RuntimeException
     * are not available on this terminal.
     */
    public void abortManualCardEntry() {
        throw new RuntimeException("METHOD IS NOT SUPPORTED BY THIS DEVICE TYPE");
    }

    /**
     * Clears the pending line first, so a late routePinEntry falls back to the account number the
     * terminal sent. It then asks the terminal to cancel PIN entry; a failure is only logged.
     */
    public void abortPinEntry() {
        pinEntryItem_ = null;
        try {
            cancelPinRetrieval();
        } catch (RbaException ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
        }
    }

    /**
     * Lets this one terminal serve another hardware use. The use's family and type are recorded,
     * and its device config joins the sorted set that getConfig reads from.
     */
    public void addUse(HardwareType<?> argUse) {
        String family = argUse.getFamily();
        hardwareFamilyTypes_.add(family);
        hardwareTypesByFamily_.put(family, argUse);

        IHardwareConfig hardwareConfig = getHardwareMgr().getHardwareConfig();
        DeviceConfig deviceConfig = hardwareConfig.getHardwareRoot().getDeviceConfig(argUse);
        deviceConfigs_.add(deviceConfig);
    }

    /**
     * Returns no event; BIN exclusion updates below do the same.
     */
    public IXstEvent advancedDDKForTransArmor() throws PinPadException {
        return null;
    }

    /**
     * Any outstanding question is cancelled first. The answer is produced asynchronously on the
     * executor and delivered through routeAnswer. An unsupported question throws before question_
     * is set.
     */
    public void askQuestion(QuestionEnum argQuestion, Map<TypeSafeMapKey<?>, ?> argParameters) {
        if (question_ != null) {
            cancelQuestion();
        }

        if (argQuestion == QuestionEnum.DEBIT_OR_CREDIT) {
            askQuestionResult_ = askCreditDebit();
        } else if (argQuestion == QuestionEnum.CASHBACK_AMOUNT) {
            askQuestionResult_ = askCashbackAmountQuestion();
        } else {
            throw new IllegalArgumentException("unable to handle question [" + argQuestion + "]");
        }

        question_ = argQuestion;
    }

    /**
     * MSR routing is turned off first. The prompt is the explicit formattable if one is given;
     * otherwise the translated credit signature text with the line amount formatted as money;
     * otherwise null when neither key is present. Any failure, including submission to the
     * executor, is logged and rethrown as SigCapException.
     */
    @SuppressWarnings({"unchecked", "squid:S1940", "squid:S1155"})
    // squid: unchecked cast is needed to use keys; cannot invert "not equals"
    public void beginCapture(Map<TypeSafeMapKey<?>, ?> argParameters) throws SigCapException {
        try {
            disable();
            IFormattable displayMessage_ = FORMATTABLE_MESSAGE_KEY.retrieve(argParameters);
            String msg;
            if (displayMessage_ != null) {
                msg = displayMessage_.toString(getOutputContextType());
            } else {
                ICreditDebitTenderLineItem line = CREDIT_DEBIT_LINE_KEY.retrieve(argParameters);
                if (line == null) {
                    msg = null;
                } else {
                    msg = HardwareI18nHelper.getInstance().translate(getOutputContextType(), "_ingenicoRbaCreditSignatureMessage", FF.getSimpleFormattable(line.getAmount(), FormatterType.MONEY));
                }
            }

            sigcapTaskResult_ = executor_.submit(new SignatureRetriever(msg, this));
        } catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
            throw new SigCapException(ex);
        }
    }

    /**
     * Shows form "2" with no parameters and then disables MSR routing. The factory is reached
     * through the communicator's parent device rather than through _messageFactory.
     */
    public void blockEntry() throws RbaException {
        sendMessage(communicator_.getParentDevice().getMessageFactory().displayForm("2", new HashMap<>()), DisplayFormMessage.class);
        disable();
    }

    /**
     * Interrupts and resets the terminal only while the task is still running. A finished task
     * just has its fields cleared. Exceptions are logged, not rethrown.
     */
    public void cancelQuestion() {
        try {
            if (askQuestionResult_ != null && !askQuestionResult_.isDone()) {
                askQuestionResult_.cancel(true);
                softReset();
            }
            askQuestionResult_ = null;
            question_ = null;
        } catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
        }
    }

    /**
     * Accepts exactly the two questions that askQuestion can dispatch.
     */
    public boolean canHandle(QuestionEnum argQuestion) {
        if (argQuestion == QuestionEnum.DEBIT_OR_CREDIT) {
            return true;
        }

        if (argQuestion == QuestionEnum.CASHBACK_AMOUNT) {
            return true;
        }

        return false;
    }

    /**
     * Does nothing; line items and the total reach the terminal through handleDisplayStateChange.
     */
    public void clearDisplay() {
    }

    public void disable() {
        msrEnabled_ = false;
    }

    public void displayText(IFormattable argFormattable) {
    }

    public void enable() {
        msrEnabled_ = true;
    }

    /**
     * With argWait the cancel runs on the caller's thread. Otherwise it is queued on the
     * single-thread executor, where it runs only after the tasks already queued have finished,
     * including a signature retrieval that is still running.
     */
    public void endCapture(boolean argWait) {
        Runnable worker = new Runnable() {
            public void run() {
                try {
                    if (sigcapTaskResult_ != null && !sigcapTaskResult_.isDone()) {
                        sigcapTaskResult_.cancel(true);
                    }
                    sigcapTaskResult_ = null;
                } catch (RuntimeException ex) {
                    logger_.error("CAUGHT EXCEPTION", ex);
                    throw ex;
                } catch (Error ex) {
                    logger_.error("CAUGHT EXCEPTION", ex);
                    throw ex;
                }
            }
        };
        if (argWait) {
            worker.run();
        } else {
            executor_.submit(worker);
        }
    }

    /**
     * Throws NoSuchElementException when no use has been added. Every getProperty call therefore
     * needs addUse to have run first.
     */
    public DeviceConfig getConfig() {
        return deviceConfigs_.iterator().next();
    }

    public Eventor getEventor() {
        return sigcapEvents_;
    }

    /**
     * Built once and cached, trying three ways in turn. First the configured class with an int
     * constructor given lineWidth_, then its no-argument constructor, then
     * DefaultLineItemRenderer. A missing property makes Class.forName fail, and the failure is
     * only logged. configure(getConfig()) runs only on the second and third paths.
     */
    public ILineItemRenderer getLineItemRenderer() {
        if (lineItemRenderer_ == null) {
            try {
                Class<?> rendererClass = Class.forName(getProperty(PROP_LINE_ITEM_RENDERER, (String) null, false));
                Constructor<?> ctor = rendererClass.getConstructor(int.class);

                lineItemRenderer_ = (ILineItemRenderer) ctor.newInstance(lineWidth_);
            } catch (Throwable ex) {
                logger_.debug("CAUGHT EXCEPTION", ex);
            }

            if (lineItemRenderer_ == null) {
                try {
                    Class<?> rendererClass = Class.forName(getProperty(PROP_LINE_ITEM_RENDERER, (String) null, false));
                    lineItemRenderer_ = (ILineItemRenderer) rendererClass.newInstance();
                } catch (Throwable ex) {
                    logger_.debug("CAUGHT EXCEPTION", ex);
                }

                if (lineItemRenderer_ == null) {
                    logger_.info("using default line item renderer::customer account lines may not renderer as desired");
                    lineItemRenderer_ = new DefaultLineItemRenderer(this.lineWidth_);
                }

                lineItemRenderer_.configure(getConfig());
            }
        }

        return lineItemRenderer_;
    }

    public Message getTotalMessage(String transactionTotal) {
        FormattedLine.Field[] fields = {
                new FormattedLine.Field(null, new FormattedString("", HardwareI18nHelper.getInstance().makeTranslatable("_totalText").toString(getOutputContextType()), ""), DocBuilderAlignmentType.LEFT, 1),
                new FormattedLine.Field(-1, new FormattedString("", transactionTotal, ""), DocBuilderAlignmentType.RIGHT, 1)};

        String line = new FormattedLine(fields, DocBuilderAlignmentType.RIGHT, "", false).toString(lineWidth_);

        return _messageFactory.displayLine(9, line);
    }

    /**
     * Queued on the executor, so updates apply in the order they arrive and never overlap other
     * device work. currentState_ is read and replaced only inside this task.
     */
    public void handleDisplayStateChange(DeviceTranState argNewState) {
        Runnable worker = new Runnable() {
            public void run() {
                DeviceTranState prev = currentState_;
                // Yields the differences between the previously sent state and the new one,
                // limited to one line fewer than displayLines_.
                IStateChange[] changes = argNewState.getChanges(prev, displayLines_ - 1);
                List<Message> itemMsgs = new ArrayList<>();
                boolean linesChanged = false;
                // The terminal is brought online lazily, the first time a state carries at least
                // one item.
                if (!isOnline) {
                    if (argNewState.getItems().length > 0) {
                        sendOnline();
                    }
                }
                // When a swipe is needed but MSR routing is off, a reset is sent; softReset also
                // sets msrEnabled_ back to true.
                if (argNewState.getSwipeState() == SwipeState.NEEDED && !msrEnabled_) {
                    softReset();
                }

                for (IStateChange change : changes) {
                    // The line display is cleared only when the previous state had items and the
                    // new one has none, for example 3 items followed by 0.
                    if (change instanceof TransactionChange) {
                        // get rid of existing items if this is a new transaction
                        if (prev.getItems().length > 0 && argNewState.getItems().length == 0) {
                            try {
                                send(_messageFactory.resetClearLineItemDisplay());
                            } catch (RbaException ex) {
                                logger_.error("CAUGHT EXCEPTION", ex);
                            }
                        }
                    } else if (change instanceof IItemStateChange) {
                        IItemStateChange item = (IItemStateChange) change;
                        itemMsgs.add(_messageFactory.displayLine(item.getItemIndex(), StringUtils.nonNull(item.getNewText())));
                        linesChanged = true;
                    } else if (change instanceof ILabelStateChange) {
                        ILabelStateChange label = (ILabelStateChange) change;

                        // Labels other than "total" are ignored.
                        if ("total".equals(label.getLabelId())) {
                            itemMsgs.add(getTotalMessage(label.getNewText()));
                            linesChanged = true;
                        }
                    }
                }

                // One updateDisplay message follows all line changes, so the terminal refreshes
                // once per state change.
                if (linesChanged) {
                    itemMsgs.add(_messageFactory.updateDisplay());
                }

                // Each message is sent on its own; a failure is logged and the remaining messages
                // are still sent.
                for (Message m : itemMsgs) {
                    try {
                        send(m);
                    } catch (RbaException ex) {
                        logger_.error("CAUGHT EXCEPTION with " + m, ex);
                    }
                }

                // Recorded even when sends failed, so the next diff starts from this state.
                currentState_ = argNewState;
            }
        };
        executor_.submit(worker);
    }

    /**
     * A cancelled tender line resets the terminal, which also re-enables MSR routing.
     */
    @Override
    public void handleTenderLineCanceled() {
        softReset();
    }

    public boolean hasRfidCreditReader() {

        return false;
    }

    /**
     * Takes the terminal offline; nothing is sent if it is already offline.
     */
    public void idleDisplay() {
        sendOffline();
    }

    /**
     * True only while the terminal reports SELECT_PAYMENT. A failed status query is logged and
     * gives false.
     */
    public boolean isHandlingQuestion() {
        try {
            return queryDeviceState() == RbaState.SELECT_PAYMENT;
        } catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
        }

        return false;
    }

    public boolean isPresent() {
        return initialized_;
    }

    public boolean isTransArmorEnable() {
        throw new RuntimeException("METHOD IS NOT SUPPORTED BY THIS DEVICE TYPE");
    }

    public Component makeTestComponent() {
        return new TestComponent(this);
    }

    public IXstEvent registerForTransArmor() throws PinPadException {
        throw new RuntimeException("METHOD IS NOT SUPPORTED BY THIS DEVICE TYPE");
    }

    /**
     * With a pending tender line, the account and tracks 1 and 2 come from that line, and cashback
     * is the PIN amount minus the line amount. Without one, the account is the bytes before the
     * first '=' in argAccountNumber, so "123=456" gives "123"; no tracks are sent and cashback is
     * zero.
     */
    public void routePinEntry(EncString argAccountNumber, BigDecimal argAmount, EncString argEncryptedPin, EncString argAdditionalSecurityInfo) {
        ICreditDebitTenderLineItem lineItem = pinEntryItem_;
        pinEntryItem_ = null;

        final EncString accountNumber;
        final EncString[] tracks;

        if (lineItem != null) {
            accountNumber = EncString.valueOf(lineItem.getAccountNumber().toCharArray());
            tracks = new EncString[]{lineItem.getTrack1(), lineItem.getTrack2()};

            selectedAmount_ = argAmount.subtract(lineItem.getAmount());
        } else {
            accountNumber = EncString.valueOf(ByteUtils.split(EncString.getBytes(argAccountNumber), (byte) '=')[0]);
            tracks = new EncString[]{};

            selectedAmount_ = BigDecimal.ZERO;
        }

        // The posted entry carries the PIN-pad hardware type, not this device's own type.
        final PinEntry data = new PinEntry(getHardwareType(HardwareFamilyTypeConstants.PinPad), createPinEntryData(accountNumber, tracks, argAmount, argEncryptedPin, argAdditionalSecurityInfo));

        processInputNotificationWorker(new Runnable() {
            public void run() {
                IXstEvent event = EventDiscriminator.getInstance().translateEvent(data);
                pinpadEvents_.post(IDtvInputDevice.EVENT_ROUTED_EVENT, event);
            }
        });
        pinpadEvents_.post(IDtvInputDevice.INPUT_COMPLETE_EVENT, data);
    }

    /**
     * The routed SignatureEvent goes through processInputNotificationWorker, while the raw
     * signature is posted directly as input complete.
     */
    public void routeSignature(ISignature argSig) {
        final IXstEvent event = new SignatureEvent(argSig);
        processInputNotificationWorker(new Runnable() {
            public void run() {
                sigcapEvents_.post(IDtvInputDevice.EVENT_ROUTED_EVENT, event);
            }
        });
        sigcapEvents_.post(IDtvInputDevice.INPUT_COMPLETE_EVENT, argSig);
    }

    /**
     * Sent only while online. isOnline is cleared whenever the send did not throw, even if the
     * reply was not an OfflineMessage.
     */
    public void sendOffline() {
        if (isOnline) {
            try {
                OfflineMessage offlineResponse = sendMessage(_messageFactory.offline(), OfflineMessage.class);
                logger_.info("received: " + offlineResponse);
                isOnline = false;
            } catch (RbaException e) {
            }
        }
    }

    public void setAmountDue(BigDecimal argAmtDue) {
    }

    public void setChangeDue(BigDecimal argChangeDue) {
    }

    @SuppressWarnings("unused")
    public void setTransArmorFlag(Boolean argValue) {
    }

    /**
     * Runs once per started communicator. The state file is saved first; then shutdownNow
     * interrupts queued and running tasks. The offline message is sent on the calling thread
     * before the communicator stops. Clearing initialized_ and communicator_ lets a later
     * doStartup rebuild everything.
     */
    public void shutdown() {
        if (communicator_ != null) {
            writeState();
            if (displayModel_ != null) {
                displayModel_.stopProcessing();
            }
            displayModel_ = null;
            displayBuffer_ = null;
            executor_.shutdownNow();
            sendOffline();
            communicator_.stop();
            communicator_ = null;

            initialized_ = false;
        }
    }

    /**
     * MSR routing is re-enabled only when the reset message went out without an exception.
     */
    public void softReset() {
        try {
            send(_messageFactory.reset());
            msrEnabled_ = true;
        } catch (RbaException ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
        }
    }

    @SuppressWarnings("unused")
    public void startManualCardEntry(String argPanPromptString, int argPanMinDigits, int argPanMaxDigits, int argPanOptions, String argExpDatePromptString, int argExpDateOptions, String argCVVPromptString, int argCVVOptions) throws PinPadException {
        throw new RuntimeException("METHOD IS NOT SUPPORTED BY THIS DEVICE TYPE");
    }

    /**
     * The line is stored before anything is sent so that routePinEntry can use it. The debit
     * payment amount is sent as its absolute value, so -25.00 goes out as 25.00. Any failure is
     * rethrown as PinPadException, and pinEntryItem_ stays set.
     */
    public void startPinEntry(ICreditDebitTenderLineItem argTenderLine) throws PinPadException {
        try {
            pinEntryItem_ = argTenderLine;

            Message m = null;

            m = _messageFactory.paymentType(CardType.DEBIT, argTenderLine.getAmount().abs());
            Message response = sendMessage(m, Message.class);
            logger_.info(response);
            EncString track2 = argTenderLine.getTrack2();

            // Without track 2 data, a substitute is built as account number, "=", then expiration
            // string.
            if (EncString.isEmpty(track2)) {
                String acctNumber = argTenderLine.getAccountNumber();
                String expDate = argTenderLine.getExpirationDateString();
                track2 = EncString.valueOf((acctNumber + "=" + expDate).toCharArray());
            }

            Message acctMessage = _messageFactory.account(track2);
            sendMessage(acctMessage, Message.class);
        } catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
            throw new PinPadException(ex);
        }
    }

    @SuppressWarnings("unused")
    public boolean storeTransArmorFile(File argFile) throws PinPadException {
        return false;
    }

    @SuppressWarnings("unused")
    public void subtotalMode(boolean argNewValue) {
    }

    public IXstEvent updateBINExclusionList() throws PinPadException {
        return null;
    }

    /**
     * Chooses a handler for an incoming message from its first two bytes read as characters: "19",
     * "24" and "50" have handlers, and any other pair gives null. When the first byte is '1', '2'
     * or '5', argBa must hold at least two bytes.
     */
    protected Runnable determineResponder(ICommunicator argCommunicator, byte[] argBa) {
        switch (argBa[0]) {
            case '1':
                switch (argBa[1]) {
                    case '9':
                        return new BinLookupResponder(argCommunicator, argBa);
                    default:
                        return null;
                }

            case '2':
                switch (argBa[1]) {
                    case '4':
                        return new FormAnswerResponder(this, argBa);
                    default:
                        return null;
                }

            case '5':
                switch (argBa[1]) {
                    case '0':
                        return new AuthorizationResponder(argCommunicator, argBa);
                    default:
                        return null;
                }
        }

        return null;
    }

    /**
     * The communicator is created once. The rest runs only while not initialized, so calls after a
     * successful start change nothing. Config values are read before the renderer is built so that
     * it gets the configured width. A failure is logged and reported through appendMessage instead
     * of being thrown, and the method returns true in every case.
     */
    protected boolean doStartup() {
        if (communicator_ == null) {
            communicator_ = new Rs232Communicator(this);
        }

        if (!initialized_) {
            displayLines_ = getProperty(PROP_LINE_ITEM_COUNT, 5, false);
            lineWidth_ = getProperty(PROP_LINE_ITEM_WIDTH, 40, false);
            currentState_ = new DeviceTranState(getLineItemRenderer(), null);

            executor_ = Executors.newSingleThreadExecutor(DtvThreadFactory.make("IngenicoRbaDevice"));

            try {
                communicator_.start();
                if (hardwareFamilyTypes_.contains(HardwareFamilyTypeConstants.MSR)) {
                    // Queued first on the executor: a swipe built from fixed track data is passed
                    // through the event discriminator and never posted.
                    executor_.execute(new Runnable() {
                        public void run() {
                            MsrSwipe dummySwipe = MsrSwipe.makeFromTracks(getHardwareType(), new EncString[]{EncString.blank(), EncString.valueOf("4444111122223333=0101".getBytes())});
                            EventDiscriminator.getInstance().translateEvent(dummySwipe);
                        }
                    });

                    msrEnabled_ = true;
                }

                initDevice();
                initialized_ = true;
            } catch (Throwable ex) {
                logger_.error("CAUGHT EXCEPTION", ex);
                IFormattable deviceType = FF.getSimpleFormattable(getType().getDescriptionKey());
                IFormattable errorName = FF.getLiteral(ex.getMessage());
                IFormattable msg = FF.getTranslatable("_errorOpening", deviceType, errorName);

                appendMessage(msg);
            }

            // The display model is created only after a successful start.
            if (initialized_) {
                displayBuffer_ = new BufferedSigCapDisplayEventHandler(this);
                displayModel_ = new SigCapDisplayModel(displayBuffer_, getLineItemRenderer(), getLineItemFilter());
            }
        }

        return true;
    }

    protected DeviceState getDeviceState() {
        return deviceState_;
    }

    protected String getHardwareFamilyType() {
        return HARDWARE_FAMILY_TYPE;
    }

    /**
     * Returns null for a family that no addUse call has registered.
     */
    protected IHardwareType<?> getHardwareType(String argFamilyType) {
        return hardwareTypesByFamily_.get(argFamilyType);
    }

    /**
     * The property is required. Any failure, including a missing or unloadable class, is logged
     * and falls back to an unfiltered filter; the result is cached.
     */
    protected ILineItemFilter getLineItemFilter() {
        if (lineItemFilter_ == null) {
            try {
                String impl = getProperty(PROP_LINE_ITEM_FILTER, (String) null, true);
                lineItemFilter_ = (ILineItemFilter) Class.forName(impl).newInstance();
            } catch (Throwable ex) {
                logger_.error("CAUGHT EXCEPTION", ex);
                lineItemFilter_ = new UnfilteredLineItemFilter();
            }
        }

        return lineItemFilter_;
    }

    /**
     * Loads the configured factory once. Any failure falls back to the built-in default factory.
     */
    protected IMessageFactory getMessageFactory() {
        if (_messageFactory == null) {
            try {
                String impl = getProperty(PROP_MESSAGE_FACTORY, (String) null, true);
                _messageFactory = (IMessageFactory) Class.forName(impl).newInstance();
            } catch (Throwable ex) {
                logger_.error("CAUGHT EXCEPTION", ex);
                _messageFactory = new Entouch1000MessageFactory();
            }
        }

        return _messageFactory;
    }

    protected OutputContextType getOutputContextType() {
        return OutputContextType.POLE_DISPLAY;
    }

    /**
     * Every property is read from the config that getConfig returns.
     */
    protected final <V> V getProperty(String argName, V argDefault, boolean argRequired) {
        return getConfig().get(argName, argDefault, argRequired);
    }

    /**
     * readState must run first because setDeviceParameter consults deviceState_. The factory is
     * loaded before any send. Application id, unit data and GMT offset are then queried, followed
     * by the configured parameters. The final writeState saves every parameter recorded during
     * these steps.
     */
    protected void initDevice() throws RbaException {
        readState();
        getMessageFactory();
        setDeviceParameter(0x3b, 1, "0");
        ApplicationIdMessage applicationIdResponse = sendMessage(getMessageFactory().requestApplicationId(), ApplicationIdMessage.class);
        logger_.info("received: " + applicationIdResponse);
        if (applicationIdResponse != null) {
            getDeviceState().setAppId(applicationIdResponse.getApplicationId());
        }

        UnitDataMessage unitDataResponse = sendMessage(getMessageFactory().unitDataRequest(), UnitDataMessage.class);
        logger_.info("received: " + unitDataResponse);
        if (unitDataResponse != null) {
            getDeviceState().setUnitInfo(unitDataResponse.getUnitInfo());
        }

        SetVariableMessage GMTOffsetResponse = sendMessage(getMessageFactory().getGMTOffset(), SetVariableMessage.class);
        logger_.info("received: " + GMTOffsetResponse);

        for (IParameterFactory.DeviceParameter p : getParameterFactory().getParameters()) {
            setDeviceParameter(p.getFileNumber(), p.getRecordNumber(), p.getData());
        }

        state_ = queryDeviceState();
        writeState();
    }

    /**
     * Polls the status once a second while the terminal shows SELECT_PAYMENT. After that, variable
     * 404 decides the answer: "A" means debit and "B" means credit, ignoring case. In SLIDE_CARD
     * with neither value, a continue reset is sent and polling resumes, because the break leaves
     * only the switch. Any other state yields an error answer. An interrupt from cancelQuestion
     * during the sleep, or a null reply, ends the poll through the catch.
     */
    protected void pollDebitCreditAnswer() {
        try {
            while (true) {
                RbaState state = queryDeviceState();

                switch (state) {
                    case SELECT_PAYMENT:
                        logger_.debug("waiting...");
                        Thread.sleep(1000);

                        break;

                    default:
                        GetVariableMessage response = sendMessage(_messageFactory.requestVariable(404), GetVariableMessage.class);

                        if (response.valueAsString().equalsIgnoreCase("A")) {
                            routeAnswer(Answer.makeDebit(getHardwareType()));
                        } else if (response.valueAsString().equalsIgnoreCase("B")) {
                            routeAnswer(Answer.makeCredit(getHardwareType()));
                        } else if (state == RbaState.SLIDE_CARD) {
                            sendMessage(_messageFactory.resetContinueAction(), Message.class);
                            break;
                        } else {
                            routeAnswer(Answer.makeError(getHardwareType(), QuestionEnum.DEBIT_OR_CREDIT));
                        }

                        return;
                }
            }
        } catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
        }
    }

    /**
     * Sends a status request. A reply that is not a StatusMessage keeps the last known state
     * instead of failing.
     */
    protected RbaState queryDeviceState() throws RbaException {
        StatusMessage sm = sendMessage(_messageFactory.status(), StatusMessage.class);

        if (sm != null) {
            state_ = sm.getState();
        }

        return state_;
    }

    protected void readState() {
        deviceState_ = DeviceState.load(getStateFile());
    }

    /**
     * The AnswerEvent is routed through processInputNotificationWorker, and the raw answer is
     * posted as input complete on the question eventor.
     */
    protected void routeAnswer(IAnswer argAnswer) {
        final IXstEvent event = new AnswerEvent(argAnswer);
        processInputNotificationWorker(new Runnable() {
            public void run() {
                questionEvents_.post(IDtvInputDevice.EVENT_ROUTED_EVENT, event);
            }
        });
        questionEvents_.post(IDtvInputDevice.INPUT_COMPLETE_EVENT, argAnswer);
    }

    /**
     * Swipes are dropped silently while msrEnabled_ is false. The routed event is posted through
     * getEventor, the sigcap eventor, while input complete goes on msrEvents_.
     */
    protected void routeMsrSwipe(MsrSwipe argMsrSwipe, final IXstEvent event) {
        if (msrEnabled_) {
            processInputNotificationWorker(new Runnable() {
                public void run() {
                    getEventor().post(IDtvInputDevice.EVENT_ROUTED_EVENT, event);
                }
            });
            msrEvents_.post(IDtvInputDevice.INPUT_COMPLETE_EVENT, argMsrSwipe);
        }
    }

    /**
     * A null message is a no-op. Replies are only logged.
     */
    protected void send(Message m) throws RbaException {
        if (m == null) {
            return;
        }

        Message response = sendMessage(m, Message.class);

        if (response != null) {
            logger_.info("received: " + response);
        }
    }

    /**
     * Communicator failures are wrapped in RbaException. For a message that expects no reply, a
     * single ACK byte (0x06) gives null; any other bytes are logged and still translated. A reply
     * of the wrong type is logged with a stack trace and returns null rather than throwing.
     */
    protected <T extends Message> T sendMessage(Message m, Class<T> c) throws RbaException { // NOSONAR
        byte[] ba;

        try {
            ba = communicator_.send(m);
        } catch (Exception ex) {
            throw new RbaException(ex);
        }

        if (!m.isResponseExpected()) {
            if ((ba.length == 1) && (ba[0] == 0x06)) {
                return null;
            }

            logger_.warn("unexpected response " + ByteUtils.toString(ba));
        }

        Message response = _messageFactory.translateResponse(ba);

        if ((c.isInstance(response))) {
            return c.cast(response);
        } else {
            logger_.error("unexpected response " + response, new Throwable("STACK TRACE"));
        }

        return null;
    }

    /**
     * Sends the online message and then clears the line display. isOnline is set only after both
     * sends succeed. The reported version is stored in the device state when a reply arrived.
     */
    protected void sendOnline() {
        try {
            OnlineMessage onlineResponse = sendMessage(_messageFactory.online(), OnlineMessage.class);
            this.send(_messageFactory.resetClearLineItemDisplay());
            logger_.info("received: " + onlineResponse);
            isOnline = true;
            if (onlineResponse != null) {
                deviceState_.setVersion(onlineResponse.getVersion());
            }
        } catch (RbaException ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
        }
    }

    /**
     * Sends to application 1 in the private config class.
     */
    protected void setDeviceParameter(int argFileNbr, int argRecordNbr, String argData) throws RbaException {
        setDeviceParameter(1, argFileNbr, argRecordNbr, ConfigClass.Private, argData);
    }

    protected void writeState() {
        DeviceState.save(deviceState_);
    }

    /**
     * Answers immediately with the stored cashback as text, for example "10.00", or "0" when no
     * PIN entry has set it.
     */
    private Future<?> askCashbackAmountQuestion() {
        return executor_.submit(new Runnable() {
            public void run() {
                routeAnswer(Answer.makeCashbackAmount(getHardwareType(), selectedAmount_ == null ? "0" : selectedAmount_.toString()));
            }
        });
    }

    /**
     * Wrapped so that an exception escaping the poll is logged rather than left only inside the
     * Future.
     */
    private Future<?> askCreditDebit() {
        Runnable worker = new Runnable() {
            public void run() {
                try {
                    pollDebitCreditAnswer();
                } catch (Exception ex) {
                    logger_.error("CAUGHT EXCEPTION", ex);
                }
            }
        };

        return executor_.submit(worker);
    }

    private void cancelPinRetrieval() throws RbaException {
        sendMessage(_messageFactory.resetCancelPin(), Message.class);
    }

    /**
     * The property is optional. A failure falls back to ConfigurableParameterFactory, and either
     * factory receives the device config before use.
     */
    private IParameterFactory getParameterFactory() {
        if (parameterFactory_ == null) {
            try {
                String impl = getProperty(PROP_PARAMETER_FACTORY, (String) null, false);
                parameterFactory_ = (IParameterFactory) Class.forName(impl).newInstance();
            } catch (Throwable ex) {
                logger_.debug("CAUGHT EXCEPTION", ex);
                parameterFactory_ = new ConfigurableParameterFactory();
            }

            parameterFactory_.setConfig(getConfig());
        }

        return parameterFactory_;
    }

    /**
     * Defaults to a path relative to the working directory when the property is absent.
     */
    private File getStateFile() {
        return new File(getProperty(PROP_DEVICE_STATE_FILE, "tmp/device.ste", false));
    }

    /**
     * Sends the parameter only when the device state says it is needed, and records it only after
     * the send did not throw. A failed send is therefore retried on the next startup.
     */
    private void setDeviceParameter(int argApp, int argFileNbr, int argRecordNbr, ConfigClass argClass, String argData) throws RbaException {
        if (deviceState_.parameterNeeded(argApp, argFileNbr, argRecordNbr, argClass, argData)) {
            send(_messageFactory.setParameter(argApp, argFileNbr, argRecordNbr, argClass, argData));
            deviceState_.addLoadedParameter(argApp, argFileNbr, argRecordNbr, argClass, argData);
        }
    }
}

package dtv.hardware.vf.forms;

import dtv.hardware.AbstractDtvJposDevice;
import dtv.hardware.HardwareMgr;
import dtv.hardware.IDtvDevice;
import dtv.hardware.IDtvInputDevice;
import dtv.hardware.inputrules.EventDiscriminator;
import dtv.hardware.question.Answer;
import dtv.hardware.question.IAnswer;
import dtv.hardware.question.QuestionEnum;
import dtv.hardware.sigcap.state.DefaultLineItemRenderer;
import dtv.hardware.sigcap.state.DeviceTranState;
import dtv.hardware.sigcap.state.IItemStateChange;
import dtv.hardware.sigcap.state.ILabelStateChange;
import dtv.hardware.sigcap.state.ILineItemRenderer;
import dtv.hardware.sigcap.state.IStateChange;
import dtv.hardware.sigcap.state.SwipeState;
import dtv.hardware.sigcap.state.TransactionChange;
import dtv.hardware.statelevel.StateLevel;
import dtv.hardware.types.HardwareType;
import dtv.hardware.types.InputType;
import dtv.hardware.vf.VerifoneFrmAgentDevice;
import dtv.hardware.vf.statelevel.IVfStateLevelCallback;
import dtv.hardware.vf.statelevel.VfStateLevel;
import dtv.i18n.IFormattable;
import dtv.i18n.OutputContextType;
import dtv.pos.iframework.event.IXstEvent;
import dtv.ui.UIServices;
import dtv.util.ArrayUtils;
import dtv.util.ObjectUtils;
import dtv.util.TypeSafeMapKey;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import jpos.JposConst;
import jpos.JposException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Shows intermediate states of a transaction in process during line item adds and display checks.
 */
public class TransactionInfoForm
    extends AbstractDeviceForm
{
    private static final Logger logger_ = LogManager.getLogger(TransactionInfoForm.class);

    /** The question to display when prompting for credit or debit */
    private final IFormattable creditOrDebitMessage_;
    /** The text to put in the button if the customer chooses credit. */
    private final IFormattable creditLabelText_;
    /** The text to put in the button if the customer chooses debit. */
    private final IFormattable debitLabelText_;
    /** The swipe your card prompt. */
    private final IFormattable swipeYourCardMessage_;
    /** The text to show if the customer swipes the card incorrectly. */
    private final IFormattable badSwipeMessage_;
    /** The text to put in the text area while processing credit, debit, or rewards payment. */
    private final IFormattable processingMessage_;
    /** The thanks message to show when finished. */
    private final IFormattable thanksMessage_;
    /** The subtotal label text. */
    private final IFormattable subtotalText_;
    /** The tax label text. */
    private final IFormattable taxText_;
    /** The total label text. */
    private final IFormattable totalText_;

    /** The label used to put up temporary messages and replaces the description area during processing. */
    private final LabelControl lblMessage_;
    /** The listbox of line items. */
    private final ListboxControl lstItems_;
    /** The label control which is maintained with the subtotal label text. */
    private final LabelControl lblSubtotalLabel_;
    /** The label control which is maintained with the tax label text. */
    private final LabelControl lblTaxLabel_;
    /** The label control which is maintained with the total label text. */
    private final LabelControl lblTotalLabel_;
    /** The label which is maintained with the subtotal amount. */
    private final LabelControl lblSubtotalAmount_;
    /** The label which is maintained with the tax amount. */
    private final LabelControl lblTaxAmount_;
    /** The label which is maintained with the total amount. */
    private final LabelControl lblTotalAmount_;
    /** The swipe your card animation. */
    private final AnimationControl aniSwipe_;
    /** The question to show when credit or debit must be selected by the customer. */
    private final LabelControl lblQuestion_;
    /** The button to use for CREDIT questions. */
    private final ButtonControl creditButton_;
    /** The button to use for DEBIT questions. */
    private final ButtonControl debitButton_;
    /** The LED that segment displays show up in. */
    public final LedControl led_;

    private ILineItemRenderer lineRenderer_;
    IItemDebug debugWindow_;

    private DeviceTranState currentDeviceTranState_;

    /**
     * Both sets are created fresh on every call, so callers can change the set they receive.
     */
    static protected final Set<InputType> makeExpectedMsrEvents()
    {
        Set<InputType> s = new HashSet<InputType>();
        s.add(InputType.INPUT_VOUCHER);
        s.add(InputType.INPUT_CREDIT_CARD);
        return s;
    }

    /**
     * Validates the output of an XLRS command, throwing a useful exception if anything is wrong.
     *
     * @param argResponse the response to validate
     * @throws JposException if there is an error
     */
    static protected final void validateCount(String[] argResponse)
        throws JposException
    {
        // A valid response has "XLRS" in element 0 and the restored line count in element 1. A
        // count of "0" counts as a failure, as does a count that is not a number. A response
        // shorter than two elements makes the array access fail with an index exception, not a
        // JposException.
        if (argResponse == null)
        {
            throw new JposException(JposConst.JPOS_E_FAILURE, "no response");
        }
        if (!"XLRS".equals(argResponse[0]))
        {
            VerifoneFrmAgentDevice.logResponse(argResponse);
            throw new JposException(JposConst.JPOS_E_FAILURE,
                "bad response; command='XLRS', response command='" +
                argResponse[0] + "'");
        }

        if ("0".equals(argResponse[1]))
        {
            VerifoneFrmAgentDevice.logResponse(argResponse);
            throw new JposException(JposConst.JPOS_E_FAILURE,
                "nothing restored");
        }

        // The count is parsed only to confirm it is numeric and to log it. A value such as "abc"
        // is converted to a JposException here.
        try
        {
            int count = Integer.parseInt(argResponse[1]);
            logger_.info(count + " items restored");
        }
        catch (Throwable ex)
        {
            throw AbstractDtvJposDevice.toJposException(ex);
        }
    }

    /** The list of MSR events that we are willing to handle. */
    private final Set<InputType> expectedMsrEvents_ = makeExpectedMsrEvents();

    /**
     * Constructor.
     */
    public TransactionInfoForm()
    {
        super("TRANINFO");

        // This default renderer is replaced in initialize by the one the callback supplies. Only
        // refreshPreviousState's replay uses it.
        lineRenderer_ = new DefaultLineItemRenderer(0);

        // The form starts with an empty transaction state. The first display change is therefore
        // diffed against nothing and adds every line as new.
        currentDeviceTranState_ = new DeviceTranState(new DefaultLineItemRenderer(0), null);
        lblMessage_ = new LabelControl(this, 1, false, " ");
        lstItems_ = new ListboxControl(this, 2, true, 3, 4, 5);
        lblSubtotalLabel_ = new LabelControl(this, 3, true, "Subtotal");
        lblTaxLabel_ = new LabelControl(this, 4, true, "Tax");
        lblTotalLabel_ = new LabelControl(this, 5, true, "Total");
        lblSubtotalAmount_ = new LabelControl(this, 6, true, "0.00");
        lblTaxAmount_ = new LabelControl(this, 7, true, "0.00");
        lblTotalAmount_ = new LabelControl(this, 8, true, "0.00");
        aniSwipe_ = new AnimationControl(this, 9, false);
        lblQuestion_ = new LabelControl(this, 11, false);
        creditButton_ = new ButtonControl(this, 12, false, "Credit", 1);
        debitButton_ = new ButtonControl(this, 13, false, "Debit", 2);
        led_ = new LedControl(this);

        creditOrDebitMessage_ = makeTranslatable("_creditOrDebitMessage");
        creditLabelText_ = makeTranslatable("_creditLabelText");
        debitLabelText_ = makeTranslatable("_debitLabelText");
        swipeYourCardMessage_ = makeTranslatable("_swipeYourCardMessage");
        badSwipeMessage_ = makeTranslatable("_badCardSwipeMessage");
        processingMessage_ = makeTranslatable("_processingMessage");
        thanksMessage_ = makeTranslatable("_thanksMessage");
        subtotalText_ = makeTranslatable("_subtotalText");
        taxText_ = makeTranslatable("_taxText");
        totalText_ = makeTranslatable("_totalText");
    }

    @Override
    public boolean answerOccurred(String[] argResponseParts)
    {
        if (logger_.isInfoEnabled())
        {
            logger_.info("ANSWERED-->" + ArrayUtils.toString(argResponseParts));
        }

        if (argResponseParts == null)
        {
            logger_.warn("null response parts!?!?!");
            return false;
        }

        // Only XEVT event messages of 4 or 5 parts are considered. Element 2 must hold the numeric
        // id of the control that raised the event.
        if ((argResponseParts.length != 5) && (argResponseParts.length != 4))
        {
            return false;
        }

        if (!"XEVT".equals(argResponseParts[0]))
        {
            return false;
        }

        int controlId;

        try
        {
            controlId = Integer.parseInt(argResponseParts[2]);
        }
        catch (Exception ex)
        {
            logger_.debug("CAUGHT EXCEPTION", ex);
            return false;
        }

        IAnswer answer;

        // Only the two question buttons produce an answer. An event from any other control returns
        // false so that other handlers can take it.
        if (controlId == creditButton_.getControlId())
        {
            answer = Answer.makeCredit(getCallback().getHardwareType());
        }
        else if (controlId == debitButton_.getControlId())
        {
            answer = Answer.makeDebit(getCallback().getHardwareType());
        }
        else
        {
            answer = null;
        }

        if (answer != null)
        {
            // The form update and the event posting run on a worker instead of the caller's
            // thread. The question is cleared before the answer event is posted. Any handler
            // reacting to the answer therefore sees the form as no longer handling a question.
            super.getCallback().queueWorker(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        beginBatch();
                        showProcessing();
                        refreshForm();
                        commitBatch();
                    }
                    catch (JposException ex)
                    {
                        getCallback().logJposException(ex);
                    }

                    setHandlingQuestion(null);

                    IXstEvent event = EventDiscriminator.getInstance().translateEvent(answer);
                    getCallback().getEventor().post(IDtvInputDevice.EVENT_ROUTED_EVENT, event);
                }
            });

            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public void askQuestion(QuestionEnum argQuestion, Map<TypeSafeMapKey<?>, ?> argParameters)
    {
        if (QuestionEnum.DEBIT_OR_CREDIT.equals(argQuestion))
        {
            try
            {
                beginBatch();
                lblMessage_.setVisible(false);
                aniSwipe_.setVisible(false);
                led_.setVisible(false);

                lblQuestion_.setCaption(creditOrDebitMessage_);
                creditButton_.setCaption(creditLabelText_);
                debitButton_.setCaption(debitLabelText_);

                lblQuestion_.setVisible(true);
                creditButton_.setVisible(true);
                debitButton_.setVisible(true);

                refreshForm();
                commitBatch();

                // The question is marked as handled only after the batch commits. If drawing
                // fails, the form does not claim to be waiting for an answer.
                setHandlingQuestion(argQuestion);
            }
            catch (JposException ex)
            {
                getCallback().logJposException(ex);
            }
        }
    }

    @Override
    public void cancelQuestion()
    {
        try
        {
            // The question is cleared before redrawing, so a failure while drawing still leaves
            // the form out of question mode.
            setHandlingQuestion(null);
            beginBatch();
            updateSwipeCardPrompt(currentDeviceTranState_);
            refreshForm();
            commitBatch();
        }
        catch (JposException ex)
        {
            getCallback().logJposException(ex);
        }
    }

    @Override
    public boolean canHandle(QuestionEnum argQuestion)
    {
        if (QuestionEnum.DEBIT_OR_CREDIT.equals(argQuestion))
        {
            return true;
        }
        else
        {
            return super.canHandle(argQuestion);
        }
    }

    @Override
    public void exiting(IVfStateLevelCallback argCallback, StateLevel argNext)
    {
        getDebugWindow(argCallback).visible(false);
    }

    @Override
    public void handleDisplayStateChange(DeviceTranState argState)
    {
        // The changes are computed against the state shown last. currentDeviceTranState_ is
        // replaced only after they apply without error. If handleChanges throws, the old state is
        // kept and the next diff is taken from it again.
        IStateChange[] changes = argState.getChanges(currentDeviceTranState_);
        try
        {
            handleChanges(argState, changes, false);
            currentDeviceTranState_ = argState;
            // A null question never matches DEBIT_OR_CREDIT, so this call does nothing.
            askQuestion(null, null);
        }
        catch (JposException ex)
        {
            getCallback().logJposException(ex);
        }
    }

    @Override
    public void handleTenderLineCanceled()
    {
        try
        {
            beginBatch();
            showSwipeCard();
            refreshForm();
            commitBatch();
        }
        catch (JposException ex)
        {
            getCallback().logJposException(ex);
        }
    }

    /**
     * Hides all the elements on the form.
     *
     * @return true if anything changed
     * @throws JposException if there is an error
     */
    public boolean hideMessage()
        throws JposException
    {
        boolean changed = false;
        changed |= lblQuestion_.setCaptionAndVisibility("");
        changed |= creditButton_.setVisible(false);
        changed |= debitButton_.setVisible(false);
        changed |= clearMessage();
        changed |= aniSwipe_.setVisible(false);
        // The LED's visibility change is not added to the result. Hiding only the LED still
        // reports that nothing changed.
        led_.setVisible(false);

        return changed;
    }

    @Override
    public void initialize(IVfStateLevelCallback argCallback)
    {
        setLineItemRenderer(argCallback.getLineItemRenderer());
    }

    @Override
    public void msrSwipeOccurred(IXstEvent argEvent)
    {
        logger_.warn("event:" + argEvent);

        // Card swipes are ignored while the credit/debit question is showing, so that a swipe
        // cannot replace the buttons with the processing message.
        if (isHandlingQuestion())
        {
            return;
        }

        try
        {
            beginBatch();

            // Voucher and credit card inputs show the processing message. Any other input type
            // shows the bad swipe message, but only when it comes from a customer-controlled
            // device. Input from anything else changes nothing, though the batch is still
            // committed.
            if (expectedMsrEvents_.contains(argEvent.getType()))
            {
                showProcessing();
                refreshForm();
            }
            else if (isCustomerControlledDevice(argEvent.getSource()))
            {
                // The bad swipe message is not followed by refreshForm here. Unlike the processing
                // branch, it only reaches the screen with the batch commit.
                showBadSwipe();
            }

            commitBatch();
        }
        catch (JposException ex)
        {
            getCallback().logJposException(ex);
        }
    }

    /**
     * Restores the previous state of the form. If using the Verifone caching (see
     * {@link dtv.hardware.vf.forms.ListboxControl#useDeviceLineCaching()}), this sends the XLRS command; otherwise the
     * current items are replayed onto the form locally.
     *
     * @throws JposException if there is an error
     */
    public void refreshPreviousState()
        throws JposException
    {
        // With device line caching, the terminal restores its own cached lines through XLRS. A
        // failed or empty restore is only logged, and the swipe prompt below is still updated.
        if (ListboxControl.useDeviceLineCaching())
        {
            IVfStateLevelCallback callback = getCallback();
            String[] parts = callback.sendCommand(this, "XLRS", callback.getTimeout());

            try
            {
                validateCount(parts);
            }
            catch (JposException ex)
            {
                callback.logJposException(ex);
            }
        }
        else
        {
            // Diffing the current state against an empty state with the same renderer turns every
            // existing line and label into a NEW change. This replays the whole transaction onto
            // the form. It runs inside the caller's batch, so alreadyInBatch is true.
            IStateChange[] changes = currentDeviceTranState_.getChanges(new DeviceTranState(lineRenderer_, null));
            handleChanges(currentDeviceTranState_, changes, true);
        }

        updateSwipeCardPrompt(currentDeviceTranState_);

        // The swipe animation is restarted only if the prompt update just made it visible.
        if (aniSwipe_.isVisible())
        {
            aniSwipe_.setRunning(true);
        }
    }

    /**
     * Sets the line item renderer.
     *
     * @param argLineItemRenderer the new line item renderer
     */
    public void setLineItemRenderer(ILineItemRenderer argLineItemRenderer)
    {
        lineRenderer_ = argLineItemRenderer;
    }

    @Override
    protected void afterInitForm(final StateLevel argPreviousState)
        throws JposException
    {
        // When returning from PIN or signature capture, the form is redrawn before the captions
        // are reset. This restores what was on screen before that capture.
        if ((argPreviousState == VfStateLevel.CAPTURING_PIN) || (argPreviousState == VfStateLevel.CAPTURING_SIGNATURE))
        {
            refreshForm();
        }

        lblSubtotalLabel_.setCaption(subtotalText_);
        lblTaxLabel_.setCaption(taxText_);
        lblTotalLabel_.setCaption(totalText_);

        getDebugWindow(getCallback()).visible(true);

    }

    @Override
    protected void afterProcessFormModifier(StateLevel argPreviousState)
        throws JposException
    {
        updateSwipeCardPrompt(currentDeviceTranState_);
    }

    protected boolean clearMessage()
        throws JposException
    {
        boolean changed = false;
        getDebugWindow(getCallback()).setMessage(IFormattable.EMPTY);
        changed |= lblMessage_.setCaptionAndVisibility("");
        return changed;
    }

    final protected IItemDebug getDebugWindow(IVfStateLevelCallback argCallback)
    {
        // The debug window is created once, on first use. It is a real window only if the system
        // property "<class name>.DEBUG" is true or the "dtvDebugItems" property is set. Otherwise
        // a no-op window is used, so callers never have to check for null.
        if (debugWindow_ == null)
        {
            boolean dontDebug = !Boolean.getBoolean(getClass().getName() + ".DEBUG") &&
                !argCallback.getProp("dtvDebugItems", false, false).booleanValue();

            if (dontDebug)
            {
                debugWindow_ = new DoNothingItemDebug();
            }
            else
            {
                // The Swing frame is built through UIServices rather than on the calling thread.
                // The assignment to debugWindow_ is made inside that runnable.
                UIServices.invoke(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        debugWindow_ = new ItemDebugWindow();
                    }
                }, true, true);
            }
        }

        return debugWindow_;
    }

    /**
     * Handles the given set of changes for the supplied state.
     *
     * @param argState the state about to be adopted
     * @param changes  a set of changes to adopt to the VF form
     * @param alreadyInBatch true if we are already in a batch, false otherwise
     * @throws JposException if there is an error
     */
    protected void handleChanges(final DeviceTranState argState, final IStateChange[] changes,
                                 final boolean alreadyInBatch)
        throws JposException
    {
        logChanges(changes);

        // When alreadyInBatch is true, the caller owns the batch and must begin and commit it.
        // This method then neither opens nor commits one.
        if (!alreadyInBatch)
        {
            beginBatch();
        }

        LinkedList<ILabelStateChange> labels = new LinkedList<ILabelStateChange>();
        LinkedList<IItemStateChange> removes = new LinkedList<IItemStateChange>();
        LinkedList<IItemStateChange> adds = new LinkedList<IItemStateChange>();

        boolean updateSwipeMessage = false;
        boolean changed = false;

        for (IStateChange change : changes)
        {
            if (change instanceof ILabelStateChange)
            {
                // This is not the ideal place to carry this logic out, but it is
                // still the lesser of the evils.

                String labelId = ((ILabelStateChange) change).getLabelId();

                // A "swipeState" label is never sent to a label control. It only triggers a
                // recalculation of the swipe prompt from argState once all item and label changes
                // are applied.
                if ("swipeState".equals(labelId))
                {
                    updateSwipeMessage = true;
                }
                else
                {
                    labels.add((ILabelStateChange) change);
                }
            }
            else if (change instanceof IItemStateChange)
            {
                IItemStateChange ic = (IItemStateChange) change;

                switch (ic.getChangeType())
                {
                    case NEW :
                        adds.addLast(ic);
                        break;

                    case DELETED :
                        // Deletions are pushed to the front, so removals run in reverse order of
                        // arrival. Later entries are removed first, which keeps earlier list
                        // positions valid while the removals are applied.
                        removes.addFirst(ic);
                        break;

                    // A modification is applied as a removal of the old line followed by an add of
                    // the new one. The removal always runs before the add because all removes are
                    // processed first.
                    case MODIFIED :
                        adds.addLast(ic);
                        removes.addFirst(ic);
                        break;

                    default :
                        break;
                }
            }
            else if (change instanceof TransactionChange)
            {
                updateSwipeMessage = true;
            }
            else
            {
                logger_.warn("unknown change type " + ObjectUtils.getClassNameFromObject(change));
            }
        }

        // All removals must run before any adds. Otherwise a MODIFIED line would be added and then
        // its new copy removed, or a new line would shift the positions that pending removals
        // refer to.
        for (IItemStateChange item : removes)
        {
            lstItems_.handleRemoveItem(item);
            changed = true;
        }

        for (IItemStateChange item : adds)
        {
            lstItems_.handleAddItem(item);
            changed = true;
        }

        for (ILabelStateChange lbl : labels)
        {
            changed |= handleLabelStateChange(lbl);
        }

        // The prompt is recomputed from the incoming state, not from currentDeviceTranState_.
        // Callers assign the current state only after this method returns.
        if (updateSwipeMessage)
        {
            changed |= updateSwipeCardPrompt(argState);
        }

        if (changed)
        {
            showChanges();
        }

        if (!alreadyInBatch)
        {
            commitBatch();
        }
    }

    /**
     * Handles the change in state to a label.
     *
     * @param argChange the label change to handle
     * @return true if anything was changed, false otherwise
     * @throws JposException if there is an error
     */
    protected boolean handleLabelStateChange(ILabelStateChange argChange)
        throws JposException
    {
        String labelId = argChange.getLabelId();
        LabelControl label;

        if ("subtotal".equals(labelId))
        {
            label = lblSubtotalAmount_;
        }
        else if ("tax".equals(labelId))
        {
            label = lblTaxAmount_;
        }
        else if ("total".equals(labelId))
        {
            label = lblTotalAmount_;
        }
        else
        {
            logger_.info("unknown labelId " + labelId);
            return false;
        }

        String newText = argChange.getNewText();
        return label.setCaption(newText);
    }

    /**
     * Determines whether the given source is a customer controlled device.
     *
     * @param argSource the source of an event to check
     * @return true if the given source is customer controlled, false otherwise
     */
    protected boolean isCustomerControlledDevice(Object argSource)
    {
        if (!(argSource instanceof IDtvDevice))
        {
            return false;
        }

        HardwareType<?> type = ((IDtvDevice) argSource).getType();
        return HardwareMgr.getCurrentHardwareMgr().isCustomerControlledDevice(type);
    }

    /**
     * Logs the set of changes in a readable format.
     *
     * @param argChanges the set of changes to log
     */
    protected void logChanges(final IStateChange[] argChanges)
    {
        if (logger_.isDebugEnabled())
        {
            StringBuilder sb = new StringBuilder();

            sb.append("CHANGES:\n\t");

            for (IStateChange change : argChanges)
            {
                sb.append(change);
                sb.append("\n\t");
            }

            logger_.debug(sb);
        }
    }

    @Override
    protected void refreshForm()
        throws JposException
    {
        // The debug window shows the last state adopted, which is currentDeviceTranState_. During
        // handleChanges this is still the previous state.
        getDebugWindow(getCallback()).setText(String.valueOf(currentDeviceTranState_));
        super.refreshForm();
    }

    /**
     * Sets the given message in a temporary display area.
     *
     * @param msg a formattable to set the message from
     * @return true if the text was set successfully.
     * @throws JposException if there is an error
     */
    protected boolean setMessage(IFormattable msg)
        throws JposException
    {
        boolean changed = false;
        getDebugWindow(getCallback()).setMessage(msg);
        changed = lblMessage_.setCaption(msg);
        changed |= lblMessage_.setVisible(true);
        return changed;
    }

    /**
     * Shows the "bad swipe try again" message
     *
     * @return true if any state changed
     * @throws JposException if there is an error
     */
    protected boolean showBadSwipe()
        throws JposException
    {
        boolean changed = false;

        changed = lblQuestion_.setVisible(false);
        changed |= creditButton_.setVisible(false);
        changed |= debitButton_.setVisible(false);
        changed |= setMessage(badSwipeMessage_);
        changed |= aniSwipe_.setVisible(true);
        led_.setVisible(true);

        return changed;
    }

    protected void showChanges()
    {
        try
        {
            refreshForm();
        }
        catch (JposException ex)
        {
            getCallback().logJposException(ex);
        }
    }

    /**
     * Shows the processing message.
     *
     * @return true if anything changed
     * @throws JposException if there is an error
     */
    protected boolean showProcessing()
        throws JposException
    {
        boolean changed = false;
        changed |= lblQuestion_.setVisible(false);
        changed |= creditButton_.setVisible(false);
        // The button states are reset so that the next question does not start with a leftover
        // pressed or selected state from the previous answer.
        creditButton_.resetState();
        changed |= debitButton_.setVisible(false);
        debitButton_.resetState();
        changed |= setMessage(processingMessage_);
        changed |= aniSwipe_.setVisible(false);
        led_.setVisible(false);

        return changed;
    }

    /**
     * Shows the "Swipe Your Card" message.
     *
     * @return true if any state changed
     * @throws JposException if there is an error
     */
    protected boolean showSwipeCard()
        throws JposException
    {
        boolean changed = false;

        changed = lblQuestion_.setVisible(false);
        changed |= creditButton_.setVisible(false);
        changed |= debitButton_.setVisible(false);
        changed |= setMessage(swipeYourCardMessage_);

        // A failure to show the swipe animation is logged and not rethrown. The message and LED
        // still appear.
        try
        {
            changed |= aniSwipe_.setVisible(true);
        }
        catch (Exception ex)
        {
            logger_.error("CAUGHT EXCEPTION", ex);
        }

        led_.setVisible(true);
        return changed;
    }

    /**
     * Shows the "Thank You" message.
     *
     * @return true if any state changed
     * @throws JposException if there is an error
     */
    protected boolean showThanks()
        throws JposException
    {
        boolean changed = false;

        changed |= lblQuestion_.setVisible(false);
        changed |= creditButton_.setVisible(false);
        changed |= debitButton_.setVisible(false);
        changed |= setMessage(thanksMessage_);
        changed |= aniSwipe_.setVisible(false);
        led_.setVisible(false);

        return changed;
    }

    /**
     * Sets the "Swipe Your Card" message based on the current swipe state.
     *
     * @param argDeviceTranState the current device tran state
     * @return true if any state changed
     * @throws JposException if there is an error
     */
    protected boolean updateSwipeCardPrompt(final DeviceTranState argDeviceTranState)
        throws JposException
    {
        final SwipeState swipeState = argDeviceTranState.getSwipeState();

        if (swipeState == SwipeState.THANKS)
        {
            return showThanks();
        }

        if (swipeState == SwipeState.NO_ITEMS)
        {
            return hideMessage();
        }

        return showSwipeCard();
    }

    protected class ItemDebugWindow
        extends JFrame
        implements IItemDebug
    {
        private static final long serialVersionUID = 1L;

        final JTextComponent text_;
        final JLabel msg_;

        ItemDebugWindow()
        {
            setTitle("Item Debug Window");
            setSize(400, 300);

            JPanel jContentPane = new JPanel(new BorderLayout());

            setContentPane(jContentPane);

            text_ = new JTextArea();
            text_.setFont(Font.decode("Monospaced-PLAIN-11"));
            text_.setEditable(false);
            jContentPane.add(new JScrollPane(text_), BorderLayout.CENTER);

            msg_ = new JLabel();
            jContentPane.add(msg_, BorderLayout.SOUTH);
        }

        @Override
        public void setMessage(final IFormattable msg)
        {
            UIServices.invoke(new Runnable()
            {
                @Override
                public void run()
                {
                    // IFormattable.EMPTY is passed here when a message is cleared. Both updates
                    // run through UIServices and do not touch the frame's components from the
                    // calling thread.
                    msg_.setText(msg.toString(OutputContextType.DEFAULT));
                }
            });
        }

        @Override
        public void setText(final String text)
        {
            UIServices.invoke(new Runnable()
            {
                @Override
                public void run()
                {
                    text_.setText(text);
                }
            });
        }

        @Override
        public void visible(boolean b)
        {
            if (b)
            {
                setVisible(true);
                validate();
            }
            else
            {
                setVisible(false);
            }
        }
    }

    /**
     * Used when item debugging is off, so that every debug call is a silent no-op.
     */
    static class DoNothingItemDebug
        implements IItemDebug
    {
        @Override
        public void setMessage(IFormattable msg)
        {}

        @Override
        public void setText(String text)
        {}

        @Override
        public void visible(boolean visible)
        {}
    }

    protected static interface IItemDebug
    {
        public void setMessage(IFormattable msg);

        public void setText(String text);

        public void visible(boolean visible);
    }
}

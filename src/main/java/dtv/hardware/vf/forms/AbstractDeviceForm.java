/*
 * Base for terminal forms. It owns the list of controls that register with it, shares its callback
 * with them, and tracks whether a question is in progress. show() is fixed as a sequence: reset
 * the controls, initialise the form inside a command batch, run the subclass hooks and the
 * caller's modifier, redraw, then commit the batch. Subclasses customise the display by overriding
 * those hooks, not show() itself. The other interface methods log or do nothing by default.
 */
package dtv.hardware.vf.forms;

import dtv.hardware.HardwareI18nHelper;
import dtv.hardware.question.QuestionEnum;
import dtv.hardware.sigcap.state.DeviceTranState;
import dtv.hardware.statelevel.StateLevel;
import dtv.hardware.vf.statelevel.IVfStateLevelCallback;
import dtv.i18n.FormattableFactory;
import dtv.i18n.IFormattable;
import dtv.pos.iframework.event.IXstEvent;
import dtv.util.ArrayUtils;
import dtv.util.TypeSafeMapKey;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jpos.JposException;

import org.apache.log4j.Logger;

//// class body
public abstract class AbstractDeviceForm
implements IDeviceForm {

    ////////////////////////////////////////////////////////////////////////////
    private static final Logger logger_ = Logger.getLogger(AbstractDeviceForm.class);

    /**
     * Shared factory for subclasses that build formattable text.
     */
    protected static final FormattableFactory FF = FormattableFactory.getInstance();

    protected static IFormattable makeTranslatable(String argTranslationKey) {
        return HardwareI18nHelper.getInstance().makeTranslatable(argTranslationKey);
    }


    ////////////////////////////////////////////////////////////////////////////
    private final String formId_;

    /**
     * Filled by control constructors during subclass field initialisation; order of insertion is
     * the order in which controls are reset and given the callback.
     */
    private final List<IDeviceFormControl> controls_ = new LinkedList<IDeviceFormControl>();

    private IVfStateLevelCallback callback_;

    /**
     * Non-null while a question is in progress; cancelQuestion clears it.
     */
    private QuestionEnum question_;


    ////////////////////////////////////////////////////////////////////////////
    protected AbstractDeviceForm(String argFormId) {
        formId_ = argFormId;
    }


    ////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean answerOccurred(String[] argResponseParts) {
        logger_.error(getFormId() + " received unexpected answer: "
                + ArrayUtils.toString(argResponseParts));
        // Returns true after logging, even though no subclass handled the answer.
        return true;
    }

    @Override
    public void askQuestion(QuestionEnum argQuestion, Map<TypeSafeMapKey<?>, ?> argParameters) {
        // NOP
    }

    @Override
    public void cancelQuestion() {
        setHandlingQuestion(null);
    }

    @Override
    public boolean canHandle(QuestionEnum argQuestion) {
        return false;
    }

    @Override
    public void exiting(IVfStateLevelCallback argCallback, StateLevel argNext) {
        // NOP
    }

    public final IVfStateLevelCallback getCallback() {
        return callback_;
    }

    @Override
    public final String getFormId() {
        return formId_;
    }

    @Override
    public void handleDisplayStateChange(DeviceTranState argState) {
        logger_.warn(getFormId() + " unable to handle state change");
    }

    @Override
    public void handleTenderLineCanceled() {
        logger_.debug("don't care about tendering");
    }

    @Override
    public void initialize(IVfStateLevelCallback argCallback) {
        // NOP
    }

    @Override
    public boolean isHandlingQuestion() {
        return question_ != null;
    }

    @Override
    public void msrSwipeOccurred(IXstEvent argEvent) {
        logger_.debug("don't care about MSR swipes");
    }

    @Override
    public void setCallback(IVfStateLevelCallback argCallback) {
        // Every control registered so far receives the same callback; controls created after this
        // call are not updated.
        callback_ = argCallback;
        for (IDeviceFormControl c : controls_) {
            c.setCallback(argCallback);
        }
    }

    @Override
    public final void show(Runnable argFormModifier, StateLevel argPreviousState) {
        try {
            // The order matters: beginBatch is called in initForm and commitBatch in
            // afterShowForm, so every command in between falls inside one batch. A JposException
            // from any step stops the rest, including the commit, and is only logged.
            resetControls(argPreviousState);
            initForm(argPreviousState);
            afterInitForm(argPreviousState);
            processFormModifier(argFormModifier);
            afterProcessFormModifier(argPreviousState);
            refreshForm();
            afterShowForm(argPreviousState);
        } catch (JposException ex) {
            getCallback().logJposException(ex);
        }
    }


    ////////////////////////////////////////////////////////////////////////////
    protected void addControl(IDeviceFormControl argControl) {
        controls_.add(argControl);
    }

    protected void afterInitForm(StateLevel argPreviousState)
    throws JposException {
       // NOP
    }

    protected void afterProcessFormModifier(StateLevel argPreviousState)
    throws JposException {
        // NOP
    }

    protected void afterShowForm(StateLevel argPreviousState)
    throws JposException {
        // Subclasses that override this must still commit, or the batch opened in initForm is
        // never closed.
        commitBatch();
    }

    protected void beginBatch() {
        getCallback().beginBatch();
    }

    protected void commitBatch()
    throws JposException {
        // "Q12" with the form id is sent and validated before the batch is committed.
        getCallback().sendCommandAndValidate(this,
                new String[] { "Q12", getFormId() },
                callback_.getTimeout());

        getCallback().commitBatch();
    }

    protected void initForm(StateLevel argPreviousState)
    throws JposException {
        // Initialise Form
        beginBatch();

        IVfStateLevelCallback callback = getCallback();
        callback.sendCommandAndValidate(this,
                new String[] { "XIFM", getFormId() },
                callback.getTimeout());
    }

    protected final void msrSwipeOccurred() {
        // NOP
    }

    protected void processFormModifier(Runnable argFormModifier)
    throws JposException {
        if (argFormModifier != null) {
            // A null modifier is skipped, so show() can be called without per-call changes.
            argFormModifier.run();
        }
    }

    protected void refreshForm()
    throws JposException{
        IVfStateLevelCallback callback = getCallback();
        // XSFM carries no arguments and is sent after all hooks and the modifier have changed
        // controls.
        callback.sendCommandAndValidate(this,
                new String[] { "XSFM" },
                callback.getTimeout());
    }

    protected void resetControls(StateLevel argPreviousState) {
        for (IDeviceFormControl control : controls_) {
            // Restores each control's initial visibility and cached caption before the form is
            // drawn again.
            control.init();
        }
    }

    protected String[] sendCommand(String argCommand, int argResponseTimeOut) {
        // Unlike the validated commands, this returns the raw response parts to the caller.
        return getCallback().sendCommand(this, argCommand, argResponseTimeOut);
    }

    protected void setHandlingQuestion(QuestionEnum argValue) {
        question_ = argValue;
    }

}

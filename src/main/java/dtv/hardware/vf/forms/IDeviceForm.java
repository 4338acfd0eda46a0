package dtv.hardware.vf.forms;

import dtv.hardware.question.QuestionEnum;
import dtv.hardware.sigcap.state.DeviceTranState;
import dtv.hardware.statelevel.StateLevel;
import dtv.hardware.vf.statelevel.IVfStateLevelCallback;
import dtv.pos.iframework.event.IXstEvent;
import dtv.util.TypeSafeMapKey;

import java.util.Map;

import jpos.JposException;

//// interface
public interface IDeviceForm {

    /**
     * Returns whether the response was handled.
     */
    boolean answerOccurred(String[] argResponseParts);

    void askQuestion(QuestionEnum argQuestion, Map<TypeSafeMapKey<?>, ?> argParameters);

    void cancelQuestion();

    /**
     * Returns whether this form can ask the given question.
     */
    boolean canHandle(QuestionEnum argQuestion);

    /**
     * Allow derivations to do necessary cleanup when exiting this form.
     *
     * @param argNext the StateLevel indicating the next element in the transition
     */
    void exiting(IVfStateLevelCallback argCallback, StateLevel argNext);

    /**
     * Form identifier used by the XIFM and Q12 commands.
     */
    String getFormId();

    /**
     * Allow derivations to respond to any expected display state changes.
     * @param argState
     */
    void handleDisplayStateChange(DeviceTranState argState);

    void handleTenderLineCanceled();

    /**
     * Called with the callback before the form is used.
     */
    void initialize(IVfStateLevelCallback argCallback);

    /**
     * True while a question is pending.
     */
    boolean isHandlingQuestion();

    void msrSwipeOccurred(IXstEvent argEvent);

    /**
     * Must be set before show or any control command.
     */
    void setCallback(IVfStateLevelCallback argCallback);

    /**
     * Generically show a form and perform any necessary UI-specific tasks afterwards.
     *
     * @param argFormModifier a Runnable that will perform specific actions when called
     * @param argPreviousState the previous state level we have just transitioned from
     *
     * @throws JposException thrown in instances where a JavaPOS error might occur
     */
    void show(Runnable argFormModifier, StateLevel argPreviousState)
    throws JposException;

}

package dtv.hardware.question;

import dtv.hardware.IDtvDevice;
import dtv.util.TypeSafeMapKey;

import java.util.Map;

/**
 * Interface for Devices that do 'question' events [something to ask something and 
 * get an answer from the  user].
 * 
 */
public interface IDtvQuestionDevice extends IDtvDevice {

    /** The event name group for Question Device events */
    String QUESTION_EVENTS = "dtv.hardware.input.Question";

    /**
     * Asks the provided question of the user
     * 
     * @param argQuestion question to ask
     * @param argParameters parameters to ask the question with
     */
    void askQuestion(QuestionEnum argQuestion, Map<TypeSafeMapKey<?>, ?> argParameters);

    /**
     * Cancels the asked question
     */
    void cancelQuestion();

    /**
     * Returns if the question is handled by this device
     * 
     * @param argQuestion question to check
     * @return true if the question can be handled by this device
     */
    boolean canHandle(QuestionEnum argQuestion);

    /**
     * Returns if the device is handling a question that has been asked of the user.
     * 
     * @return true is the device is waiting on a question
     */
    boolean isHandlingQuestion();
}

package dtv.hardware.question;

import dtv.pos.iframework.hardware.IInput;

/**
 * An answer whose question says what the data means; cancelled and error are reported separately.
 */
public interface IAnswer extends IInput {

    /** Debit answer constant */
    public static final String ANSWER_DEBIT = "DEBIT";

    /** credit answer constant*/
    public static final String ANSWER_CREDIT = "CREDIT";

    /**
     * Returns the question this answer belongs to.
     * 
     * @return The question
     */
    public QuestionEnum getQuestion();
    
    /**
     * Returns if the question was cancelled by the user
     * 
     * @return true if the question was cancelled
     */
    public boolean isCancelled();
}

package dtv.hardware.question;

import dtv.pos.iframework.hardware.AbstractInput;
import dtv.pos.iframework.hardware.IHardwareType;
import dtv.util.crypto.EncString;

/**
 * Default implementation of the answer to a question to the infrastructure from the user
 * 
 */
public class Answer extends AbstractInput implements IAnswer {
    /**
     * Creates an canceled answer to the question
     * 
     * @param argSourceType source of the answer
     * @param argQuestion The question
     * 
     * @return IAnswer to the question
     */
    public static IAnswer makeCancel(IHardwareType argSourceType,
            QuestionEnum argQuestion) {

        // Cancel answers carry an empty string as data and are not errors; cancel and error are
        // kept as separate flags.
        return new Answer(argSourceType, argQuestion, "", true, false);
    }

    /**
     * creates an answer to the question for Cashback amount
     * 
     * @param argAmount amount of cashback
     * 
     * @param argSourceType source of the answer
     * @return IAnswer with the cashback amount
     */
    public static IAnswer makeCashbackAmount(IHardwareType argSourceType,
            String argAmount) {
        // The amount is kept as the raw string given; no parsing or range check happens here, and
        // a null amount fails in the constructor.
        return new Answer(
                argSourceType,
                QuestionEnum.CASHBACK_AMOUNT,
                argAmount,
                false,
                false);
    }

    /**
     * creates a error answer for the question
     * 
     * @param argSourceType source of the answer
     * 
     * @param argQuestion The question
     * @return IAnswer with error condition
     */
    public static IAnswer makeError(IHardwareType argSourceType,
            QuestionEnum argQuestion) {
        // Error answers carry empty data and are not marked cancelled.
        return new Answer(argSourceType, argQuestion, "", false, true);
    }

    /**
     * creates an answer of Credit
     * 
     * @param argSourceType source of the answer
     * @return IAnswer of Credit
     */
    public static IAnswer makeCredit(IHardwareType argSourceType) {
        return Answer.makeDebitOrCredit(argSourceType, IAnswer.ANSWER_CREDIT);
    }

    /**
     * creates an answer of Debit
     * 
     * @param argSourceType source of the answer
     * @return IAnswer of Debit
     */
    public static IAnswer makeDebit(IHardwareType argSourceType) {
        return Answer.makeDebitOrCredit(argSourceType, IAnswer.ANSWER_DEBIT);
    }

    /**
     * creates a debit or credit answer
     * 
     * @param argSourceType source of the answer
     * 
     * @param argAnswer The answer
     * @return IAnswer to the debit or credit question
     */
    protected static IAnswer makeDebitOrCredit(IHardwareType argSourceType, String argAnswer) {
        // Debit and credit answers differ only by the data string, one of the IAnswer constants.
        return new Answer(
                argSourceType,
                QuestionEnum.DEBIT_OR_CREDIT,
                argAnswer,
                false,
                false);
    }

    private final QuestionEnum question_;
    private final boolean isCancelled_;

    /**
     * Creates an IAnswer
     * 
     * @param argSourceType source of the answer
     * 
     * @param argQuestion question
     * @param argData data
     * @param argIsCanceled is cancelled answer
     * @param argIsError is error answer
     */
    protected Answer(
            IHardwareType argSourceType,
            QuestionEnum argQuestion,
            String argData,
            boolean argIsCanceled,
            boolean argIsError) {
        // argData must not be null; its characters are wrapped in an EncString so the answer text
        // is held as sensitive data.
        super(EncString.valueOf(argData.toCharArray()), argSourceType, argIsError, null);
        this.question_ = argQuestion;
        this.isCancelled_ = argIsCanceled;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public QuestionEnum getQuestion() {
        return question_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isCancelled() {
        return isCancelled_;
    }

    /**
     * {@inheritDoc}
     * 
     * @see dtv.pos.iframework.hardware.AbstractInput#toString()
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Answer[question=");
        sb.append(question_);
        sb.append(",source=");
        sb.append(getSourceType());
        sb.append(",stringData=");
        // Data is written through getSensitiveData rather than printed directly, so log output
        // follows the EncString handling of sensitive text.
        sb.append(EncString.getSensitiveData(getData()));
        sb.append(",cancelled=");
        sb.append(isCancelled_);
        sb.append(",error=");
        sb.append(isError());
        sb.append("]");

        return sb.toString();
    }

}

package dtv.hardware.events;

import dtv.hardware.question.IAnswer;
import dtv.hardware.types.InputType;
import dtv.pos.iframework.hardware.IInput;

/**
 * The implementation of answer event.
 *
 */
public class AnswerEvent extends AbstractInputEvent<IAnswer>
        implements IAnswerEvent {

    /**
     * Creates an instance of AnswerEvent with the given {@link IAnswer}.
     *
     * @param argAnswer the {@link IAnswer}
     */
    public AnswerEvent(IAnswer argAnswer) {
        super(InputType.INPUT_ANSWER, argAnswer);
    }

    public AnswerEvent(IInput argAnswer) {
        // Casts at construction, so an input that is not an IAnswer fails here with
        // ClassCastException.
        super(InputType.INPUT_ANSWER, (IAnswer) argAnswer);
    }

    @Override
    public IAnswer getAnswer() {
        return getInputData();
    }

    @Override
    public boolean isCancelled() {
        // Requires a non-null answer.
        return getAnswer().isCancelled();
    }
}

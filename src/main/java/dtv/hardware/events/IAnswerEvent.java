package dtv.hardware.events;

import dtv.hardware.question.IAnswer;

/**
 * An extension of {@link IHardwareInputEvent} for answer events.
 *
 */
public interface IAnswerEvent
        extends IHardwareInputEvent<IAnswer> {

    /**
     * Gets the response to an {@link IQuestion}.
     *
     * @return The response to an {@link IQuestion}
     */
    public IAnswer getAnswer();

    /**
     * Returns whether this {@link IAnswer} was cancelled or not.
     *
     * @return whether this {@link IAnswer} was cancelled or not
     */
    public boolean isCancelled();
}

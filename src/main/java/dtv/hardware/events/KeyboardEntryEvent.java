package dtv.hardware.events;

import dtv.pos.framework.action.type.XstDataActionType;
import dtv.pos.iframework.hardware.IInput;

/**
 * Represents a keyboard entry.
 */
public class KeyboardEntryEvent extends AbstractInputEvent<IInput> {

    /**
     * Create a new event with the given {@link IInput}.
     *
     *
     * @param argData the {@link IInput} representing the data collected from a keyboard entry
     */
    public KeyboardEntryEvent(IInput argData) {
        // The event type comes from the data action types rather than from InputType.
        super(XstDataActionType.valueOf("OTHERS"), argData);
    }
}

/*
 * Raises a rain check identifier as an INPUT_RAINCHECK_ID event, either wrapping entered text
 * (plain or encrypted) in a KeyboardInput or taking an existing input as it is.
 */
package dtv.hardware.events;

import dtv.hardware.keyboard.KeyboardInput;
import dtv.hardware.types.InputType;
import dtv.pos.iframework.hardware.IInput;
import dtv.util.crypto.EncString;

public class RainCheckScanEvent extends AbstractInputEvent<IInput> {

    public RainCheckScanEvent(EncString argData) {
        super(InputType.INPUT_RAINCHECK_ID, new KeyboardInput(argData));
    }

    public RainCheckScanEvent(IInput argInput) {
        super(InputType.INPUT_RAINCHECK_ID, argInput);
    }

    @Deprecated
    public RainCheckScanEvent(String argData) {
        super(InputType.INPUT_RAINCHECK_ID, new KeyboardInput(argData));
    }

    @Deprecated
    public String getRainCheckId() {
        // Returns the base class string data of the input as the identifier.
        return getStringData();
    }

}

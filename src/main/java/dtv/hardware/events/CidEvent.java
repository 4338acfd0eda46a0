package dtv.hardware.events;

import dtv.hardware.types.InputType;
import dtv.pos.iframework.hardware.IInput;

/**
 * Event for secure card encode Card Input
 */
public class CidEvent extends AbstractInputEvent<IInput> {

    private final String cardType_;

    /**
     * Creates an instance of CidEvent
     *
     * @param argData an {@link IInput} with the input data
     * @param argType the card type to be encoded on the card
     */
    public CidEvent(IInput argData, String argType) {
        super(InputType.INPUT_CID, argData);
        cardType_ = argType;
    }

    /**
     * Gets the card type to be encoded on the card.
     *
     * @return the card type to be encoded on the card
     */
    public String getCardType() {
        return cardType_;
    }

    @Override
    protected boolean fullyMask() {
        // Always fully masked, so toString() shows only an obscured input and never the card data.
        return true;
    }

}

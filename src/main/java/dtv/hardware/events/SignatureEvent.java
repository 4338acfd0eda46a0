/*
 * Delivers a captured signature as an INPUT_SIGNATURE event; getSignature returns the typed input
 * data held by the base class.
 */
package dtv.hardware.events;

import dtv.hardware.sigcap.ISignature;
import dtv.hardware.types.InputType;

public class SignatureEvent extends AbstractInputEvent<ISignature> implements
        ISignatureEvent {

    public SignatureEvent(ISignature argSignature) {
        super(InputType.INPUT_SIGNATURE, argSignature);
    }

    /** {@inheritDoc} */
    @Override
    public ISignature getSignature() {
        return getInputData();
    }

}

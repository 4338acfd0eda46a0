package dtv.hardware.events;

import dtv.hardware.sigcap.ISignature;

/**
 * An event representing a captured signature.
 */
public interface ISignatureEvent
        extends IHardwareInputEvent<ISignature> {

    /**
     * Gets the signature that is represented with this event.
     *
     * @return signature that is represented with this event
     */
    public ISignature getSignature();
}

package dtv.hardware.ppad;

import dtv.util.crypto.EncString;

import jpos.PINPad;

/**
 * A {@link IJposPinEntryFactory} for the DUKPT PIN pad
 */
public class DukptJposPinEntryFactory
    extends DefaultJposPinEntryFactory {

    /**
     * Returns the super's result.
     */
    @Override
    protected EncString getAdditionalSecurityInformation(PINPad argPinPad) {
        // Behaves exactly like the inherited read of the device value.
        return (super.getAdditionalSecurityInformation(argPinPad));
    }

}

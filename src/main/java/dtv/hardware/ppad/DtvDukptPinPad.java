package dtv.hardware.ppad;

import dtv.hardware.types.HardwareType;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import jpos.JposException;
import jpos.PINPad;

/**
 * This class provides a DTV specific wrapper for the DUKPT DES PIN JPos device.
 */
public class DtvDukptPinPad
    extends AbstractDtvPinPad {

    /**
     * The form of the PIN currently being used.
     */
    private static final String PIN_FORMAT = "DUKPT";

    /**
     * Creates a DUKPT PIN pad.
     */
    public DtvDukptPinPad(HardwareType<?> argHardwareType) {
        super(argHardwareType);
    }

    /**
     * Prepares the PIN pad for input.
     */
    @Override
    public void startPinEntry(ICreditDebitTenderLineItem tenderLine)
        throws PinPadException {

        PINPad padControl = getJposControl();

        // On any failure the catch aborts the EFT and rethrows, so callers never see a
        // half-started entry.
        try {
            // end any in-progress transaction
            resetEFT();

            // supply transaction data to the pad
            padControl.setAccountNumber(tenderLine.getAccountNumber());
            // The tender amount is sent with four implied decimals, for example 19.99 as 199900.
            padControl.setAmount(getPinpadAmount(tenderLine.getAmount()));
            padControl.setTrack1Data(getBytes(tenderLine.getTrack1()));
            padControl.setTrack2Data(getBytes(tenderLine.getTrack2()));
            padControl.setTrack3Data(getBytes(tenderLine.getTrack3()));

            // see AbstractDtvPinPad regarding store properties
            setMinimumPINLength();
            // The limits and prompt must be set before beginEFTTransaction, because they are
            // applied to the device ahead of starting.
            setMaximumPINLength();
            setPrompt();
            padControl.beginEFTTransaction(PIN_FORMAT, getTransactionHost());

            // The EFT is marked only after begin succeeds, so resetEFT will not abort a
            // transaction that never started.
            markInEFT();
            padControl.setDataEventEnabled(true);
            padControl.enablePINEntry();
        } catch (Throwable t) {

            // clean up and report the exception
            endEFTTransaction(false);
            JposException ex = toJposException(t);
            getHardwareMgr().handleJposException(this, ex);

            // The original throwable is converted and rethrown after the hardware manager has
            // handled it.
            throw (PinPadException.toPinPadException(t));
        }
    }

    @Override
    protected IJposPinEntryFactory makeDefaultPinEntryFactory() {
        return new DukptJposPinEntryFactory();
    }
}

package dtv.hardware.ppad;

import dtv.hardware.IDtvInputDevice;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

/**
 * A service interface for DTV PIN Pad device operations.
 */
public interface IDtvPinPad
    extends IDtvInputDevice {

    /**
     * Subscribe to this string to listen to device events.
     */
    static final String PINPAD_EVENTS = "dtv.hardware.input.PinPad";

    /**
     * Aborts the PIN entry in progress.
     */
    public abstract void abortPinEntry();

    /**
     * Starts a PIN entry.
     *
     * @param ctdli a non-null tender
     * @throws PinPadException if the PIN entry could not be started
     */
    public abstract void startPinEntry(ICreditDebitTenderLineItem ctdli)
        throws PinPadException;
}

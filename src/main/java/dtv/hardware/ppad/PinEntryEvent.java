package dtv.hardware.ppad;

import dtv.hardware.events.AbstractInputEvent;
import dtv.hardware.types.DtvHardwareEventType;
import dtv.hardware.types.JposErrorType;
import dtv.pos.iframework.event.IXstEventType;
import dtv.util.crypto.EncString;

/**
 * Object representing a PIN entry event.
 * 
 */
public class PinEntryEvent extends AbstractInputEvent<PinEntry> {

    /**
     * @param argData PIN entry information in a PinEntry object
     * 
     * @return the determined event type based on whether the PIN entry is flagged as an error or not,
     * see {@link PinEntry}
     */
    protected static IXstEventType getEventType(PinEntry argData) {
        // Any entry flagged as an error is reported as a cancellation, so device errors and user
        // cancels reach listeners under the same event type.
        if (argData.isError()) {
            return DtvHardwareEventType.PIN_ENTRY_CANCELED;
        }
        return DtvHardwareEventType.PIN_ENTRY_COMPLETE;
    }

    /**
     * Creates a new PinEntryEvent object from data and event object.
     * 
     * @param argData - a PinEntry object
     * @param argText - not used
     */
    public PinEntryEvent(PinEntry argData, String argText) {
        // The event type is fixed at construction from the error flag; argText is ignored, so the
        // only event text comes from the PinEntry.
        super(getEventType(argData), argData);
    }

    /**
     * @see PinEntry#getAccountNumber()
     */
    public EncString getAccountNumber() {
        // Every accessor delegates to the wrapped PinEntry, so values reflect that object at call
        // time and are not copies held by the event.
        return getInputData().getAccountNumber();
    }

    /**
     * 
     * @return user specific security information that is established at the time the PIN
     * encryption key is loaded, the contents of which are opaque to PINpad firmware and the OPOS
     * application.
     */
    public EncString getAdditionalSecurityInformation() {
        return getInputData().getAdditionalSecurityInformation();
    }

    /**
     * @see PinEntry#getEncryptedPin()
     */
    public EncString getEncryptedPin() {
        return getInputData().getEncryptedPin();
    }

    /**
     * @see PinEntry#getError()
     */
    public JposErrorType getError() {
        return getInputData().getError();
    }

    /**
     * @see PinEntry#getTrack1Data()
     */
    public EncString getTrack1Data() {
        return getInputData().getTrack1Data();
    }

    /**
     * @see PinEntry#getTrack2Data()
     */
    public EncString getTrack2Data() {
        return getInputData().getTrack2Data();
    }

    /**
     * @see PinEntry#getTrack3Data()
     */
    public EncString getTrack3Data() {
        return getInputData().getTrack3Data();
    }

    /**
     * @see PinEntry#getTrack4Data()
     */
    public EncString getTrack4Data() {
        return getInputData().getTrack4Data();
    }

    /**
     * @see PinEntry#isError()
     */
    public boolean isError() {
        // Same flag that chose the event type, so isError() true always pairs with
        // PIN_ENTRY_CANCELED.
        return getInputData().isError();
    }

}

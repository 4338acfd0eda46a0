package dtv.hardware.ppad;

import dtv.hardware.events.AbstractInputEvent;
import dtv.pos.iframework.event.IXstEventType;

/**
 * An immutable representation of an event containing PAN entry data.
 */
public class PanEntryEvent
    extends AbstractInputEvent<PanEntry> {

    public PanEntryEvent(final IXstEventType argType, final PanEntry argInput) {
        super(argType, argInput);
    }

    /**
     * Convenience method, which returns the pan account number from the card
     */
    public String getAccountNumber() {
        return (getInputData().getAccountNumber());
    }

    /**
     * Convenience method, which returns the CVV number of the PAN card.
     */
    public String getCVVNumber() {
        return getInputData().getCvvNumber();
    }

    /**
     * Convenience method, which returns the expiration date from the PAN card.
     */
    public String getExpirationDate() {
        return (getInputData().getExpirationDate());
    }

    /**
     * Returns the expiration date, which is originally in the format MMyy, in the format yyMM.
     *
     * @return the expiration date in "yyMM" format
     */
    public String getExpirationDateyyMM() {
        String msrDateString = getExpirationDate();

        // Swap the month and year, and return a 4 character String
        return (msrDateString.substring(2, 4) + msrDateString.substring(0, 2));
    }
}

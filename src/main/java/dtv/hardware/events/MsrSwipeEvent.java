/*
 * Wraps a card-swipe input, either a parsed MsrSwipe or raw KeyboardInput, as an account input
 * event that carries an account type string supplied by the caller. The account number comes from
 * the wrapped input's data for both kinds of input. Each track and cardholder accessor checks at
 * call time whether the input is an MsrSwipe and delegates to it; otherwise it returns a fixed
 * fallback value. The shorter constructors set the event type to INPUT_MSR_OTHER.
 */
package dtv.hardware.events;

import dtv.hardware.keyboard.KeyboardInput;
import dtv.hardware.msr.MsrSwipe;
import dtv.hardware.types.InputType;
import dtv.pos.iframework.event.IXstEventType;
import dtv.pos.iframework.hardware.IInput;
import dtv.util.crypto.EncString;

import java.util.Date;

public class MsrSwipeEvent extends AbstractInputEvent<IInput> implements IAccountInputEvent<IInput> {

    /**
     * Account type set at construction and reported by getAccountType and toString; the
     * constructor that takes only an MsrSwipe sets it to an empty string.
     */
    private final String type_;

    public MsrSwipeEvent(IXstEventType argEventType, KeyboardInput argData, String argType) {
        super(argEventType, argData);
        type_ = argType;
    }

    public MsrSwipeEvent(IXstEventType argEventType, MsrSwipe argData, String argType) {
        super(argEventType, argData);
        type_ = argType;
    }

    /**
     * Keyed entry through this constructor always gets the INPUT_MSR_OTHER event type; the
     * three-argument form lets the caller choose another.
     */
    public MsrSwipeEvent(KeyboardInput argData, String argType) {
        this(InputType.INPUT_MSR_OTHER, argData, argType);
    }

    public MsrSwipeEvent(MsrSwipe argData) {
        this(InputType.INPUT_MSR_OTHER, argData, "");
    }

    public MsrSwipeEvent(MsrSwipe argData, String argType) {
        this(InputType.INPUT_MSR_OTHER, argData, argType);
    }

    @Override
    public EncString getAccountNumber() {
        // Works for keyed and swiped input alike, because it reads only the IInput data and no
        // parsed track field.
        return input_.getData();
    }

    @Override
    public String getAccountType() {
        return type_;
    }

    /**
     * Only an MsrSwipe carries a parsed expiration date.
     */
    public Date getExpirationDate() {
        if (input_ instanceof MsrSwipe) {
            return ((MsrSwipe) input_).getExpirationDate();
        }
        // Keyed input yields null here, unlike the name accessors, which fall back to an empty
        // string.
        return null;
    }

    public String getExpirationDateString() {
        if (input_ instanceof MsrSwipe) {
            return ((MsrSwipe) input_).getExpirationDateString();
        }
        return "";
    }

    public String getFirstName() {
        if (input_ instanceof MsrSwipe) {
            return ((MsrSwipe) input_).getFirstName();
        }
        return "";
    }

    public String getFullName() {
        if (input_ instanceof MsrSwipe) {
            return ((MsrSwipe) input_).getFullName();
        }
        return "";
    }

    public EncString getFullTrack1Data() {
        if (input_ instanceof MsrSwipe) {
            return ((MsrSwipe) input_).getFullTrack1Data();
        }
        // Track accessors give EncString.blank() for keyed input, the EncString counterpart of the
        // empty-string fallback used by the name accessors.
        return EncString.blank();
    }

    public EncString getFullTrack2Data() {
        if (input_ instanceof MsrSwipe) {
            return ((MsrSwipe) input_).getFullTrack2Data();
        }
        return EncString.blank();
    }

    public String getMiddleInitial() {
        if (input_ instanceof MsrSwipe) {
            return ((MsrSwipe) input_).getMiddleInitial();
        }
        return "";
    }

    public String getServiceCode() {
        if (input_ instanceof MsrSwipe) {
            return ((MsrSwipe) input_).getServiceCode();
        }
        // Like the expiration date, the service code falls back to null rather than an empty
        // string, so callers must check for null when the input was keyed.
        return null;
    }

    public String getSuffix() {
        if (input_ instanceof MsrSwipe) {
            return ((MsrSwipe) input_).getSuffix();
        }
        return "";
    }

    public String getSurname() {
        if (input_ instanceof MsrSwipe) {
            return ((MsrSwipe) input_).getSurname();
        }
        return "";
    }

    public String getTitle() {
        if (input_ instanceof MsrSwipe) {
            return ((MsrSwipe) input_).getTitle();
        }
        return "";
    }

    public EncString getTrack1DiscretionaryData() {
        if (input_ instanceof MsrSwipe) {
            return ((MsrSwipe) input_).getTrack1DiscretionaryData();
        }
        return EncString.blank();
    }

    public EncString getTrack2DiscretionaryData() {
        if (input_ instanceof MsrSwipe) {
            return ((MsrSwipe) input_).getTrack2DiscretionaryData();
        }
        return EncString.blank();
    }

    public EncString getTrack3Data() {
        if (input_ instanceof MsrSwipe) {
            return ((MsrSwipe) input_).getTrack3Data();
        }
        return EncString.blank();
    }

    public EncString getTrack4Data() {
        if (input_ instanceof MsrSwipe) {
            return ((MsrSwipe) input_).getTrack4Data();
        }
        return EncString.blank();
    }

    /** {@inheritDoc} */
    @Override
    protected void toStringBodyImpl(InputToStringBuilder sb) {
        // Appends the account type after the base class entries; this method adds no account or
        // track data itself.
        super.toStringBodyImpl(sb);
        sb.append("type", type_);
    }

}

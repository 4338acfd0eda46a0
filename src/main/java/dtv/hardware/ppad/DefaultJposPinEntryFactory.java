package dtv.hardware.ppad;

import dtv.hardware.types.JposErrorType;
import dtv.util.IValueContainer;
import dtv.util.crypto.EncString;

import java.math.BigDecimal;

import jpos.PINPad;
import jpos.events.ErrorEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Default implementation of {@link IJposPinEntryFactory}
 */
public class DefaultJposPinEntryFactory
    implements IJposPinEntryFactory {

    /**
     * Failures reading device properties are logged as warnings and replaced with fallback values,
     * never thrown.
     */
    private static final Logger LOG = LogManager.getLogger(DefaultJposPinEntryFactory.class);

    /**
     * configuration set by {@link #setConfig(IValueContainer)}
     */
    private IValueContainer config_;

    /**
     * see {@link IJposPinEntryFactory#make(IDtvJposPinPad, PINPad, ErrorEvent)}
     */
    @Override
    public PinEntry make(IDtvJposPinPad argSource, PINPad argControl, ErrorEvent argError) {
        // Every field is read independently, so one failed device read blanks only that field and
        // never stops the entry.
        PinEntryData d = new PinEntryData();

        d.setAccountNumber(getAccountNumber(argControl));
        d.setTrack1Data(getTrack1Data(argControl));
        d.setTrack2Data(getTrack2Data(argControl));
        d.setTrack3Data(getTrack3Data(argControl));
        d.setTrack4Data(getTrack4Data(argControl));
        // A failed amount read gives 0, which converts to 0.0000 rather than null.
        d.setAmount(convertAmount(getAmount(argControl)));
        d.setEncryptedPin(getEncryptedPIN(argControl));
        d.setAdditionalSecurityInformation(getAdditionalSecurityInformation(argControl));
        // The error comes from the event alone, so field read failures above do not make this
        // entry an error.
        d.setError(getErrorType(argSource, argError));

        return (new PinEntry(argSource.getType(), d));
    }

    /**
     * see {@link IJposPinEntryFactory#setConfig(IValueContainer)}
     */
    @Override
    public void setConfig(IValueContainer argConfig) {
        config_ = argConfig;
    }

    /**
     * Converts a long value including 4 implied decimal places into a BigDecimal.
     *
     * @param argAmount an amount ...
     * @return argAmount / 10000 as a BigDecimal
     */
    protected BigDecimal convertAmount(long argAmount) {
        // Scale 4 mirrors getPinpadAmount. For example, 199900 becomes 19.9900.
        return (BigDecimal.valueOf(argAmount, 4));
    }

    /**
     * Returns the account number by calling {@link PINPad#getAccountNumber()}. If the call fails, this method will
     * return the value of {@link #getErrorValue()}, rather than propagating the exception.
     *
     * @param argPinPad the non-null JPOS pin pad
     * @return an account number proclaimed by the pinpad
     */
    protected EncString getAccountNumber(PINPad argPinPad) {
        try {
            // Only Exception is caught here, unlike the other getters, which catch Throwable. An
            // Error therefore propagates out of make.
            return (EncString.valueOf(argPinPad.getAccountNumber()));
        } catch (Exception ex) {
            LOG.warn("problem calling getAccountNumber", ex);
            return (getErrorValue());
        }
    }

    /**
     * Returns pinPad.getAdditionalSecurityInformation(). If the call fails, this method will return the value of
     * {@link #getErrorValue()}, rather than propagating the exception.
     *
     * @param argPinPad the non-null JPOS pin pad
     * @return additional security information proclaimed by the pin pad
     */
    protected EncString getAdditionalSecurityInformation(PINPad argPinPad) {
        try {
            return (EncString.valueOf(argPinPad.getAdditionalSecurityInformation()));
        } catch (Throwable ex) {
            LOG.warn("problem calling getAdditionalSecurityInformation", ex);
            return (getErrorValue());
        }
    }

    /**
     * Returns pinPad.getAmount(). If the call fails, this method returns 0
     *
     * @param argPinPad the non-null JPOS pin pad
     * @return pinPad.getAmount()
     */
    protected long getAmount(PINPad argPinPad) {
        try {
            return (argPinPad.getAmount());
        } catch (Throwable ex) {
            LOG.warn("problem calling getAmount", ex);
            // Returns 0 on failure because a primitive long cannot carry a blank value.
            return (0l);
        }
    }

    /**
     * Returns the store configuration, initially set by {@link #setConfig(IValueContainer)}.
     *
     * @return store configuration
     */
    protected IValueContainer getConfig() {
        return (config_);
    }

    /**
     * Returns pinPad.getEncryptedPIN(). If the call fails, this method will return the value of
     * {@link #getErrorValue()}, rather than propagating the exception.
     *
     * @param argPinPad the non-null JPOS pin pad
     * @return an encrypted PIN proclaimed by the pin pad
     */
    protected EncString getEncryptedPIN(PINPad argPinPad) {
        try {
            // Whitespace is trimmed from the device string. A null PIN throws here and is replaced
            // by the error value.
            return (EncString.valueOf(argPinPad.getEncryptedPIN().trim().toCharArray()));
        } catch (Throwable ex) {
            LOG.warn("problem calling getEncryptedPin", ex);
            return (getErrorValue());
        }
    }

    /**
     * Determines the error type, if any, associated with the given error.
     *
     * @param argSource the pin pad device
     * @param argError  an optional error
     * @return if an error was supplied, the jpos error type associated with that error; otherwise, SUCCESS
     */
    protected JposErrorType getErrorType(IDtvJposPinPad argSource, ErrorEvent argError) {
        // The extended code is passed along too, so the device can refine the mapping.
        return (argError == null ? JposErrorType.SUCCESS :
                argSource.getJposErrorType(argError.getErrorCode(), argError.getErrorCodeExtended()));
    }

    /**
     * Returns a blank value. This method is called when some data must be returned, but no error is presented to the
     * caller. Subclasses may override to provide a default value.
     *
     * @return a blank encrypted string.
     */
    protected EncString getErrorValue() {
        // A blank result makes PinEntry.isError true when it is used for the PIN.
        return (EncString.blank());
    }

    /**
     * Returns the value of pinPad.getTrack1Data(). If an exception is thrown, {@link #getErrorValue()} is returned.
     *
     * @param argPinPad the non-null pin pad to which the track data belongs
     * @return value of pinPad.getTrack1Data()
     */
    protected EncString getTrack1Data(PINPad argPinPad) {
        try {
            return (makeString(argPinPad.getTrack1Data()));
        } catch (Throwable ex) {
            LOG.warn("problem calling getTrack1Data", ex);
            return (getErrorValue());
        }
    }

    /**
     * Returns the value of pinPad.getTrack2Data(). If an exception is thrown, {@link #getErrorValue()} is returned.
     *
     * @param argPinPad the non-null pin pad to which the track data belongs
     * @return value of pinPad.getTrack2Data()
     */
    protected EncString getTrack2Data(PINPad argPinPad) {
        try {
            return (makeString(argPinPad.getTrack2Data()));
        } catch (Throwable ex) {
            LOG.warn("problem calling getTrack2Data", ex);
            return (getErrorValue());
        }
    }

    /**
     * Returns the value of pinPad.getTrack3Data(). If an exception is thrown, {@link #getErrorValue()} is returned.
     *
     * @param argPinPad the non-null pin pad to which the track data belongs
     * @return value of pinPad.getTrack3Data()
     */
    protected EncString getTrack3Data(PINPad argPinPad) {
        try {
            return (makeString(argPinPad.getTrack3Data()));
        } catch (Throwable ex) {
            LOG.warn("problem calling getTrack3Data", ex);
            return (getErrorValue());
        }
    }

    /**
     * Returns the value of pinPad.getTrack4Data(). If an exception is thrown, {@link #getErrorValue()} is returned.
     *
     * @param argPinPad the non-null pin pad to which the track data belongs
     * @return value of pinPad.getTrack4Data()
     */
    protected EncString getTrack4Data(PINPad argPinPad) {
        try {
            return (makeString(argPinPad.getTrack4Data()));
        } catch (Throwable ex) {
            LOG.warn("problem calling getTrack4Data", ex);
            return (getErrorValue());
        }
    }

    /**
     * Creates an EncString from the given bytes. If bytes is null, then {@link EncString#blank()} is returned.
     *
     * @param bytes some bytes
     * @return an EncString (non-null)
     */
    protected EncString makeString(final byte[] bytes) {
        // A device that does not report a track gives blank instead of null.
        if (bytes == null) {
            return EncString.blank();
        }
        return EncString.valueOf(bytes);
    }
}

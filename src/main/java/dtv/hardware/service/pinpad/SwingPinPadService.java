/*
 * Implements the JavaPOS PIN pad service with an on-screen Swing panel. Claiming the device
 * creates a PinPadPanel in the shared service frame, and releasing it removes the panel. A
 * transaction runs through fixed states: beginEFTTransaction moves from idle to in-EFT, and
 * enablePINEntry moves to PIN entry and shows the button. The button press calls pinEntryComplete,
 * which stores the data, returns to in-EFT and fires a data event, and endEFTTransaction then
 * returns to idle. Most properties are plain fields read back by getters, while the MAC, key and
 * prompt operations throw not-supported exceptions.
 */
package dtv.hardware.service.pinpad;

import dtv.hardware.service.AbstractDeviceService;
import dtv.hardware.service.DtvJposEntry;
import dtv.hardware.service.JposServiceFrame;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.services.EventCallbacks;
import jpos.services.PINPadService17;

public class SwingPinPadService extends AbstractDeviceService implements
        PINPadService17 {
    /**
     * Set only between doClaim and doRelease, so enablePINEntry, endEFTTransaction and
     * getPINEntryEnabled need a claimed device.
     */
    private PinPadPanel panel_;
    private final JposServiceFrame frame_ = JposServiceFrame.getInstance();

    /**
     * Cleared track fields point at this array, so they read back as length zero rather than null.
     */
    private static final byte[] EMPTY_BYTE_ARRAY = new byte[]{};

    private boolean dataEventEnabled_ = true;
    /**
     * Becomes 1 when a PIN arrives and goes back to 0 only after the data event is sent.
     */
    private int dataCount_ = 0;
    private String accountNumber_;
    private long amount_;
    private int maximumPINLength_ = 4;
    private String merchantID_ = "";
    private int minimumPINLength_ = 4;
    private String terminalID_;
    private int transactionType_;
    private int state_;

    private static final int STATE_IDLE = 0;
    private static final int STATE_IN_EFT = 4;
    private static final int STATE_PIN_ENTRY = 5;

    private byte[] track1Data_;
    private byte[] track2Data_;
    private byte[] track3Data_;
    private byte[] track4Data_;

    private String pin_;
    private String additionalData_;

    public SwingPinPadService(final DtvJposEntry argEntry) {
        super(argEntry);

        // Gives the getters empty strings and zero-length tracks before any setter has run.
        clearInput();
    }

    @Override
    public void beginEFTTransaction(final String PINPadSystem,
            final int transactionHost) throws JposException {
        // Only one transaction may run at a time, so a second begin fails with JPOS_E_ILLEGAL,
        // even during PIN entry; both arguments are ignored.
        if (state_ != STATE_IDLE) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }

        state_ = STATE_IN_EFT;
    }

    /**
     * Resets only the entered data; terminalID_, transactionType_, additionalData_ and the PIN
     * length limits keep their values.
     */
    public void clearInput() {
        pin_ = "";
        accountNumber_ = "";
        amount_ = 0;
        merchantID_ = "";
        track1Data_ = EMPTY_BYTE_ARRAY;
        track2Data_ = EMPTY_BYTE_ARRAY;
        track3Data_ = EMPTY_BYTE_ARRAY;
        track4Data_ = EMPTY_BYTE_ARRAY;
        dataCount_ = 0;
    }

    @Override
    public void computeMAC(final String inMsg, final String[] outMsg)
            throws JposException {
        throw makeNotSupportedException("computeMAC");
    }

    @Override
    public void enablePINEntry() throws JposException {
        // Needs an open transaction that is not already collecting a PIN, so calling it twice in a
        // row fails the second time.
        if (state_ != STATE_IN_EFT) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }

        state_ = STATE_PIN_ENTRY;
        // The state stays at PIN entry until the button press calls pinEntryComplete.
        panel_.setPinEntryEnabled(true);
    }

    @Override
    public void endEFTTransaction(final int completionCode)
            throws JposException {
        // Ending while still in PIN entry also fails, so the PIN must be completed before the
        // transaction ends; completionCode is not used.
        if (state_ != STATE_IN_EFT) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "not in an EFT transaction");
        }

        // Hides the button however entry ended, so the panel starts the next transaction hidden.
        panel_.setPinEntryEnabled(false);
        state_ = STATE_IDLE;
    }

    @Override
    public String getAccountNumber() {
        return accountNumber_;
    }

    @Override
    public String getAdditionalSecurityInformation() {
        return additionalData_;
    }

    @Override
    public long getAmount() {
        return amount_;
    }

    @Override
    public String getAvailableLanguagesList() {
        return "";
    }

    @Override
    public String getAvailablePromptsList() {
        return "";
    }

    @Override
    public int getCapDisplay() {
        return 0;
    }

    @Override
    public boolean getCapKeyboard() {
        return false;
    }

    @Override
    public int getCapLanguage() {
        return 0;
    }

    @Override
    public boolean getCapMACCalculation() {
        return false;
    }

    @Override
    public boolean getCapTone() {
        return false;
    }

    @Override
    public int getDataCount() {
        return dataCount_;
    }

    @Override
    public boolean getDataEventEnabled() {
        return dataEventEnabled_;
    }

    @Override
    public String getEncryptedPIN() {
        // Returns the block exactly as the panel passed it to pinEntryComplete.
        return pin_;
    }

    @Override
    public int getMaximumPINLength() {
        return maximumPINLength_;
    }

    @Override
    public String getMerchantID() {
        return merchantID_;
    }

    @Override
    public int getMinimumPINLength() {
        return minimumPINLength_;
    }

    @Override
    public boolean getPINEntryEnabled() {
        // Reads the button state rather than the service state, so this turns false as soon as the
        // button is pressed.
        return panel_.getPinEntryEnabled();
    }

    @Override
    public int getPrompt() {
        return 0;
    }

    @Override
    public String getPromptLanguage() {
        return "";
    }

    @Override
    public String getTerminalID() {
        return terminalID_;
    }

    @Override
    public byte[] getTrack1Data() {
        return track1Data_;
    }

    @Override
    public byte[] getTrack2Data() {
        return track2Data_;
    }

    @Override
    public byte[] getTrack3Data() {
        return track3Data_;
    }

    @Override
    public byte[] getTrack4Data() {
        return track4Data_;
    }

    @Override
    public int getTransactionType() {
        return transactionType_;
    }

    @Override
    public void setAccountNumber(final String newValue) {
        accountNumber_ = newValue;
    }

    @Override
    public void setAmount(final long newValue) {
        amount_ = newValue;
    }

    @Override
    public void setDataEventEnabled(final boolean newValue) {
        dataEventEnabled_ = newValue;
    }

    @Override
    public void setMaximumPINLength(final int newValue) {
        // The value is stored without a check against the minimum, and the panel does not read
        // either limit.
        maximumPINLength_ = newValue;
    }

    @Override
    public void setMerchantID(final String newValue) {
        merchantID_ = newValue;
    }

    @Override
    public void setMinimumPINLength(final int minimumPINLength) {
        minimumPINLength_ = minimumPINLength;
    }

    @Override
    public void setPrompt(final int newValue) throws JposException {
        throw makeNotSupportedException();
    }

    @Override
    public void setPromptLanguage(final String promptLanguage)
            throws JposException {
        throw makeNotSupportedException();
    }

    @Override
    public void setTerminalID(final String terminalID) {
        terminalID_ = terminalID;
    }

    @Override
    public void setTrack1Data(final byte[] track1Data) {
        track1Data_ = track1Data;
    }

    @Override
    public void setTrack2Data(final byte[] track2Data) {
        track2Data_ = track2Data;
    }

    @Override
    public void setTrack3Data(final byte[] track3Data) {
        track3Data_ = track3Data;
    }

    @Override
    public void setTrack4Data(final byte[] newValue) {
        track4Data_ = newValue;
    }

    @Override
    public void setTransactionType(final int transactionType) {
        transactionType_ = transactionType;
    }

    @Override
    public void updateKey(final int keyNum, final String key)
            throws JposException {
        throw makeNotSupportedException();
    }

    @Override
    public void verifyMAC(final String message) throws JposException {
        throw makeNotSupportedException();
    }

    @Override
    protected void doClaim(final int argTimeout) {
        // Each claim builds a fresh panel, because doRelease drops the previous one.
        panel_ = new PinPadPanel(this);
        frame_.addComponent(panel_);
        state_ = STATE_IDLE;
    }

    @Override
    protected void doOpen(final String argLogicalDeviceName,
            final EventCallbacks argEventCallbacks) {
        // Opening only resets the state; the panel appears only when the device is claimed.
        state_ = STATE_IDLE;
    }

    @Override
    protected void doRelease() {
        // The panel is taken off the frame before the reference is cleared; otherwise the old
        // button would stay on screen.
        frame_.removeComponent(panel_);
        panel_ = null;
        state_ = STATE_IDLE;
    }

    @Override
    protected String getActualHardwareDescription() {
        return "Example Vendor Swing PINPad";
    }

    @Override
    protected String getActualHardwareName() {
        return "Example Vendor Swing PINPad";
    }

    @Override
    protected String getActualServiceDescription() {
        return "Example Vendor Swing PINPad Service";
    }

    @Override
    protected String getDeviceType() {
        return "PINPad";
    }

    /**
     * Called from the panel's button while in PIN entry. It stores the PIN block and security data
     * and sets the count to 1. It then moves back to in-EFT, which allows both endEFTTransaction
     * and another enablePINEntry.
     */
    void pinEntryComplete(final String argPin, final String argAdditionalData) {
        pin_ = argPin;
        additionalData_ = argAdditionalData;
        dataCount_ = 1;
        state_ = STATE_IN_EFT;
        fireComplete();
    }

    private void fireComplete() {
        // The event goes out only when events are not frozen and data events are enabled;
        // otherwise dataCount_ stays at 1 for the application to read.
        if (!areEventsFrozen() && dataEventEnabled_) {
            // The event status is always 0.
            getEventCallbacks().fireDataEvent(new DataEvent(this, 0));
            dataCount_ = 0;
        }
    }
}

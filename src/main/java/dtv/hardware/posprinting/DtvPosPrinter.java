/*
 * Wraps a JavaPOS POSPrinter control as a hardware device. Most property getters and setters first
 * claim the device on demand, then call the control; any Throwable is converted to a
 * JposException, logged through the hardware manager, and replaced by a fallback value such as
 * false, null, -1, "" or a type mapped from code 0. The slip, receipt and journal stations are
 * created once each through the injected factory and all share the same control. init runs before
 * startup and from every station getter. afterStartup then applies the character set, sets up each
 * present station and loads horizontal-rule maps and flags from configuration.
 */
package dtv.hardware.posprinting;

import dtv.event.EventDescriptor;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.AbstractDtvJposDevice;
import dtv.hardware.service.DtvJposEntry;
import dtv.hardware.statelevel.IStateLevelCallback;
import dtv.hardware.types.DtvHardwareEventType;
import dtv.hardware.types.HardwareType;
import dtv.hardware.types.PosPrintCharacterSetType;
import dtv.hardware.types.PosPrintErrorLevelType;
import dtv.hardware.types.PosPrintErrorStationType;
import dtv.hardware.types.PosPrintLogoLocationType;
import dtv.hardware.types.PosPrintMapModeType;
import dtv.hardware.types.PosPrinterStatusUpdateType;
import dtv.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;
import jpos.events.StatusUpdateEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtvPosPrinter
        extends AbstractDtvJposDevice<IStateLevelCallback>
        implements IDtvPosPrinter {

    private static final Logger logger_ = LogManager.getLogger(DtvPosPrinter.class);

    /**
     * Event source described by the name "dtv.hardware.input.PosPrinter" and this device;
     * getEventor hands it out.
     */
    private final Eventor events_ =
            new DefaultEventor(new EventDescriptor("dtv.hardware.input.PosPrinter",
                    this));

    /**
     * Rule character per upper-cased style key. It is built only by loadHorizontalRuleMaps, so
     * getHorizontalRuleChar needs afterStartup to have run first.
     */
    private Map<String, Character> horizontalRuleCharMap_;
    /**
     * Formatting text per upper-cased style key, built alongside the character map.
     */
    private Map<String, String> horizontalRuleFormattingMap_;

    /**
     * Loaded from "dtvDisableTransactions" in afterStartup; when true, useTransactions answers
     * false without asking the control.
     */
    private boolean disableTransactions_ = false;
    /**
     * Loaded from "dtvNeedsFlipAfterMICR" in afterStartup and reported as is by
     * needsFlipAfterMICR.
     */
    private boolean needsFlipAfterMICR_ = false;
    /**
     * Held in memory only, through setAutoFailover and getAutoFailover.
     */
    private boolean autoFailover_ = false;

    /**
     * The one JavaPOS control for this device; each station's init receives this same object, so
     * all three stations print through it.
     */
    private final POSPrinter control_ = new POSPrinter();

    /**
     * Stations start null and are built on first use by the make methods; init runs before every
     * station getter returns.
     */
    private ISlipStation slipStation_;
    private IReceiptStation receiptStation_;
    private IJournalStation journalStation_;

    /**
     * Supplies stations by the names "slipStation", "receiptStation" and "journalStation"; it must
     * be injected before any station is made.
     */
    @Inject
    private IPrintStationFactory _printStationFactory;

    /**
     * the constructor
     *
     * @param argHardwareType
     *            The type of the object.
     */
    public DtvPosPrinter(HardwareType<?> argHardwareType) {
        // Registers the device with the description "pos printer".
        super(argHardwareType, "pos printer");
    }

    /** {@inheritDoc} */
    @Override
    public void clearOutput() {
        // Unlike the capability getters, no claim is made before clearing; failures are logged
        // with the device type name and never reach the caller.
        try {
            control_.clearOutput();
        } catch (Throwable t) {
            JposException ex = toJposException(t);
            getHardwareMgr().logJposException("problem clearing output pos printer ("
                    + getType().getName() + ")", this, ex);
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean getAutoFailover() {
        return autoFailover_;
    }

    /** {@inheritDoc} */
    @Override
    public PosPrintCharacterSetType getCapCharacterSet() {
        // The JavaPOS character-set code is mapped to the enum type; null is returned when the
        // read fails.
        claimOnDemand();
        try {
            return PosPrintCharacterSetType.forJposEnum(this.getJposControl().getCapCharacterSet());
        } catch (Throwable t) {
            JposException ex = toJposException(t);
            getHardwareMgr().logJposException(this, ex);
            return null;
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean getCapCoverSensor() {
        claimOnDemand();
        try {
            return control_.getCapCoverSensor();
        } catch (Throwable t) {
            JposException ex = toJposException(t);
            getHardwareMgr().logJposException(this, ex);
            return false;
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean getCapMapCharacterSet() {
        claimOnDemand();
        try {
            return control_.getCapMapCharacterSet();
        } catch (Throwable ex) {
            getHardwareMgr().logJposException(this, toJposException(ex));
            return false;
        }
    }

    /** {@inheritDoc} */
    @Override
    public int getCharacterSet() {
        claimOnDemand();
        try {
            // Returns -1 on failure. setCharacterSet passes this value as the default for
            // "dtvCharacterSet", so with the property unset both values are -1 and nothing is
            // written.
            return control_.getCharacterSet();
        } catch (Throwable ex) {
            getHardwareMgr().logJposException(this, toJposException(ex));
            return -1;
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getCharacterSetList() {
        claimOnDemand();
        try {
            return control_.getCharacterSetList();
        } catch (Throwable t) {
            JposException ex = toJposException(t);
            getHardwareMgr().logJposException(this, ex);
            // null marks a failed read; setCharacterSet omits the list from its log in that case.
            return null;
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean getCoverOpen() {
        claimOnDemand();
        try {
            return control_.getCoverOpen();
        } catch (Throwable ex) {
            getHardwareMgr().logJposException(this, toJposException(ex));
            return false;
        }
    }

    /** {@inheritDoc} */
    @Override
    public PosPrintErrorLevelType getErrorLevel() {
        // No claim is made before reading; a failed read falls back to NONE.
        try {
            return PosPrintErrorLevelType.forJposEnum(control_.getErrorLevel());
        } catch (Throwable ex) {
            getHardwareMgr().logJposException(this, toJposException(ex));
            return PosPrintErrorLevelType.NONE;
        }
    }

    /** {@inheritDoc} */
    @Override
    public PosPrintErrorStationType getErrorStation() {
        // Starts at 0 so a failed read still maps JavaPOS code 0 to a station type instead of
        // throwing.
        int errStation = 0;
        try {
            errStation = control_.getErrorStation();
        } catch (Throwable ex) {
            getHardwareMgr().logJposException(this, toJposException(ex));
        }
        return PosPrintErrorStationType.forJposEnum(errStation);
    }

    /** {@inheritDoc} */
    @Override
    public String getErrorString() {
        try {
            return control_.getErrorString();
        } catch (Throwable ex) {
            getHardwareMgr().logJposException(this, toJposException(ex));
            // An empty string stands for a failed read.
            return "";
        }
    }

    /** {@inheritDoc} */
    @Override
    public Eventor getEventor() {
        return events_;
    }

    /** {@inheritDoc} */
    @Override
    public String getFontTypefaceList() {
        try {
            return control_.getFontTypefaceList();
        } catch (Throwable ex) {
            getHardwareMgr().logJposException(this, toJposException(ex));
            return "";
        }
    }

    /** {@inheritDoc} */
    @Override
    public char getHorizontalRuleChar(String argStyle) {
        // A null or empty style falls back to "NORMAL", and lookups use the upper-cased style. If
        // no entry is found, a one-character style is used as the rule character itself; anything
        // else yields a space with a warning. Example: unconfigured "-" returns '-', while
        // "double" looks up "DOUBLE".
        String style = argStyle;
        if ((style == null) || (style.length() == 0)) {
            style = "NORMAL";
        }
        Character c = horizontalRuleCharMap_.get(style.toUpperCase());
        if (c != null) {
            return c;
        }
        if (style.length() == 1) {
            return style.charAt(0);
        }
        logger_.warn("no horizontal-rule char configured for '" + style + "'. using ' '.");
        return ' ';
    }

    /** {@inheritDoc} */
    @Override
    public String getHorizontalRuleFormatting(String argStyle) {
        String style = argStyle;
        if ((style == null) || (style.length() == 0)) {
            style = "NORMAL";
        }
        // Same "NORMAL" fallback and upper-casing as the character lookup; a missing entry gives
        // "" rather than null.
        String formatting = horizontalRuleFormattingMap_.get(style.toUpperCase());
        if (formatting == null) {
            return "";
        }
        return formatting;
    }

    /** {@inheritDoc} */
    @Override
    public IJournalStation getJournalStation() {
        // init builds any missing station first, so this works before startup as well.
        init();
        return journalStation_;
    }

    /** {@inheritDoc} */
    @Override
    public boolean getMapCharacterSet() {
        try {
            return control_.getMapCharacterSet();
        } catch (Throwable ex) {
            getHardwareMgr().logJposException(this, toJposException(ex));
            return false;
        }
    }

    /** {@inheritDoc} */
    @Override
    public PosPrintMapModeType getMapMode() {
        // Starts at 0 so a failed read maps code 0 rather than throwing.
        int mapMode = 0;
        try {
            mapMode = control_.getMapMode();
        } catch (Throwable ex) {
            getHardwareMgr().logJposException(this, toJposException(ex));
        }
        return PosPrintMapModeType.forJposEnum(mapMode);
    }

    /** {@inheritDoc} */
    @Override
    public IReceiptStation getReceiptStation() {
        init();
        return receiptStation_;
    }

    /** {@inheritDoc} */
    @Override
    public ISlipStation getSlipStation() {
        init();
        return slipStation_;
    }

    /** {@inheritDoc} */
    @Override
    public String getStatusString(int jposEnum) {
        // Converts a JavaPOS status code to the string form of its status type.
        return PosPrinterStatusUpdateType.forJposEnum(jposEnum).toString();
    }

    /** {@inheritDoc} */
    @Override
    public boolean needsFlipAfterMICR() {
        return needsFlipAfterMICR_;
    }

    /** {@inheritDoc} */
    @Override
    public void setAutoFailover(boolean newValue) {
        autoFailover_ = newValue;
    }

    /** {@inheritDoc} */
    @Override
    public void setCharacterSet(int newValue) {
        // Claims the device before writing; a rejected value is logged, not thrown.
        claimOnDemand();
        try {
            getJposControl().setCharacterSet(newValue);
        } catch (Throwable ex) {
            getHardwareMgr().logJposException(this, toJposException(ex));
        }
    }

    /** {@inheritDoc} */
    @Override
    public void setLogo(PosPrintLogoLocationType location, String data) {
        claimOnDemand();
        try {
            // The location is converted to its JavaPOS code before being passed to the control.
            getJposControl().setLogo(location.toJposEnum(), data);
        } catch (Throwable ex) {
            getHardwareMgr().logJposException(this, toJposException(ex));
        }
    }

    /** {@inheritDoc} */
    @Override
    public void setMapCharacterSet(boolean newValue) {
        claimOnDemand();
        try {
            getJposControl().setMapCharacterSet(newValue);
        } catch (Throwable ex) {
            getHardwareMgr().logJposException(this, toJposException(ex));
        }
    }

    /** {@inheritDoc} */
    @Override
    public void setMapMode(PosPrintMapModeType newValue) {
        claimOnDemand();
        try {
            getJposControl().setMapMode(newValue.toJposEnum());
        } catch (Throwable ex) {
            getHardwareMgr().logJposException(this, toJposException(ex));
        }
    }

    /** {@inheritDoc} */
    @Override
    public void statusUpdateOccurred(StatusUpdateEvent argStatusUpdateEvent) {
        // The cases are JavaPOS printer status codes; any other status is ignored.
        switch (argStatusUpdateEvent.getStatus()) {
        // Cover open and cover OK become offline and online events; receipt empty, near-empty and
        // paper-OK become paper events.
        case POSPrinterConst.PTR_SUE_COVER_OPEN:
            fireStatusUpdateEvent(DtvHardwareEventType.DEVICE_OFFLINE);
            break;
        case POSPrinterConst.PTR_SUE_COVER_OK:
            fireStatusUpdateEvent(DtvHardwareEventType.DEVICE_ONLINE);
            break;
        case POSPrinterConst.PTR_SUE_REC_EMPTY:
            fireStatusUpdateEvent(DtvHardwareEventType.PAPER_OUT);
            break;
        case POSPrinterConst.PTR_SUE_REC_NEAREMPTY:
            fireStatusUpdateEvent(DtvHardwareEventType.PAPER_LOW);
            break;
        case POSPrinterConst.PTR_SUE_REC_PAPEROK:
            fireStatusUpdateEvent(DtvHardwareEventType.PAPER_OK);
            break;
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean useTransactions() {
        // The configuration flag overrides the hardware. Otherwise the control's transaction
        // capability decides, with false on any failure.
        if (disableTransactions_) {
            return false;
        }
        try {
            return control_.getCapTransaction();
        } catch (Throwable t) {
            JposException ex = toJposException(t);
            getHardwareMgr().logJposException(
                    "CAUGHT EXCEPTION calling getCapTransaction() on pos printer ("
                            + getType().getName() + ")", this, ex);
            return false;
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void afterStartup() {
        // The character set is applied and pending output is cleared before any station is
        // configured.
        setCharacterSet();
        clearOutput();
        IReceiptStation receiptStation = getReceiptStation();
        // Each station receives the device configuration and is initialized only when it reports
        // itself present.
        if (receiptStation.isPresent()) {
            receiptStation.setConfig(getConfig());
            receiptStation.initialize(getHardwareStartupMessages());
        }
        IJournalStation journalStation = getJournalStation();
        if (journalStation.isPresent()) {
            // The journal is fixed at 40 characters per line before its configuration is applied.
            journalStation.setLineChars(40);
            journalStation.setConfig(getConfig());
            journalStation.initialize(getHardwareStartupMessages());
        }
        ISlipStation slipStation = getSlipStation();
        if (slipStation.isPresent()) {
            // With defaults 12 and 0, "HardwareMgr.FrankingPadSpaces" holds 12 spaces and
            // "HardwareMgr.FrankingPadLines" an empty string. Both are stored only when a slip
            // station is present.
            int frankingPadSpaces =
                    getProperty("dtvFrankingPadSpaces", 12, true);
            getHardwareMgr().storeProperty("HardwareMgr.FrankingPadSpaces",
                    StringUtils.fill(' ', frankingPadSpaces));
            int frankingPadLines = getProperty("dtvFrankingPadLines", 0, true);
            getHardwareMgr().storeProperty("HardwareMgr.FrankingPadLines",
                    StringUtils.fill('\n', frankingPadLines));
            slipStation.setConfig(getConfig());
            slipStation.initialize(getHardwareStartupMessages());
        }
        // Rule maps and both flags are reloaded on every startup, replacing earlier values.
        loadHorizontalRuleMaps();
        disableTransactions_ =
                getProperty("dtvDisableTransactions", false, false);
        needsFlipAfterMICR_ =
                getProperty("dtvNeedsFlipAfterMICR", false, false);
        // A conflict between the flag and the slip's both-sides capability is only logged as an
        // error; the flag stays true.
        if (needsFlipAfterMICR_) {
            try {
                if (!control_.getCapSlpBothSidesPrint()) {
                    logger_.error("THIS PRINTER REPORTS NOT ABLE TO PRINT ON BOTH SIDES, but dtvNeedsFlipAfterMICR is set to 'true'!!");
                }
            } catch (Throwable t) {
                logger_.error("CAUGHT EXCEPTION reading property CapSlpBothSidesPrint",
                        toJposException(t));
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void beforeShutdown() {
        // Release order is slip, receipt, journal. Each getter runs init, so a station missing at
        // this point is created before it is released.
        getSlipStation().release();
        getReceiptStation().release();
        getJournalStation().release();
    }

    /** {@inheritDoc} */
    @Override
    protected void beforeStartup() {
        // Ensures all three stations exist before startup continues.
        init();
    }

    /** {@inheritDoc} */
    @Override
    protected void claimOnDemand() {
        super.claimOnDemand();
    }

    /** {@inheritDoc} */
    @Override
    protected void claimOnDemand(int argMilliseconds) {
        super.claimOnDemand(argMilliseconds);
    }

    /**
     * Fire a status update event if hardware events are allowed. If not, just log.
     *
     * @param argStatus
     *            the type of status update to fire
     */
    protected void fireStatusUpdateEvent(DtvHardwareEventType argStatus) {
        // Events reach the hardware manager only when hardware events are allowed; otherwise they
        // are logged at debug level and dropped.
        if (isHardwareEventsAllowed()) {
            getHardwareMgr().fireStatusUpdateEvent(this, argStatus);
        } else {
            logger_.debug("Skip fireStatusUpdateEvent: " + argStatus.toString());
        }
    }

    /** {@inheritDoc} */
    @Override
    protected String getHardwareFamilyType() {
        return "POSPrinter";
    }

    /** {@inheritDoc} */
    @Override
    protected final POSPrinter getJposControl() {
        // Final accessor for the shared control, the same object the stations are initialized
        // with.
        return control_;
    }

    /** load horizontal-rule-char maps from properties. */
    protected void loadHorizontalRuleMaps() {
        // Fresh maps on each call, so entries from an earlier configuration do not linger.
        horizontalRuleCharMap_ = new HashMap<String, Character>();
        horizontalRuleFormattingMap_ = new HashMap<String, String>();
        // The configuration is cast to DtvJposEntry for iteration; a null configuration leaves
        // both maps empty.
        DtvJposEntry config = (DtvJposEntry)getConfig();
        if (config != null) {
            for (JposEntry.Prop item : config) {
                String name = item.getName();
                // Only String properties count, and the key is the name minus its prefix. Example:
                // "dtvHorizontalRuleCharDouble" with value "=" stores '=' under "DOUBLE". Only the
                // first character of the unescaped value is kept.
                if (item.isOfType(String.class)
                        && name.startsWith("dtvHorizontalRuleChar")) {
                    String key = name.substring("dtvHorizontalRuleChar".length());
                    Character value =
                            StringUtils.unescape(item.getValueAsString()).charAt(0);
                    horizontalRuleCharMap_.put(key.toUpperCase(), value);
                    continue;
                }
                if (item.isOfType(String.class)
                        && name.startsWith("dtvHorizontalRuleFormatting")) {
                    String key =
                            name.substring("dtvHorizontalRuleFormatting".length());
                    // Formatting values are unescaped and kept whole, unlike rule characters.
                    String value = StringUtils.unescape(item.getValueAsString());
                    horizontalRuleFormattingMap_.put(key.toUpperCase(), value);
                }
            }
        }
    }

    /**
     * the journal station factory method
     */
    protected void makeJournalStation() {
        // Created once; later calls keep the existing station. The station gets this printer, the
        // shared control and the hardware manager, and takes this device's source description.
        if (journalStation_ == null) {
            journalStation_ = (IJournalStation)_printStationFactory
                    .getPrintStation("journalStation");
            journalStation_.init(this, getJposControl(), getHardwareMgr());
            journalStation_.setSourceDescription(getSourceDescription());
        }
    }

    /**
     * the receipt station factory method
     */
    protected void makeReceiptStation() {
        if (receiptStation_ == null) {
            // The factory result is cast to the receipt interface; the setup then matches the
            // other two stations.
            receiptStation_ = (IReceiptStation)_printStationFactory
                    .getPrintStation("receiptStation");
            receiptStation_.init(this, getJposControl(), getHardwareMgr());
            receiptStation_.setSourceDescription(getSourceDescription());
        }
    }

    /**
     * the slip station factory method
     */
    protected void makeSlipStation() {
        if (slipStation_ == null) {
            slipStation_ = (ISlipStation)_printStationFactory
                    .getPrintStation("slipStation");
            slipStation_.init(this, getJposControl(), getHardwareMgr());
            slipStation_.setSourceDescription(getSourceDescription());
        }
    }

    /**
     * initialization
     */
    private void init() {
        // Each make call does nothing after its station exists, so init can run repeatedly.
        makeSlipStation();
        makeReceiptStation();
        makeJournalStation();
    }

    /** setCharacterSet. */
    private void setCharacterSet() {
        // Example: the control reports 0 and "dtvCharacterSet" is unset, so configured is 0 and
        // nothing is written. Setting the property to 2 leads to setCharacterSet(2).
        int defaultCharset = getCharacterSet();
        int configuredCharset = getProperty("dtvCharacterSet", defaultCharset,
                false);
        // Builds a summary of the default, available and chosen character sets.
        if (logger_.isInfoEnabled()) {
            StringBuilder sb = new StringBuilder();
            sb.append("default charset ").append(defaultCharset);
            String allCharSets = getCharacterSetList();
            if (allCharSets != null) {
                sb.append("\n\tavailable charsets: ").append(allCharSets);
            }
            sb.append("\n\tusing charset ").append(configuredCharset);
            logger_.debug(sb);
        }
        // Writes only when the configured set differs from the current one.
        if (defaultCharset != configuredCharset) {
            setCharacterSet(configuredCharset);
        }
    }
}

package dtv.hardware.fiscal;

import dtv.hardware.config.HardwareRootConfig;
import dtv.hardware.posprinting.DtvPosPrinter;
import dtv.hardware.posprinting.IPrintStationFactory;
import dtv.hardware.posprinting.IReceiptStation;
import dtv.hardware.statelevel.StateLevel;
import dtv.hardware.types.HardwareType;
import dtv.util.IValueContainer;

import javax.inject.Inject;

/**
 * Fiscal printer to be used for fiscal printers with JPOS driver
 * Handles receipt printing and other fiscal specific functions. This will be backed by a
 * fiscal printer and a related POS printer.
 */

public class FiscalPosPrinter extends DtvPosPrinter {

    @Inject
    private IPrintStationFactory printStationFactory_;
    @Inject
    private IFiscalPrinterHub _fiscalPrinterHub;
    
    private IReceiptStation receiptStation_;
    
    /**
     * Constructor
     * @param argHardwareType The hardware type
     */
    public FiscalPosPrinter(HardwareType<?> argHardwareType) {
        // Nothing else is set up here; the receipt station is created lazily by init() because the
        // injected factory is not yet available during construction.
        super(argHardwareType);
    }
    
    /**
     * Indicates that this printer has no hardware of its own.
     * @return always true
     */
    @Override
    public boolean _NO__HARDWARE() {
        // Always true: this printer has no hardware of its own and prints through the fiscal
        // device that the hub finds for its use.
        return true;
    }
    
    /*
     * (non-Javadoc)
     * @see dtv.hardware.posprinting.DtvPosPrinter#getConfig()
     */
    @Override
    public IValueContainer getConfig() {
        HardwareRootConfig hardwareRoot = getHardwareMgr().getHardwareConfig().getHardwareRoot();
        return hardwareRoot.getDeviceConfig(getHardwareType());
    }
    
    /*
     * (non-Javadoc)
     * @see dtv.hardware.posprinting.DtvPosPrinter#getReceiptStation()
     */
    @Override
    public IReceiptStation getReceiptStation() {
        // init() runs before every read so callers never receive a null station, even if startup
        // has not run yet.
        init();
        return receiptStation_;
    }
    
    /*
     * (non-Javadoc)
     * @see dtv.hardware.core.AbstractDtvGenericDevice#isPresent()
     */
    @Override
    public boolean isPresent() {
        // The hub is queried twice, so a device registered or removed in between could change the
        // result; a missing device reads as not present.
        if (_fiscalPrinterHub.getFiscalDevice(getType().getUse()) == null) {
            return false;
        }
        return _fiscalPrinterHub.getFiscalDevice(getType().getUse()).isPresent();
    }

    /**
     * Are transactions used?
     * @return True if transactions are used
     * @see dtv.hardware.posprinting.DtvPosPrinter#useTransactions()
     */
    @Override
    public boolean useTransactions() {
        // Transactional printing is turned off; each print call goes straight to the fiscal
        // device.
        return false;
    }
    
    /**
     * Performs operations after startup: configures and initializes the receipt station if present.
     * @see dtv.hardware.core.AbstractDtvGenericDevice#afterStartup()
     */
    @Override
    protected void afterStartup() {
        // The station must exist before it can be checked or configured, so init() comes first.
        init();

        // Configuration and initialization happen only when the device is reachable; otherwise the
        // station keeps any earlier state.
        if (receiptStation_.isPresent()) {
            receiptStation_.setConfig(getConfig());
            receiptStation_.initialize(getHardwareStartupMessages());
        }
        
        return;
    }

      /**
     * Should Dtv determine if the device is certified for the current build?
     * @return True if certification needed, else false
     * @see dtv.hardware.posprinting.DtvPosPrinter#checkDtvCertification()
     */
    @Override
    protected boolean checkDtvCertification() {
        return true;
    }

    /**
     * Gets the startup levels for this device. 
     * @return an empty array, no startup levels are used
     * @see dtv.hardware.core.AbstractDtvGenericDevice#getStartupLevels()
     */
    @Override
    protected StateLevel[] getStartupLevels() {
        // An empty array, never null, so callers can loop over it without a check.
        return new StateLevel[0];
    }

    /*
     * Initialize the print station if it is null
     */
    private void init() {
        if (receiptStation_ == null) {
            // Looked up by the fixed name "fiscalReceiptStation"; the cast fails if the factory
            // returns some other station type.
            receiptStation_ = (IReceiptStation) printStationFactory_.getPrintStation("fiscalReceiptStation");
            // This printer is passed in as the owner; the other two arguments are null.
            receiptStation_.init(this, null, null);
        }
    }

}

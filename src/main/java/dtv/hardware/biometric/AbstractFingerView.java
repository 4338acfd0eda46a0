package dtv.hardware.biometric;

import dtv.hardware.IHardwareConfig;
import dtv.hardware.IHardwareMgr;
import dtv.hardware.config.HardwareConfigMgr;
import dtv.hardware.types.HardwareFamilyTypeConstants;
import dtv.hardware.types.HardwareType;
import dtv.i18n.FormattableFactory;
import dtv.pos.framework.ui.config.ResolvedFieldConfig;
import dtv.pos.iframework.form.component.IFormComponent;
import dtv.pos.iframework.form.config.IFormComponentConfig;
import dtv.pos.iframework.hardware.IHardwareType;
import dtv.pos.iframework.ui.model.IFormModel;
import dtv.pos.ui.component.PosComponentFactory;
import dtv.pos.ui.component.PosFormPanel;
import dtv.util.temp.InjectionHammer;

import javax.inject.Inject;
import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * A component that contains multiple images showing the status for a scan.
 * 
 * 
 */
public abstract class AbstractFingerView extends PosFormPanel implements IFormComponent<IFormModel> {

    /**
     * Serialization ID for the Swing panel hierarchy.
     */
    private static final long serialVersionUID = 1L;

    static final Logger logger_ = Logger.getLogger(EnrollFingerView.class);
    /** The component factory in use. */
    static final PosComponentFactory CF = PosComponentFactory.getInstance();

    /** The formattable factory in use. */
    static final FormattableFactory FF = FormattableFactory.getInstance();

    /** The hardware configuration manager in use. */
    static final IHardwareConfig HM = HardwareConfigMgr.getInstance();

    /** The number of times a finger should be scanned. */
    final int SCAN_COUNT = getFingerprintScanCount();

    /** The hardware type to use when looking up the hardware. */
    final String use_ = "FINGERPRINT";

    /** The name of the setting that sets the number of scans for a user. */
    final String scanCount_ = "FingerprintScanCount";

    /** The hardware manager in use. */
    @Inject
    private IHardwareMgr _hardwareMgr;

    /** The configuration. */
    IFormComponentConfig<?> config_;

    /** The current scan index. */
    int scanIndex_ = 0;

    /**
     * Creates a new view, processing its injected members.
     */
    public AbstractFingerView() {
        // Injection runs in the constructor body, after field initializers, so _hardwareMgr is set
        // before getBioDevice() can be called. SCAN_COUNT is computed earlier, which works because
        // getFingerprintScanCount() uses only the static HM, not injected members.
        InjectionHammer.forceAtInjectProcessing(this);
        // The panel only shows scan status and never takes keyboard focus itself.
        setFocusable(false);
    }

    /**
     * {@inheritDoc}
     */
    public IFormComponentConfig<?> getConfig() {
        return config_;
    }

    /**
     * {@inheritDoc}
     */
    public JComponent getContainer() {
        // This panel serves as its own container, display component and focus component.
        return this;
    }

    /**
     * {@inheritDoc}
     */
    public JComponent getDisplayComponent() {
        return this;
    }

    /**
     * {@inheritDoc}
     */
    public JComponent getFocusComponent() {
        return this;
    }

    /**
     * {@inheritDoc}
     */
    public void init(ResolvedFieldConfig argFieidDef) {
        // intentional no-op
    }

    /**
     * {@inheritDoc}
     */
    public void init(IFormComponentConfig<?> argCfg) {
        // Both init(IFormComponentConfig) and setConfig() simply replace the stored configuration.
        config_ = argCfg;
    }

    /**
     * {@inheritDoc}
     */
    public void setConfig(IFormComponentConfig<?> argNewValue) {
        config_ = argNewValue;
    }

    /**
     * Sets the model in use.
     * @see dtv.pos.iframework.form.component.IFormComponent#setModel(dtv.pos.iframework.ui.model.IFormModel)
     */
    @Override
    public void setModel(IFormModel argModel) {
        // The model argument is ignored. Each call runs the init() hook again, so subclasses must
        // tolerate repeated calls.
        init();
    }

    /**
     * Gets the device in use, queries based on hardware type.
     * 
     * @return the biometric device, or {@code null} if none is available.
     */
    protected IDtvBiometricDevice getBioDevice() {
        // HardwareType.forUse may find no type registered for this use, in which case no device
        // lookup is attempted.
        HardwareType<?> type = HardwareType.forUse(HardwareFamilyTypeConstants.BIOMETRIC, use_);
        if (type == null) {
            logger_.debug("null type");
            return null;
        }
        IDtvBiometricDevice device = _hardwareMgr.getDevice(type, IDtvBiometricDevice.class);
        if (device == null) {
            // A missing device is logged but still returned as null. Callers must check for it.
            logger_.warn("null device for " + type);
        }
        return device;
    }

    /**
     * Gets the configured number of scans per finger.
     * 
     * @return the configured scan count, or 3 if the device is not configured.
     */
    protected int getFingerprintScanCount() {
        // This runs during field initialization, before subclass fields are assigned. It relies on
        // use_ and scanCount_ being constant initializers and on the static HM, so those must stay
        // that way.
        IHardwareType<?> type = HardwareType.forUse(HardwareFamilyTypeConstants.BIOMETRIC, use_);
        if (HM.getHardwareRoot().getDeviceConfig(type) != null) {
            // The default of 3 applies both when there is no device config and when the config
            // lacks the FingerprintScanCount setting.
            return HM.getHardwareRoot().getDeviceConfig(type).get(scanCount_, 3);
        }
        return 3;
    }

    /**
     * Should be implemented when extended to resolve hardware.
     */
    protected void init() {

    }

}

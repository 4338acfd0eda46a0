package dtv.hardware.labelprinting.config;

import dtv.hardware.IHardwareMgr;
import dtv.hardware.config.DeviceConfig;
import dtv.hardware.labelprinting.config.elements.Font;
import dtv.hardware.labelprinting.config.elements.ILabel;
import dtv.i18n.formatter.output.IOutputFormatter;
import dtv.util.config.ConfigHelper;
import dtv.util.temp.InjectionHammer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Singleton access point to the label configuration read from LabelConfig, plus printing through
 * the hardware manager.
 */
public class LabelConfigHelper
    extends ConfigHelper<LabelSetConfig> {

    /** The key used to identify the class that will serve as the label configuration helper. */
    private final static String IMPL_KEY = LabelConfigHelper.class.getName();
    private final static Logger _logger = LogManager.getLogger(LabelConfigHelper.class);
    /** Label Configuration Helper instance. */
    private static LabelConfigHelper INSTANCE;

    @Inject
    private IHardwareMgr _hardwareMgr;

    /**
     * Return the Label Configuration Helper.
     * @return Label Configuration Helper
     */
    public static LabelConfigHelper getInstance() {
        // Lazy creation without synchronization, so concurrent first calls can each create and
        // initialize an instance.
        if (INSTANCE == null) {
            // A system property named after this class can name a subclass to use instead. That
            // class needs an accessible no-argument constructor.
            String className = System.getProperty(IMPL_KEY, IMPL_KEY);
            try {
                INSTANCE = (LabelConfigHelper)Class.forName(className).newInstance();
            } catch (Exception ex) {
                _logger.error("An error occurred creating the class [" + className + "].", ex);
                throw new IllegalStateException(ex);
            }
            // initialize runs after INSTANCE is assigned, so a re-entrant getInstance call during
            // initialization sees an uninitialized instance.
            INSTANCE.initialize();
        }
        return INSTANCE;
    }

    /**
     * Forces injection of @Inject fields.
     */
    protected LabelConfigHelper() {
        // Injection is forced here because instances come from reflection, not from the injection
        // container.
        InjectionHammer.forceAtInjectProcessing(this);
    }

    /**
     * Answer a registered font by name.
     * 
     * @param argName - the name of the registered font.
     * @return the Font registered in the provided argName; may be null.
     */
    public Font getFont(String argName) {
        return getRootConfig().getLabelConfiguration().getFont(argName);
    }

    /**
     * Answer a registered formatter by name.
     * 
     * @param argName - the name of the registered formatter.
     * @return the IOutputFormatter registered in the provided argName; may be null.
     */
    public IOutputFormatter getFormatter(String argName) {
        return getRootConfig().getLabelConfiguration().getFormatter(argName);
    }

    /**
     * Answer a configured enabled label by name.
     * 
     * @param argName - the name of the label.
     * @return the label for the name; null if no such name is found or the found label is disabled.
     */
    public ILabel getLabel(String argName) {
        ILabel retval = getRootConfig().getLabelConfiguration().getLabel(argName);
        // Disabled labels are treated as if they were absent.
        if (retval != null && !retval.isEnabled()) {
            return null;
        }
        return retval;
    }

    /**
     * Answer a collection of all configured enabled labels.
     * 
     * @return a Collection of Label objects.
     */
    public Collection<ILabel> getLabels() {
        return getRootConfig().getLabelConfiguration().getLabels().values().stream()
                .filter(e -> e.isEnabled()).collect(Collectors.toList());
    }

    /**
     * Only the first LabelPrinter entry is checked; ZPL means its name equals IpZplLabelPrinter,
     * ignoring case.
     */
    public boolean isUsingZPL(){
        DeviceConfig device[] = _hardwareMgr.getHardwareConfig().getEntries("LabelPrinter");
        return (device == null || device.length == 0)? false : device[0].getName().equalsIgnoreCase("IpZplLabelPrinter");
    }

 /*****************
  * PRINTING METHODS
  *****************/
    public void print(ILabel argLabel)
        throws IOException {
        print(argLabel, 1);
    }

    /**
     * Builds a list that repeats the same label instance, so three copies are three references to
     * one label. Zero or a negative count prints an empty list.
     */
    public void print(ILabel argLabel, int copies)
        throws IOException {
        List<ILabel> labels = new ArrayList<>();
        for (int i = 0; i < copies; i++) {
            labels.add(argLabel);
        }
        print(labels);
    }

    public void print(ILabel[] argLabels)
        throws IOException {
        print(Arrays.asList(argLabels));
    }

    public void print(List<ILabel> labels)
        throws IOException {
        _hardwareMgr.print(labels);
    }

    /**
     * Base name of the configuration file that ConfigHelper loads.
     */
    protected String getConfigFileName() {
        return "LabelConfig";
    }
}

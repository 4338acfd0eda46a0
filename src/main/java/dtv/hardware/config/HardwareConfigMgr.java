/*
 * Loads the hardware configuration file through ConfigHelper and answers hardware queries by
 * delegating to the resulting HardwareRootConfig. getInstance keeps one shared instance, using the
 * class named by a system property when it can be instantiated and this class otherwise; clear
 * drops it so the next call rebuilds it. During loading, getConfigObject maps each element's dtype
 * to a root, device, device list or device reference object. getConfigurationInformation adds an
 * HTML table of the ports the comm library reports.
 */
package dtv.hardware.config;

import dtv.docbuilding.DefaultPrinterTargetInfo;
import dtv.docbuilding.IPrinterTargetInfo;
import dtv.hardware.IHardwareConfig;
import dtv.hardware.IHardwareFamilyTypeMgr;
import dtv.hardware.audio.AudioMgr;
import dtv.hardware.types.HardwareType;
import dtv.pos.iframework.hardware.IHardwareType;
import dtv.util.HtmlReportHelper;
import dtv.util.config.ConfigHelper;
import dtv.util.config.IConfigObject;

import gnu.io.CommPortIdentifier;

import java.util.Enumeration;

import jpos.config.JposEntry;

/**
 * The hardware configuration utility.
 * 
 */
public class HardwareConfigMgr extends ConfigHelper<HardwareRootConfig> implements IHardwareConfig {

	public static final String SYSTEM_PROPERTY = HardwareConfigMgr.class.getName();


	/**
	 * Shared instance; null until getInstance first runs, and again after clear.
	 */
	private static IHardwareConfig INSTANCE;


	/**
	 * Clears the instance for initialization.
	 */
	public static void clear() {
		INSTANCE = null;
	}


	/**
	 * Gets the instance of this class.
	 * 
	 * @return the instance
	 */
	public static IHardwareConfig getInstance() {
		if (INSTANCE == null) {
			// A missing property makes Class.forName fail, as does an unknown or non-instantiable
			// class, and each such failure falls back to this class.
			String className = System.getProperty(SYSTEM_PROPERTY);
			try {
				INSTANCE = (IHardwareConfig)Class.forName(className).newInstance();
			}
			catch (Exception ex) {
				INSTANCE = new HardwareConfigMgr();
			}
		}
		return INSTANCE;
	}


	/**
	 * Creates a new instance of HardwareConfigMgr.
	 * 
	 */
	private HardwareConfigMgr() {
		// The configuration must be loaded before the root is read, because the sound setting is
		// pushed to AudioMgr from it.
		initialize();
		AudioMgr.setPlaySounds(getHardwareRoot().getPlaySounds());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getConfigurationInformation() {

		return  "<H3>Configured Hardware</H3>"+
		   getHardwareRoot().getConfigurationInformation() +
		   "<br><br>" +
		   "<H3>Port Information</H3>" +
		   enumeratePorts();
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public DeviceConfig[] getEntries(String argFamily) {
		return getHardwareRoot().getEntries(argFamily);
	}

	@Override
	public boolean getForceCashDrawerClose() {
		return getHardwareRoot().getForceDrawerClose();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public HardwareRootConfig getHardwareRoot() {
		return getRootConfig();
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class<?> getImplementationClass(HardwareType<?> argType, IHardwareFamilyTypeMgr argFamilyLookup) {
		return getHardwareRoot().getImplementationClass(argType, argFamilyLookup);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getJposEntryKey(String argExpectedFamilyType, HardwareType<?> argType, String argDefault) {
		return getHardwareRoot().getJposEntryKey(argExpectedFamilyType, argType, argDefault);
	}
	/**
	 * {@inheritDoc}
	 */
	
	@Override
   public IPrinterTargetInfo getPrintTargetFromRemote() {
		// Wraps the configured target name, passing null as the second argument.
		String target = getHardwareRoot().getPrintTargetFromRemote();
	    return new DefaultPrinterTargetInfo(target,null);
	}
	@Override
	public boolean getShowPrinterDialog() {
		return getHardwareRoot().getShowPrinterDialog();
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isCustomerControlledDevice(IHardwareType argType)
	{
		return getHardwareRoot().isCustomerControlledDevice(argType);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public JposEntry lookUpOverrides(String argLogicalName, JposEntry argEntry)
	{
		return getHardwareRoot().lookUpOverrides(argLogicalName, argEntry);
	}

	/**
	 * Returns the base name of the hardware configuration file.
	 */
	protected String getConfigFileName()
	{
		// Base name that ConfigHelper uses to locate the file.
		return "HardwareConfig";
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	protected IConfigObject getConfigObject(String argTagName, String argDtype, String argSourceDescription)
	{
		// The dtype comparison ignores case; unknown dtypes go to the helper's defaults.
		if (HardwareRootConfig.DTYPE.equalsIgnoreCase(argDtype)) {
			return new HardwareRootConfig();
		}
		if (DeviceListConfig.DTYPE.equalsIgnoreCase(argDtype)) {
			return new DeviceListConfig();
		}
		if (DeviceConfig.DTYPE.equalsIgnoreCase(argDtype)) {
			return new DeviceConfig();
		}
		if (DeviceRefConfig.DTYPE.equalsIgnoreCase(argDtype))
		{
			return new DeviceRefConfig();
		}
		return super.getConfigObject(argTagName, argDtype, argSourceDescription);
	}


	private String enumeratePorts() {
		HtmlReportHelper html = new HtmlReportHelper();
		html.openTable();
		html.createTableHeader(new String[] {"type", "name", "owner"});
		// Adds one row per port known to the comm library, with its type, name and current owner.
		Enumeration<?> portList = CommPortIdentifier.getPortIdentifiers();
		while (portList.hasMoreElements()) {
			CommPortIdentifier portId = (CommPortIdentifier)portList.nextElement();
			html.createTableRow(new String[] {getTypeName(portId.getPortType()), portId.getName(), portId.getCurrentOwner()}, "#F0F0FF");
		}
		html.closeTable();
		return html.toString();
	}


	private String getTypeName(int argType) {
		// Any port type other than serial or parallel is reported as Other.
		switch (argType) {
			case CommPortIdentifier.PORT_SERIAL:
				return "Serial";

			case CommPortIdentifier.PORT_PARALLEL:
				return "Parallel";
		}
		return "Other";
	}

}

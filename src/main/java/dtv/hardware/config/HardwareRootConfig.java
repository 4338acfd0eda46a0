/*
 * Root of the hardware configuration: collects DeviceConfig and DeviceListConfig children plus
 * global settings for sounds, drawer closing, print targets and the printer dialog. On the first
 * query the devices become lookup maps by use, by family and by JavaPOS key, and the device lists
 * become a map from a base type to its referenced types. Each method that reads these maps calls
 * processDeviceConfigs first, so all children must be added before the first lookup; after that
 * the raw device list is dropped.
 */
package dtv.hardware.config;

import dtv.hardware.IHardwareFamilyTypeMgr;
import dtv.hardware.types.HardwareType;
import dtv.pos.iframework.hardware.IHardwareType;
import dtv.util.DtvMultiStorage;
import dtv.util.HtmlReportHelper;
import dtv.util.StringUtils;
import dtv.util.config.AbstractParentConfig;
import dtv.util.config.ConfigUtils;
import dtv.util.config.IConfigObject;
import dtv.util.xmlexport.IXmlExportable;
import dtv.util.xmlexport.XmlExportAttribute;
import dtv.util.xmlexport.XmlExportWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jpos.config.JposEntry;

public class HardwareRootConfig extends AbstractParentConfig implements IXmlExportable {

	private static final long serialVersionUID = 1L;

	public static final String MAIN_TAG = "Hardware";

	public static final String DTYPE = "Hardware";
	private static final String PLAY_SOUNDS_TAG = "PlaySounds";
	private static final String FORCE_DRAWER_CLOSE_TAG = "ForceDrawerClose";	
	private static final String PRINT_TARGET_FROM_REMOTE_TAG = "PrintTargetFromRemote";
	private static final String FISCAL_PRINTER_TARGET_FROM_REMOTE_TAG = "FiscalPrinterTargetFromRemote";	
	private static final String SHOW_PRINTER_DIALOG_TAG = "ShowPrinterDialog";
	
	/**
	 * Raw devices in parse order; set to null once the lookup maps are built.
	 */
	private List<DeviceConfig> deviceList_ = new ArrayList<DeviceConfig>();
	private final List<DeviceListConfig> deviceListList_ = new ArrayList<DeviceListConfig>();

	/**
	 * When two devices share a use, the later one replaces the earlier.
	 */
	private Map<IHardwareType, DeviceConfig> deviceMapByUse_;
	/**
	 * Maps a family type to every named device of that family.
	 */
	private DtvMultiStorage<String, DeviceConfig> deviceMapByFamily_;
	/**
	 * Keyed by getJposKey, which is the device name unless a key tag was given.
	 */
	private Map<String, DeviceConfig> deviceMapByJposKey_;
	/**
	 * Maps a base hardware type to the types listed for it.
	 */
	private DtvMultiStorage<IHardwareType,IHardwareType> deviceListMap_;

	private boolean playSounds_ = true;
	private boolean forceDrawerClose_ = true;
	private boolean showPrinterDialog_ = false;
	
	/**
	 * Default values that apply when the matching tag is absent.
	 */
	private String printTargetFromRemote_ = "RECEIPT"; 
	private String fiscalPrinterTargetFromRemote_ = "";
	


	public String getConfigurationInformation() {
		processDeviceConfigs();
		HtmlReportHelper html = new HtmlReportHelper();
		html.openTable();
		html.createTableHeader(new String[] {"use", "device", "settings", "source"});

		// Only named devices appear, because nameless ones are dropped while the maps are built.
		Set<String> uses = deviceMapByFamily_.keySet();
		for (String type : uses) {
			List<DeviceConfig> configs = deviceMapByFamily_.getList(type);
			for (DeviceConfig c : configs) {
				StringBuffer overridesDescription = new StringBuffer(c.getOverridesDescription());
				StringUtils.toHtml(overridesDescription);
				html.createTableRow(new String[] {c.getUse().getName(), c.getJposKey(), overridesDescription.toString(), c.getSourceDescription()}, "#F0F0FF");
			}
		}
		html.closeTable();
		return html.toString();
	}


	public DeviceConfig getDeviceConfig(IHardwareType argUse) {
		processDeviceConfigs();
		return deviceMapByUse_.get(argUse);
	}
	
	public List<IHardwareType> getDeviceListForType(IHardwareType argType)
	{
		processDeviceConfigs();
		return deviceListMap_.getList(argType);
	}

	public DtvMultiStorage<String, DeviceConfig> getDeviceMapByFamily() {
		processDeviceConfigs();
		return deviceMapByFamily_;
	}


	public DeviceConfig[] getEntries(String argFamily) {
		processDeviceConfigs();
		List<DeviceConfig> list = deviceMapByFamily_.getList(argFamily);
		return list.toArray(new DeviceConfig[list.size()]);
	}
	
	public String getFiscalPrinterTargetFromRemote(){
		return fiscalPrinterTargetFromRemote_;
	}

	public boolean getForceDrawerClose() {
		return forceDrawerClose_;
	}


	public Class<?> getImplementationClass(HardwareType<?> argUse, IHardwareFamilyTypeMgr argFamilyLookup) {
		processDeviceConfigs();
		// A device's own impl wins; otherwise the family manager supplies the default for the
		// use's family, which also covers uses with no configured device.
		DeviceConfig c = deviceMapByUse_.get(argUse);
		if (c != null) {
			Class<?> impl = c.getImpl();
			if (impl != null) {
				return impl;
			}
		}
		return argFamilyLookup.forName(argUse.getFamily()).getDefaultImplClass();
	}


	public String getJposEntryKey(String argExpectedFamilyType, HardwareType<?> argType, String argDefault) {
		processDeviceConfigs();
		DeviceConfig c = deviceMapByUse_.get(argType);
		// Returns the caller's default when the type has no configured device.
		return (c == null) ? argDefault : c.getJposKey();
	}


	public boolean getPlaySounds() {
		return playSounds_;
	}


	public String getPrintTargetFromRemote() {
		return printTargetFromRemote_;
	}


	public boolean getShowPrinterDialog() {
		return showPrinterDialog_;
	}


	public boolean isCustomerControlledDevice(IHardwareType argType) {
		DeviceConfig dc = getDeviceConfig(argType);
		return (dc == null) ? false : dc.isCustomerControlled();
	}


	public JposEntry lookUpOverrides(String argLogicalName, JposEntry argEntry) {
		processDeviceConfigs();
		// An entry whose logical name matches no device key is returned unchanged.
		DeviceConfig c = deviceMapByJposKey_.get(argLogicalName);
		if (c == null) {
			return argEntry;
		}
		return c.processOverrides(argEntry);
	}


	@Override
	public void setConfigObject(String argKey, IConfigObject argValue) {
		// Device and device list objects are recognised by their type whatever the tag name; other
		// tags match case-insensitively.
		if (argValue instanceof DeviceConfig) {
			deviceList_.add((DeviceConfig)argValue);
		}
		else if (argValue instanceof DeviceListConfig)
		{
			deviceListList_.add((DeviceListConfig)argValue);
		}
		else if (PLAY_SOUNDS_TAG.equalsIgnoreCase(argKey)) {
			playSounds_ = ConfigUtils.toBoolean(argValue);
		}
		else if (FORCE_DRAWER_CLOSE_TAG.equalsIgnoreCase(argKey)) {
			forceDrawerClose_ = ConfigUtils.toBoolean(argValue);
		}
		else if (PRINT_TARGET_FROM_REMOTE_TAG.equalsIgnoreCase(argKey)) {
			printTargetFromRemote_ = argValue.toString();
		}
		else if (FISCAL_PRINTER_TARGET_FROM_REMOTE_TAG.equalsIgnoreCase(argKey)) {
			fiscalPrinterTargetFromRemote_ = argValue.toString();
		}
		else if (SHOW_PRINTER_DIALOG_TAG.equalsIgnoreCase(argKey)) {
			showPrinterDialog_ = ConfigUtils.toBoolean(argValue);
		}
		else {
			warnUnsupported(argKey, argValue);
		}
	}


	@Override
	public void writeXml(XmlExportWriter argW) throws IOException {
		processDeviceConfigs();
		Collection<XmlExportAttribute> attribs = new LinkedList<XmlExportAttribute>();
		// Writes a Hardware element with no attributes around each device's own export, which
		// produces output only for disabled devices.
		argW.writeHeader(DTYPE, attribs);
		Set<String> uses = deviceMapByFamily_.keySet();
		for (String type : uses) {
			List<DeviceConfig> configs = deviceMapByFamily_.getList(type);
			for (IConfigObject object : configs) {
				if (object instanceof IXmlExportable) {
					((IXmlExportable)object).writeXml(argW);
				}
			}
		}
		argW.writeFooter(DTYPE);
	}


	/**
	 * Builds the lookup maps from the configured devices and device lists on first use.
	 */
	private void processDeviceConfigs() {
		// Devices are first keyed by use so that duplicates collapse. Nameless devices are then
		// removed from that map while the rest are indexed by family and JavaPOS key, so a device
		// with an empty name cannot be found by any lookup.
		if (deviceMapByUse_ == null) {
			deviceMapByUse_ = new HashMap<IHardwareType, DeviceConfig>();
			for (DeviceConfig c : deviceList_) {
				deviceMapByUse_.put(c.getUse(), c);
			}
			deviceList_ = null;

			deviceMapByFamily_ = new DtvMultiStorage<String, DeviceConfig>();
			deviceMapByJposKey_ = new HashMap<String, DeviceConfig>();
			
			Iterator<DeviceConfig> iterator = deviceMapByUse_.values().iterator();
			while (iterator.hasNext())
			{
				DeviceConfig c = iterator.next();
				if ( StringUtils.isEmpty(c.getName()) )
				{
					iterator.remove();
				}
				else
				{
					deviceMapByFamily_.put(c.getType(), c);
					deviceMapByJposKey_.put(c.getJposKey(), c);
				}
				
			}
		}
		
		if (deviceListMap_ == null) 
		{
			deviceListMap_ = new DtvMultiStorage<IHardwareType,IHardwareType>();
			for (DeviceListConfig list : deviceListList_ )
			{
				IHardwareType base = list.getBaseHardwareType();
				List<IHardwareType> hwlist = list.getRefList();
				// A list whose type or use is missing has no base and is skipped.
				if( base!= null)
				{
					// Removing the base first lets a later list for the same base replace an
					// earlier one instead of adding to it; a list with no references still clears
					// the base.
					deviceListMap_.remove(base);
					if(null!=hwlist)
					{
						deviceListMap_.putAll(base, hwlist);
					}
				}			
			}
			
		}		
	}

}

/*
 * Describes a list of devices grouped under one base hardware type. The type and use tags identify
 * the base, and each DeviceRef child adds a HardwareType built from the list's type and the
 * reference's use and name. HardwareRootConfig reads the base type and the reference list to map
 * the base to the types it groups.
 */
package dtv.hardware.config;

import dtv.hardware.types.HardwareType;
import dtv.pos.iframework.hardware.IHardwareType;
import dtv.util.config.AbstractParentConfig;
import dtv.util.config.IConfigObject;
import dtv.util.temp.InjectionHammer;

import java.util.ArrayList;
import java.util.List;

public class DeviceListConfig extends AbstractParentConfig implements IConfigObject
{
   private static final long serialVersionUID = 1L;
   public static final String DTYPE = "DeviceList";
   public static final String TYPE_TAG = "type";
   public static final String USE_TAG = "use";
   public static final String REF_TAG = "DeviceRef";
   private String _type;
   private String _use;

   /**
    * Computed lazily from type and use by getBaseHardwareType unless set directly.
    */
   private HardwareType<?> _baseHardwareType;
   /**
    * Stays null until the first DeviceRef arrives or setRefList is called, so callers can get
    * null.
    */
   private List<IHardwareType> _refList;
   
	public DeviceListConfig() {
		super();
		// Unlike DeviceConfig, an injection failure here propagates out of the constructor.
		InjectionHammer.forceAtInjectProcessing(this);
	}


	private void addToRefList(IConfigObject argValue)
	{
		if( null == _refList)
		{
			_refList = new ArrayList<IHardwareType>();
		}
		// Uses the type read so far, so the type tag must come before any DeviceRef element; the
		// value must be a DeviceRefConfig for the cast to succeed.
		_refList.add(HardwareType.forUse(_type,((DeviceRefConfig)argValue).getUse(),((DeviceRefConfig)argValue).getName()));
	}
	
	
	private void initBaseHardwareType()
	{
		if( null != _type && null != _use)
		{
			this.setBaseHardwareType(HardwareType.forUse(_type, _use));	
		}
		
	}

	
	public HardwareType<?> getBaseHardwareType() 
	{
		// Stays null while type or use is missing, and is retried on every call until both are
		// present.
		if( null == _baseHardwareType)
		{
			initBaseHardwareType();
		}
		return _baseHardwareType;
	}	

	public List<IHardwareType> getRefList() 
	{
		return _refList;
	}
	
	
	public String getType() 
	{
		return _type;
	}
	
	
	public String getUse() 
	{
		return _use;
	}	
	

	public void setBaseHardwareType(HardwareType<?> argBaseHardwareType) {
		this._baseHardwareType = argBaseHardwareType;
	}

	/**
	 * Tags match case-insensitively; each DeviceRef adds one entry, and anything else goes to
	 * warnUnsupported.
	 */
	@Override
   public void setConfigObject(String argKey, IConfigObject argValue)
   {
		if (TYPE_TAG.equalsIgnoreCase(argKey)) 
		{
			_type = argValue.toString();
		}
		else if ( USE_TAG.equalsIgnoreCase(argKey)  )
		{
			_use = argValue.toString();		
		}
	   	else if (REF_TAG.equalsIgnoreCase(argKey)) 
			{
				addToRefList(argValue);
			}
		else
		{
			warnUnsupported(argKey, argValue);
		}
   }

	public void setRefList(List<IHardwareType> argRefList) {
		_refList = argRefList;
	}
	
	public void setType(String argType) {
		_type = argType;
	}	
	
	public void setUse(String argUse) {
		_use = argUse;
	}	

}

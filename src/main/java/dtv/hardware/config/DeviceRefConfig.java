/*
 * Holds one DeviceRef entry of a device list: a use, plus a display name given either as a literal
 * or as a translation key. setConfigObject fills the three fields from child tags, and
 * DeviceListConfig reads getUse and getName to build one hardware type per reference.
 */
package dtv.hardware.config;

import dtv.util.StringUtils;
import dtv.util.config.AbstractParentConfig;
import dtv.util.config.IConfigObject;

public class DeviceRefConfig extends AbstractParentConfig implements IConfigObject
{
	/*
       <DeviceRef >
		<use >SCAN_POD</use>
		<translationkey >hardware.POS</translationkey>
		<literal >test</literal>
        </DeviceRef>
    */    
   private static final long serialVersionUID = 1L;
   public static final String DTYPE = "DeviceRef";
   public static final String USE_TAG = "use";
   public static final String TRANSLATION_TAG = "translationkey";
   public static final String NAME_OVERRIDE = "literal";

   private String use_ = null;
   private String translationkey_ = null;
   private String literal_ = null;
   

   /**
    * Gets the literal name, or the translation key if no literal is set.
    * 
    * @return the name
    */
   public String getName() {
		if (StringUtils.isEmpty(literal_)) {
			return translationkey_;
		}
		return literal_;
	}
   /**
    * Returns the resolved name rather than the raw literal, so with no literal it yields the
    * translation key.
    */
   public String getLiteral() {
		return getName();
   }
   public String getTranslationKey() {
		return translationkey_;
   }

   public String getUse() {
	   return use_;
   }
   

	/**
	 * Tags match case-insensitively; any other tag is reported as unsupported.
	 */
	@Override
	public void setConfigObject(String argKey, IConfigObject argValue) {
		if (USE_TAG.equalsIgnoreCase(argKey)) {
			use_ = argValue.toString();
		}
		else if (TRANSLATION_TAG.equalsIgnoreCase(argKey)) {
			translationkey_ = argValue.toString();
		}
		else if (NAME_OVERRIDE.equalsIgnoreCase(argKey)) {
			literal_ = argValue.toString();
		}
		else {
		  warnUnsupported(argKey, argValue);
		}
	}


	
}

/*
 * Holds one configured hardware device: its family type, use, logical name, optional
 * implementation class, priority, enabled and customer-controlled flags, and any extra properties
 * kept as JavaPOS overrides. The parser passes each child element to setConfigObject, which sends
 * known tags to fields and stores any other reflection-capable value in the override map.
 * processOverrides later copies those overrides onto a JposEntry, and get reads them one at a
 * time. writeXml exports only the enabled flag and the name, and only for disabled devices.
 */
package dtv.hardware.config;

import dtv.hardware.types.HardwareType;
import dtv.util.IValueContainer;
import dtv.util.ObjectUtils;
import dtv.util.StringUtils;
import dtv.util.config.AbstractParentConfig;
import dtv.util.config.ClassConfig;
import dtv.util.config.ConfigUtils;
import dtv.util.config.IConfigObject;
import dtv.util.config.IReflectionParameterCapable;
import dtv.util.temp.InjectionHammer;
import dtv.util.xmlexport.IXmlExportable;
import dtv.util.xmlexport.XmlExportAttribute;
import dtv.util.xmlexport.XmlExportWriter;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import jpos.config.JposEntry;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeviceConfig extends AbstractParentConfig implements Comparable<DeviceConfig>, IValueContainer, IXmlExportable {
	private static final Logger logger_ = LogManager.getLogger(DeviceConfig.class);

	
	private static final long serialVersionUID = 1L;

	public static final String MAIN_TAG = "Device";

	public static final String DTYPE = "Device";
	public static final String TYPE_TAG = "type";
	public static final String USE_TAG = "use";
	public static final String NAME_TAG = "name";
	public static final String IMPL_TAG = "impl";
	public static final String PRIORITY_TAG = "priority";
	public static final String ENABLED_TAG = "Enabled";
	private static final String CUSTOMER_CONTROLLED = "customerControlled";


	/**
	 * Extra properties keyed by their configuration tag; setConfigObject fills it, and
	 * processOverrides, get and getOverridesDescription read it.
	 */
	private final Map<String, Object> _jposOverrides = new HashMap<String, Object>();
	private String _type;
	private String _use;
	private String _name;
	/**
	 * Logical JavaPOS key, set only by a child tag whose name equals the device type; otherwise
	 * getJposKey falls back to the name.
	 */
	private String _jposKey;
	private ClassConfig<?> _impl;
	private boolean _customerControlled;
	private int _priority = 0;
	private boolean _enabled = true;


	/**
	 * A value that can give its own configuration text is written with getConfigValue and any
	 * other value with toString; a null value adds no attribute.
	 */
	private static void add(Collection<XmlExportAttribute> attribs, String argTag, Object argValue) {
		if (argValue instanceof IReflectionParameterCapable) {
			attribs.add(new XmlExportAttribute(argTag, ((IReflectionParameterCapable)argValue).getConfigValue()));
		} else if (argValue != null) {
			attribs.add(new XmlExportAttribute(argTag, argValue.toString()));
		}
	}


	/**
	 * Both constructors run injection processing before any field is assigned.
	 */
	public DeviceConfig() {
		init();
	}


	public DeviceConfig(String argFamily, String argUse, String argName) {
		init();
		_type = argFamily;
		_use = argUse;
		_name = argName;
	}


	/**
	 * Orders devices by ascending priority, so priority 1 sorts before priority 5 because 1 - 5 =
	 * -4.
	 */
	@Override
	public int compareTo(DeviceConfig argOther) {
		return _priority - argOther._priority;
	}



	@SuppressWarnings("unchecked")
	@Override
	public <V> V get(String argName, V argDefault) {
		return get(argName, argDefault, true);
	}
	
	
	/**
	 * Looks the name up in the override map and turns a missing entry into an exception, so one
	 * catch path logs it and returns the default. String values are unescaped; values of other
	 * types are returned as stored. argRequired only sets the log level, WARN when required and
	 * DEBUG otherwise, and the two-argument form always passes true.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <V> V get(String argName, V argDefault, boolean argRequired) {
		try {
			V value = (V) _jposOverrides.get(argName);
			if (value == null) {
				throw new Exception("no value for " + argName);
			}
			if (!(value instanceof String)) {
				return value;
			}
			return (V) StringUtils.unescape((String)value);
		} catch (Exception ex) {
			Level l;
			if (argRequired) {
				l = Level.WARN;
			}
			else {
				l = Level.DEBUG;
			}
			logger_.log(l, "unable to read " + argName + " value... using default (" + argDefault + ")", ex);
			return argDefault;
		}
	}
	
	
	public Class<?> getImpl() {
		// Returns null when no impl tag was read, so callers can fall back to a family default.
		return _impl == null ? null : (Class<?>)_impl.getValue();
	}


	public String getJposKey() {
		return _jposKey == null ? _name : _jposKey;
	}


	public String getName() {
		return _name;
	}


	public Map<String, Object> getOverrideMap() {
		return Collections.unmodifiableMap(_jposOverrides);
	}


	public String getOverridesDescription() {
		// Writes one "(class)key=value," line per override, then cuts the final comma and newline;
		// for two overrides the result is two lines with no trailing separator. An empty map
		// returns early, so setLength is never given a negative length.
		StringBuffer sb = new StringBuffer(1024);
		Set<Map.Entry<String, Object>> entrySet = _jposOverrides.entrySet();
		if (entrySet.isEmpty()) {
			return "";
		}
		for (Map.Entry<String, Object> entry : entrySet) {
			sb.append("(");
			sb.append(ObjectUtils.getClassNameFromObject(entry.getValue()));
			sb.append(")");
			sb.append(entry.getKey());
			sb.append("=").append(entry.getValue());
			sb.append(",\n");
		}
		sb.setLength(sb.length()-2);
		return sb.toString();
	}


	public int getPriority() {
		return _priority;
	}


	public String getType() {
		return _type;
	}


	/**
	 * Resolves the use text against the device type on each call; returns null when no use tag was
	 * read.
	 */
	public HardwareType<?> getUse() {
		if (_use == null) {
			return null;
		}
		return HardwareType.forUse(_type, _use);
	}


	public boolean isCustomerControlled() {
		return _customerControlled;
	}

	public boolean isEnabled() {
		// A device with its Enabled flag true but no name still reports false.
		return _enabled  && !StringUtils.isEmpty(getName());
	}
	

	public JposEntry processOverrides(JposEntry argEntry) {
		// Adds every override to the given entry and returns that same entry.
		for (Map.Entry<String, Object> entry : _jposOverrides.entrySet()) {
			argEntry.addProperty(entry.getKey(), entry.getValue());
		}
		return argEntry;
	}


	@Override
	public void setConfigObject(String argKey, IConfigObject argValue) {
		// Tags match case-insensitively, except the JavaPOS key branch, which matches only a tag
		// exactly equal to the type already read, so the type tag must come first. An unrecognised
		// tag whose value is reflection-capable becomes an override, and anything else goes to
		// warnUnsupported.
		if (TYPE_TAG.equalsIgnoreCase(argKey)) {
			_type = argValue.toString();
		}
		else if (USE_TAG.equalsIgnoreCase(argKey)) {
			_use = argValue.toString();
		}
		else if (NAME_TAG.equalsIgnoreCase(argKey)) {
			_name = argValue.toString();
		}
		else if ((_type != null) && (_type.equals(argKey))) {
			_jposKey = argValue.toString();
		}
		else if (IMPL_TAG.equalsIgnoreCase(argKey)) {
			_impl = ConfigUtils.toClassConfig(argValue);
		}
		else if (CUSTOMER_CONTROLLED.equalsIgnoreCase(argKey)) {
			_customerControlled = ConfigUtils.toBoolean(argValue);
		}
		else if (PRIORITY_TAG.equalsIgnoreCase(argKey)) {
			_priority = ConfigUtils.toInt(argValue);
		}
		else if (ENABLED_TAG.equalsIgnoreCase(argKey)) {
			_enabled = ConfigUtils.toBoolean(argValue);
		}
		else if (argValue instanceof IReflectionParameterCapable) {
			Object value = ((IReflectionParameterCapable)argValue).getParamValue();
			_jposOverrides.put(argKey, value);
		}
		else {
			warnUnsupported(argKey, argValue);
		}
	}





	public void setEnabled(Boolean argValue) {
		_enabled = argValue;
	}


	@Override
	public String toString() {
		return "DeviceConfig[use=" + getUse() + "]";
	}


	@Override
	public void writeXml(XmlExportWriter argW) throws IOException {
		// Only disabled devices are written: a Device element with type and use attributes and
		// typed Enabled and name values, recording which devices are switched off.
		if (!_enabled) {
			Collection<XmlExportAttribute> attribs = new LinkedList<XmlExportAttribute>();
			add(attribs, TYPE_TAG, _type);
			add(attribs, USE_TAG, _use);
			argW.writeHeader(DTYPE, attribs);
			Collection<XmlExportAttribute> enabled_attribs = new LinkedList<XmlExportAttribute>();
			add(enabled_attribs, "dtype", "Boolean");
			argW.writeValue(ENABLED_TAG, _enabled, false, enabled_attribs);
			Collection<XmlExportAttribute> name_attribs = new LinkedList<XmlExportAttribute>();
			add(name_attribs, "dtype", "String");
			argW.writeValue(NAME_TAG, _name, false, name_attribs);
			argW.writeFooter(DTYPE);
		}		
	}

	


	private void init() {
		// Injection failures are logged and swallowed, so construction still completes.
		try {
			InjectionHammer.forceAtInjectProcessing(this);
		}
		catch (Exception ex) {
			logger_.catching(ex);
		}
	}


}

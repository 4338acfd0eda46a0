package dtv.hardware.service;

import dtv.util.IValueContainer;
import dtv.util.StringUtils;

import java.util.Iterator;

import jpos.config.JposEntry;
import jpos.config.simple.SimpleEntry;
import jpos.loader.JposServiceLoader;
import jpos.util.JposEntryUtility;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Wraps a JposEntry and exposes its properties as typed values through IValueContainer; iteration
 * walks the wrapped entry's properties.
 */
public class DtvJposEntry implements Iterable<JposEntry.Prop>, IValueContainer {

    private static final Logger logger_ = LogManager.getLogger(DtvJposEntry.class);
    private final JposEntry entry_;

    /**
     * Returns a wrapper over a new SimpleEntry with no properties, so every get falls back to its
     * default.
     */
    public static DtvJposEntry empty() {
        return new DtvJposEntry(new SimpleEntry());
    }

    /**
     * Factory method.
     *
     * @param argEntry An entry object.
     * @return A new entry wrapper object, or null if argEntry is null.
     */
    public static DtvJposEntry make(JposEntry argEntry) {
        if (argEntry == null) return null;
        return new DtvJposEntry(argEntry);
    }

    /**
     * Factory method.
     *
     * @param argEntryKey Optional. If non-null, will attempt to look up a named entry from the entry
     *            registry via JposServiceLoader.getManager().getEntryRegistry().getJposEntry(...).
     * @return A new {@code DtvJposEntry} wrapper object, or null if entryKey does not match a
     *         registered entry.
     */
    public static DtvJposEntry make(String argEntryKey) {
        if (argEntryKey == null) return null;
        JposEntry entry = JposServiceLoader.getManager().getEntryRegistry().getJposEntry(argEntryKey);
        if (entry == null) {
            logger_.warn("no entry named '" + argEntryKey + "'");
            return null;
        }
        return make(entry);
    }

    protected DtvJposEntry(JposEntry argEntry) {
        super();
        entry_ = argEntry;
        // The null check follows the assignment, so a subclass or factory passing null fails here
        // rather than on first use.
        if (entry_ == null) throw new NullPointerException();
    }

    @Override
    public <V> V get(String argName, V argDefault) {
        // Treats every property as required, so read failures are logged at WARN.
        return get(argName, argDefault, true);
    }

    /*
     * String values are unescaped; if the default value has a different supported property type, the
     * string is parsed into that type.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <V> V get(String argName, V argDefault, boolean argRequired) {
        try {
            // A missing property is expected to fail here and fall through to the catch blocks,
            // which return argDefault.
            V value = (V) entry_.getProp(argName).getValue();

            if (!(value instanceof String)) {
                return value;
            }

            // A non-String default asks for a parsed value, e.g. default 0 with stored "5" yields
            // the Integer 5 when Integer is a valid prop type.
            if (argDefault != null && !String.class.isAssignableFrom(argDefault.getClass())) {
                logger_.error(argName + " is not assignable to " + argDefault.getClass());
                if (JposEntryUtility.isValidPropType(argDefault.getClass())) {
                    return (V) JposEntryUtility.parsePropValue(StringUtils.unescape((String) value),
                            argDefault.getClass());
                }
            }
            // Reached when the default is null, a String, or a type JposEntryUtility cannot parse,
            // so the caller gets the unescaped String.
            return (V) StringUtils.unescape((String) value);
        } catch (ClassCastException cle) {
            logger_.error(cle);
            return argDefault;
        } catch (Exception ex) {
            Level l;
            // Only the log level depends on argRequired; either way the default is returned.
            if (argRequired) {
                l = Level.WARN;
            } else {
                l = Level.DEBUG;
            }
            logger_.log(l, "unable to read " + argName + " value... using default (" + argDefault + ")", ex);
            return argDefault;
        }
    }

    public JposEntry getJposEntry() {
        return entry_;
    }

    public String getLogicalName() {
        return entry_.getLogicalName();
    }

    @Override
    public Iterator<JposEntry.Prop> iterator() {
        return entry_.getProps();
    }
}

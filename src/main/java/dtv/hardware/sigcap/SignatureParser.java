package dtv.hardware.sigcap;

import dtv.pos.iframework.hardware.IHardwareType;
import dtv.util.StringUtils;

import java.awt.Point;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Definition for abstract literal-name singleton-based class that parses digitizer signature data.
 * 
 * 
 */
public abstract class SignatureParser implements Comparable<SignatureParser> {
    private static final Logger LOG = LogManager.getLogger(SignatureParser.class);

    /**
     * Registry sorted by compareTo, so higher priority comes first. Each constructor adds itself
     * to it.
     */
    private static final SortedSet<SignatureParser> INSTANCES = new TreeSet<>();

    /**
     * Definition of up pen value
     */
    protected static final Point PEN_UP = new Point(-1, -1);

    static {
        // Constructing each parser registers it. The instances are kept only through INSTANCES.
        new Ncr5991SignatureParser();
        new ThreeByteAsciiSignatureParser();
        new TwoByteBinarySignatureParser();
    }

    /**
     * Returns the parsers in priority-order.
     * 
     * @return parsers
     */
    public static SortedSet<SignatureParser> getParsers() {
        return Collections.unmodifiableSortedSet(INSTANCES);
    }

    /**
     * Parses the {@code argBytes} into a signature using the parsers found by {@link #getParsers()}.
     * 
     * @param argSourceType device type that captured the signature
     * @param argBytes to parse
     * @param argMaxY value from the sigcap
     * @return the parsed signature, or an error signature if no parser succeeded
     */
    @SuppressWarnings("boxing")
    public static ISignature parse(IHardwareType argSourceType, byte[] argBytes, int argMaxY) {

        Collection<Point> points = null;
        // The first parser whose canParse accepts the bytes and whose parse returns non-null wins.
        // A parser that returns null lets later parsers try.
        for (SignatureParser parser : getParsers()) {
            if (!parser.canParse(argBytes)) {
                LOG.debug(() -> "Parser [" + parser.getName() + "] is not able to parse signature");
                continue;
            }
            LOG.debug(() -> "Attempting to parse signature using [" + parser + "]");
            points = parser.parse(argBytes, argMaxY);
            if (points != null) {
                break;
            }
            LOG.warn(() -> "Parser [" + parser.getName() + "] failed to parse signature successfully");
        }

        ISignature sig;
        if (points == null) {
            LOG.error("Unable to parse signature with any parser");
            sig = Signature.forError(argSourceType);
        } else {
            // pointArray is already the right size, so toArray fills and returns it.
            Point[] pointArray = points.toArray(new Point[points.size()]);
            sig = new Signature(true, argSourceType, points.toArray(pointArray), false, false);
        }
        return sig;
    }

    private final String _name;
    private final int _priority;

    /**
     * Constructor.
     * 
     * @param argName of parser
     * @param argPriority to determine order parsers are attempted
     */
    protected SignatureParser(String argName, int argPriority) {
        if (StringUtils.isEmpty(argName)) {
            throw new IllegalArgumentException("Invalid name [" + StringUtils.nonNull(argName) + "]");
        }

        // Names are stored upper-cased and trimmed, and they break ties in ordering.
        _name = argName.toUpperCase().trim();
        _priority = argPriority;
        // This leaks this from the constructor. Subclass fields are not yet set when it is added,
        // but ordering uses only the priority and name set above.
        INSTANCES.add(this);
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public final int compareTo(SignatureParser o) {
        if (o == null) {
            throw new ClassCastException("Unable to compare objects");
        }
        // The order is descending by priority. For example, 500 sorts before 50, and 50 before
        // -500. A subtraction this large cannot overflow with these values.
        int p = o.getPriority() - getPriority();
        if (p != 0) {
            return p;
        }
        return getName().compareTo(o.getName());
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(Object obj) {
        // Identity equality, so two parsers with the same name and priority never count as equal.
        // TreeSet still treats them as duplicates through compareTo.
        return (this == obj);
    }

    /**
     * Returns the parse name.
     * 
     * @return name
     */
    public final String getName() {
        return _name;
    }

    /**
     * Returns the priority for this parser. Higher priorities are parsed first.
     * 
     * @return priority
     */
    public final int getPriority() {
        return _priority;
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public final int hashCode() {
        return getName().hashCode();
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        return getClass().getName() + "::" + getName();
    }

    /**
     * Determines whether or not the parser is able to parse {@code argBytes}.
     * 
     * @param argBytes to parse
     * @return true if it can parse these bytes
     */
    protected abstract boolean canParse(byte[] argBytes);

    /**
     * Parses the bytes into a signature's points.
     * 
     * @param argBytes to parse
     * @param argMaxY maximum value of y expected from the sigcap
     * @return list of point data
     */
    protected abstract List<Point> parse(byte[] argBytes, int argMaxY);
}

/*
 * Formats byte buffers for logging at one of three detail levels, fixed once at class load. When
 * both development mode and the trace property hold, the buffer is dumped in full. When only one
 * holds, the first five bytes are shown plain and later digits are masked. Otherwise only the
 * first five bytes appear, followed by a count of the bytes left out. Instances wrap a buffer and
 * format so that toString applies the same masking.
 */
package dtv.hardware.ingenico.rba;

import dtv.util.ApplicationMode;
import dtv.util.ByteArray;
import dtv.util.ByteDumpFormat;
import dtv.util.ByteUtils;

public class LogMasker {

    private static final boolean IS_DEVELOPER = ApplicationMode.isDevelopment();

    private static final boolean TRACE_CONFIGURED = Boolean.getBoolean("dtv.auth.log.trace");

    public static final boolean TRACE = IS_DEVELOPER || TRACE_CONFIGURED;

    /**
     * Needs both development mode and the dtv.auth.log.trace system property, while TRACE needs
     * only one of them.
     */
    public static final boolean ULTRA_TRACE = IS_DEVELOPER && TRACE_CONFIGURED;

    private static final int LOG_TRUNC_LEN = 5;

    /**
     * @param argBytes
     * @return
     *
     */
    public static String maskForLog(byte[] argBytes) {
        return maskForLog(argBytes, null);
    }

    /**
     * @param argBytes
     * @param argFormat
     * @return
     *
     */
    public static String maskForLog(byte[] argBytes, ByteDumpFormat argFormat) {
        if (ULTRA_TRACE) {
            return ByteUtils.toString(argBytes, argFormat);
        } else {

            StringBuilder sb = new StringBuilder();
            // The first LOG_TRUNC_LEN bytes are written plain whatever argFormat says; argFormat
            // is used only by the full dump.
            ByteUtils.toString(sb, argBytes, 0, LOG_TRUNC_LEN, ByteDumpFormat.PLAIN);

            if (TRACE) {
                for (int i = LOG_TRUNC_LEN; i < argBytes.length; i++) {
                    byte b = argBytes[i];
                    // ASCII digits become '_' so numeric content stays hidden while the rest stays
                    // readable, e.g. trailing bytes "A12B" log as "A__B".
                    switch(b) {
                    
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        sb.append("_");
                        break;
                        
                    default:
                        ByteUtils.appendPlain(sb, b);
                    }
                }

            } else {
                // A 12-byte buffer gives 7, logged as "(...7 more)", while a buffer of five bytes
                // or fewer gets no suffix.
                int truncatedCount = argBytes.length - LOG_TRUNC_LEN;

                if (truncatedCount > 0) {
                    sb.append("(...").append(truncatedCount).append(" more)");
                }
            }
            return sb.toString();
        }
    }

    /**
     * @param argAdapter
     * @return
     *
     */
    public static String maskForLog(LogMasker argAdapter) {
        return maskForLog(argAdapter.getBytes().toArray(), argAdapter.getFormat());
    }

    private final ByteArray ba_;
    private final ByteDumpFormat format_;

    /**
     * @param argBa
     */
    public LogMasker(byte[] argBa) {
        this(new ByteArray(argBa), null);
    }

    /**
     * @param argBa
     */
    public LogMasker(ByteArray argBa) {
        this(argBa, null);
    }

    /**
     * @param argBa
     * @param argFormat
     */
    public LogMasker(ByteArray argBa, ByteDumpFormat argFormat) {
        super();
        ba_ = argBa;
        format_ = argFormat;
    }

    /**
     * @return the ba_
     */
    public ByteArray getBytes() {
        return ba_;
    }

    /**
     * @return the format_
     */
    public ByteDumpFormat getFormat() {
        return format_;
    }

    @Override
    public String toString() {
        // Lets an instance be passed straight to a log message and come out masked exactly like
        // maskForLog.
        return maskForLog(this);
    }
    

}

package dtv.util;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.function.Supplier;

/**
 * A {@link Format} that may be shared between threads: each thread uses its own copy.
 */
public final class ThreadSafeFormat extends Format {

    private static final long serialVersionUID = 1L;

    /**
     * Formats such as DecimalFormat keep state while they work and must not be shared between
     * threads. Transient because a ThreadLocal cannot be serialized.
     */
    private final transient ThreadLocal<Format> format_;

    private ThreadSafeFormat(Supplier<Format> argFactory) {
        format_ = ThreadLocal.withInitial(argFactory);
    }

    /** @return a shared decimal format with the given pattern, e.g. "000" */
    public static Format getDecimalInstance(String argPattern) {
        // Each thread builds its copy on first use, so an invalid pattern throws there, not here.
        return new ThreadSafeFormat(() -> new DecimalFormat(argPattern));
    }

    @Override
    public StringBuffer format(Object argObj, StringBuffer argTo, FieldPosition argPos) {
        return format_.get().format(argObj, argTo, argPos);
    }

    @Override
    public Object parseObject(String argSource, ParsePosition argPos) {
        return format_.get().parseObject(argSource, argPos);
    }
}

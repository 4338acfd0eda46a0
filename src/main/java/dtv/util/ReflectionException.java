package dtv.util;

/**
 * Thrown when a reflective lookup or call (of a class, constructor or method) fails.
 */
public class ReflectionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ReflectionException(String argMessage) {
        super(argMessage);
    }

    /**
     * Unchecked; the cause is the underlying failure, with InvocationTargetException already
     * unwrapped by ObjectUtils.
     */
    public ReflectionException(String argMessage, Throwable argCause) {
        super(argMessage, argCause);
    }
}

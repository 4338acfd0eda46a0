package dtv.util;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.Objects;

/**
 * Object and reflection helpers.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /** @return true if both are null or equal; numbers compare by value, so 1.0 matches 1.00 */
    public static boolean equivalent(Object argA, Object argB) {
        // BigDecimal.equals also compares scale, so 1.0 and 1.00 would differ; compareTo ignores
        // scale. Only two BigDecimals get this; mixed number types fall through to Objects.equals.
        if (argA instanceof BigDecimal && argB instanceof BigDecimal) {
            return ((BigDecimal) argA).compareTo((BigDecimal) argB) == 0;
        }
        return Objects.equals(argA, argB);
    }

    /** @return the class name of the object, or "null" */
    public static String getClassNameFromObject(Object argObject) {
        return argObject == null ? "null" : argObject.getClass().getName();
    }

    /**
     * Creates an object through its public no-argument constructor.
     * @throws ReflectionException if that fails
     */
    public static Object createInstance(Class<?> argClass) {
        // Empty type and argument arrays select the no-argument constructor.
        return createInstance(argClass, new Class<?>[0], new Object[0]);
    }

    /**
     * Creates an object through the public constructor with the given parameter types.
     * @throws ReflectionException if that fails
     */
    public static Object createInstance(Class<?> argClass, Class<?>[] argTypes, Object[] argArgs) {
        try {
            return argClass.getConstructor(argTypes).newInstance(argArgs);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            // The constructor's own exception becomes the cause, not its reflective wrapper.
            throw new ReflectionException("cannot create " + argClass, cause(ex));
        }
    }

    /**
     * Calls a chain of public no-argument methods, e.g. "getItem.getDescription", each on the
     * result of the one before; a null result ends the chain with null.
     * @param argContext said in the message of a failure
     * @throws ReflectionException if a method is missing or fails
     */
    public static Object invokeMethodChain(String argChain, Object argTarget, String argContext) {
        Object o = argTarget;
        // Names are trimmed, so "getItem . getDescription" also works. An empty name, as from
        // "a..b", finds no method and fails.
        for (String name : StringUtils.split(argChain, '.')) {
            // Checked before each call, so a null target gives null without calling anything.
            if (o == null) {
                return null;
            }
            try {
                o = o.getClass().getMethod(name.trim()).invoke(o);
            } catch (ReflectiveOperationException | RuntimeException ex) {
                throw new ReflectionException("cannot call " + name + " on "
                        + getClassNameFromObject(o) + " (" + argContext + ")", cause(ex));
            }
        }
        return o;
    }

    private static Throwable cause(Exception argEx) {
        // InvocationTargetException only wraps; its cause is what the called code threw.
        return argEx instanceof InvocationTargetException ? argEx.getCause() : argEx;
    }
}

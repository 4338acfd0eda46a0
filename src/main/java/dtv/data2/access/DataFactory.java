package dtv.data2.access;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Makes and finds data-model objects. The hardware layer runs without the application's
 * database: records come in through the objects the application hands over, so look-ups find
 * nothing, and new objects are plain property holders.
 */
public final class DataFactory {

    private static final Logger logger_ = LogManager.getLogger(DataFactory.class);

    private DataFactory() {}

    /**
     * @return a new object of the model interface whose getters return what its setters stored
     *         (null, false or zero before that)
     */
    public static <T> T createObject(Class<T> argType) {
        Map<String, Object> values = new HashMap<>();
        Object o = Proxy.newProxyInstance(argType.getClassLoader(), new Class<?>[] {argType}, (proxy, m, args) -> {
            String name = m.getName();
            if (name.equals("equals")) {
                return proxy == args[0];
            } else if (name.equals("hashCode")) {
                return System.identityHashCode(proxy);
            } else if (name.equals("toString")) {
                return argType.getSimpleName() + values;
            } else if (name.startsWith("set") && args != null && args.length == 1) {
                values.put(name.substring(3), args[0]);
                return null;
            }
            Object v = name.startsWith("get") ? values.get(name.substring(3))
                : name.startsWith("is") ? values.get(name.substring(2)) : null;
            Class<?> rt = m.getReturnType();
            if (v == null && rt.isPrimitive()) {
                return (rt == boolean.class) ? Boolean.FALSE : (rt == void.class) ? null
                    : (rt == char.class) ? Character.valueOf('\0') : convert(rt, 0L);
            }
            return v;
        });
        return argType.cast(o);
    }

    /**
     * @return the record with that id, or null when it cannot be found
     */
    public static IDataModel getObjectByIdNoThrow(IObjectId argId) {
        logger_.debug("no record store; [{}] not found", argId);
        return null;
    }

    /**
     * @return the records the query finds (never null)
     */
    public static <T> IQueryResultList<T> getObjectByQueryNoThrow(IQueryKey<T> argKey, Map<String, Object> argParams) {
        logger_.debug("no record store; query [{}] {} finds nothing", argKey.getName(), argParams);
        return new ResultList<>();
    }

    private static Object convert(Class<?> argType, long argValue) {
        if (argType == int.class) {
            return (int) argValue;
        } else if (argType == short.class) {
            return (short) argValue;
        } else if (argType == byte.class) {
            return (byte) argValue;
        } else if (argType == double.class) {
            return (double) argValue;
        } else if (argType == float.class) {
            return (float) argValue;
        }
        return argValue;
    }

    private static class ResultList<T> extends ArrayList<T> implements IQueryResultList<T> {
        private static final long serialVersionUID = 1L;
    }
}

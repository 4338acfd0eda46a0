package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import jpos.JposConst;
import jpos.loader.JposServiceInstance;
import jpos.services.EventCallbacks;

/**
 * STAND-IN helper shared by the stand-in JavaPOS services that play a whole device category through
 * a dynamic proxy of its service interface: it keeps the open, claim and enable state and the event
 * callbacks; the members a subclass does not answer return false, 0, "" or null.
 */
public abstract class ProxyService implements InvocationHandler, JposConst {

    /** Returned by {@link #handle} for a member it does not answer. */
    protected static final Object UNHANDLED = new Object();

    private volatile EventCallbacks callbacks_;
    private volatile int state_ = JPOS_S_CLOSED;
    private volatile boolean claimed_;
    private volatile boolean enabled_;

    /** Makes the service: a proxy of <code>argService</code> answered by <code>argHandler</code>. */
    protected static JposServiceInstance make(Class<?> argService, ProxyService argHandler) {
        return (JposServiceInstance)Proxy.newProxyInstance(argService.getClassLoader(),
                new Class<?>[] {argService, JposServiceInstance.class}, argHandler);
    }

    @Override
    public Object invoke(Object argProxy, Method argMethod, Object[] argArgs) throws Throwable {
        Object[] args = (argArgs == null) ? new Object[0] : argArgs;
        switch (argMethod.getName()) {
            case "open":
                callbacks_ = (EventCallbacks)args[1];
                state_ = JPOS_S_IDLE;
                return null;
            case "close":
                state_ = JPOS_S_CLOSED;
                claimed_ = enabled_ = false;
                return null;
            // Claim ignores its timeout and always succeeds, and enabling needs no claim, whereas
            // a JavaPOS service can fail a claim on timeout and refuses to enable an unclaimed
            // exclusive device.
            case "claim":
                claimed_ = true;
                return null;
            case "release":
                claimed_ = enabled_ = false;
                return null;
            case "setDeviceEnabled":
                enabled_ = (Boolean)args[0];
                return null;
            case "getClaimed":
                return claimed_;
            case "getDeviceEnabled":
                return enabled_;
            case "getState":
                return state_;
            case "getDeviceServiceVersion":
                return 1014000;
            case "hashCode":
                return System.identityHashCode(argProxy);
            case "equals":
                return argProxy == args[0];
            case "toString":
                return getClass().getSimpleName();
            default:
        }
        Object result = handle(argMethod.getName(), args);
        if (result != UNHANDLED) {
            return result;
        }
        Class<?> type = argMethod.getReturnType();
        return (type == boolean.class) ? Boolean.FALSE : (type == int.class) ? Integer.valueOf(0)
                : (type == String.class) ? "" : null;
    }

    /** The callbacks given to open, through which events reach the control. */
    protected final EventCallbacks callbacks() {
        return callbacks_;
    }

    /** Answers a member of the service interface, or returns {@link #UNHANDLED}. */
    protected abstract Object handle(String argMethod, Object[] argArgs) throws Exception;
}

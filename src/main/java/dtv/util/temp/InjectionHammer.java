package dtv.util.temp;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Injects the @Inject members of objects built outside Spring (devices, listeners, services) from the running
 * context. It is a bean of that context, which hands itself over when it loads.
 */
public class InjectionHammer implements ApplicationContextAware {
    private static final Logger LOG = LogManager.getLogger(InjectionHammer.class);
    /**
     * Volatile so a context set on the loading thread is seen by other threads.
     */
    private static volatile ApplicationContext CONTEXT;

    /**
     * Autowires the object from the running context; without one it is left as it is.
     */
    public static void forceAtInjectProcessing(Object argTarget) {
        // Read once, so the null check and the use see the same context.
        ApplicationContext context = CONTEXT;
        if (context == null) {
            // Without a context the object stays uninjected and only a debug line is logged; a
            // null target throws NullPointerException.
            LOG.debug("no Spring context to inject {}", argTarget.getClass().getName());
        } else {
            context.getAutowireCapableBeanFactory().autowireBean(argTarget);
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext argContext) {
        // A later context replaces the earlier one.
        CONTEXT = argContext;
    }
}

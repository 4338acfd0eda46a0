package dtv.hardware.posprinting;

import org.apache.log4j.Logger;

/**
 * Enqueues print data. Holds the singleton {@link IPrintQueue}, whose class may be
 * named by the system property {@link #SYSTEM_PROPERTY}; otherwise a
 * {@link ConcurrentPrintQueue} is used.
 */
public class PrintQueue {

    /**
     * Number of finished jobs kept for history.
     */
    protected static final int HISTORY_SIZE = 10;

    private static final Logger logger_ = Logger.getLogger(PrintQueue.class);

    private static IPrintQueue INSTANCE;

    /**
     * The system property.
     */
    public static final String SYSTEM_PROPERTY = PrintQueue.class.getName();

    /**
     * Gets the singleton instance.
     *
     * @return IPrintQueue
     */
    public static IPrintQueue getInstance() {
        // The unsynchronized check is only a fast path; makeInstance is synchronized, but two
        // threads can still both see null here and both assign.
        if (INSTANCE == null) {
            INSTANCE = makeInstance();
        }

        return INSTANCE;
    }

    /**
     * Shuts down the singleton.
     */
    public static void shutdown() {
        if (INSTANCE != null) {
            INSTANCE.shutdown();
            INSTANCE = null;
        }
    }

    /**
     * Creates a singleton instance.
     *
     * @return the singleton instance.
     */
    protected static synchronized IPrintQueue makeInstance() {
        if (INSTANCE == null) {
            // If the property is unset, className is null and Class.forName throws; this and any
            // other failure is caught and falls back to ConcurrentPrintQueue.
            String className = System.getProperty(SYSTEM_PROPERTY);

            try {
                return (IPrintQueue) Class.forName(className).newInstance();
            } catch (Throwable ex) {
                // Logged only at trace level because using the default queue is the normal outcome
                // when no class is configured.
                logger_.trace("CAUGHT EXCEPTION", ex);
                return new ConcurrentPrintQueue();
            }
        }

        return INSTANCE;
    }
}

package dtv.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factories that name their threads after a base name plus a running number.
 */
public final class DtvThreadFactory implements ThreadFactory {

    /** A factory of user (non-daemon) threads. */
    public static ThreadFactory make(String argName) {
        return new DtvThreadFactory(null, argName, false);
    }

    /** A factory of daemon threads. */
    public static ThreadFactory makeForDaemons(String argName) {
        return new DtvThreadFactory(null, argName, true);
    }

    /** A factory of daemon threads in the group. */
    public static ThreadFactory makeForDaemons(ThreadGroup argGroup, String argName) {
        return new DtvThreadFactory(argGroup, argName, true);
    }

    private final ThreadGroup group_;
    private final String name_;
    private final boolean daemon_;
    private final AtomicInteger count_ = new AtomicInteger();

    private DtvThreadFactory(ThreadGroup argGroup, String argName, boolean argDaemon) {
        group_ = argGroup;
        name_ = argName;
        daemon_ = argDaemon;
    }

    @Override
    public Thread newThread(Runnable argRunnable) {
        // Numbers start at 1 and count per factory, as in "FileDeleter-1" and "FileDeleter-2". A
        // null group leaves the choice of group to Thread.
        Thread t = new Thread(group_, argRunnable, name_ + "-" + count_.incrementAndGet());
        // Daemon threads do not keep the JVM from exiting, and their pending work is dropped at
        // exit.
        t.setDaemon(daemon_);
        return t;
    }
}

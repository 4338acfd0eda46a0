package dtv.util.log4j2;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * Changes the level of a log4j2 logger at run time.
 */
public final class LogLevelChanger {

    private final String name_;

    private LogLevelChanger(String argName) {
        name_ = argName;
    }

    /** @return a changer for the logger of the class */
    public static LogLevelChanger getLogger(Class<?> argClass) {
        // Uses the class's full name, the same name LogManager.getLogger(Class) gives.
        return new LogLevelChanger(argClass.getName());
    }

    /** Sets the level of the logger. */
    public void setLevel(Level argLevel) {
        // Also reaches child loggers that have no level of their own.
        Configurator.setLevel(name_, argLevel);
    }
}

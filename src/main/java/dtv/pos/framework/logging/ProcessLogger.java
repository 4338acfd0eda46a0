package dtv.pos.framework.logging;

import dtv.util.config.IHasSourceDescription;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Logs the steps of a process flow (e.g. how an input was classified) on the "ProcessFlow" logger.
 */
public class ProcessLogger {
    private static final Logger LOG = LogManager.getLogger("ProcessFlow");

    /**
     * Logs one step at INFO level.
     * @param argStep the step name
     * @param argSubject the object processed
     * @param argSource the configuration that decided the step, or null
     * @param argResult the result, or null
     * @param argDetail free text
     */
    public void info(String argStep, Object argSubject, IHasSourceDescription argSource, Object argResult,
            String argDetail) {
        // Checked first so the message is not built when INFO is off.
        if (!LOG.isInfoEnabled()) {
            return;
        }
        StringBuilder sb = new StringBuilder("[").append(argStep).append("] ").append(argSubject);
        if (argDetail != null) {
            // Appended straight after the subject with no separator: step "classify", subject
            // "123", detail " by length", result "SKU" gives "[classify] 123 by length = SKU".
            sb.append(argDetail);
        }
        if (argResult != null) {
            sb.append(" = ").append(argResult);
        }
        if (argSource != null) {
            sb.append(" (from ").append(argSource.getSourceDescription()).append(')');
        }
        LOG.info(sb.toString());
    }
}

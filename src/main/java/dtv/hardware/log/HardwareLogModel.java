package dtv.hardware.log;

import dtv.hardware.IDtvDevice;
import dtv.hardware.IDtvJposDevice;
import dtv.hardware.posprinting.IPosPrintStation;
import dtv.hardware.types.HardwareType;
import dtv.logbuilder.model.AbstractLogModel;
import dtv.util.StringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import jpos.JposException;

import org.apache.log4j.Logger;

/**
 * Log model describing a hardware event of a device, with a severity, an
 * optional event ID and a list of parameters.
 * 
 */
@SuppressWarnings("serial")
public class HardwareLogModel extends AbstractLogModel implements IHardwareLogModel {

    /**
     * Package-visible so the anonymous parameter objects built in the constructor can log through
     * it.
     */
    static final Logger logger_ = Logger.getLogger(HardwareLogModel.class);

    public static final String SEVERITY_INFO = "Information";
    public static final String SEVERITY_WARN = "Warning";
    public static final String SEVERITY_ERROR = "Fault";

    final IDtvDevice source_;

    private String severity_;
    private String eventId_;
    private final String message_;
    private final Throwable throwable_;
    private final List<IHardwareLogParameter> parameterList_;
    private String fullMessage_;

    /**
     * Constructor that creates a new HardwareLogModel start with a source and optional message.
     *
     * @param argSource
     * @param argMessage
     */
    public HardwareLogModel(IDtvDevice argSource, String argMessage) {
        this(argSource, argMessage, null);
    }

    /**
     * Constructor for a new HardwareLogModel start with an object, a message,
     * and an optional throwable.
     *
     * @param argSource
     * @param argMessage
     * @param argThrowable
     */
    public HardwareLogModel(IDtvDevice argSource, String argMessage,
            Throwable argThrowable) {

        // The list must exist before the addParameter calls below, which run during construction.
        parameterList_ = new ArrayList<IHardwareLogParameter>();
        message_ = argMessage;
        throwable_ = argThrowable;
        source_ = argSource;
        String severity = SEVERITY_INFO;
        // A supplied throwable raises the default severity to Fault; otherwise it is Information.
        // Both can be changed later through setSeverity.
        if (argThrowable != null) {
            severity = SEVERITY_ERROR;
        }
        severity_ = severity;
        String noEventId = null;
        eventId_ = noEventId;

        if (source_ instanceof IPosPrintStation) {
            // The value is an object whose toString is evaluated lazily, so the station name is
            // read when the parameter is rendered, not at construction. A failure there is logged
            // and turns into the text "null".
            addParameter(new HardwareLogParameter("station", //$NON-NLS-1$
                    new Object() {
                        @Override
                        public String toString() {
                            try {
                                return ((IPosPrintStation) source_).getStationName();
                            } catch (Exception ex) {
                                logger_.error("CAUGHT EXCEPTION", ex);
                                return null;
                            }
                        }
                    }));
        }

        // The message parameter is added only if there is a throwable or a non-empty message, and
        // it is also computed lazily.
        if (throwable_ != null || !StringUtils.isEmpty(message_)) {
            addParameter(new HardwareLogParameter("message", new Object() {
                @Override
                public String toString() {
                    return getFullMessage();
                }
            }));
        }
    }

    @Override
    public void addParameter(IHardwareLogParameter argParameter) {
        parameterList_.add(argParameter);
    }

    @Override
    public String getDeviceName() {
        String name = null;
        // JPOS devices are identified by their entry key rather than their display name.
        if (source_ instanceof IDtvJposDevice) {
            name = ((IDtvJposDevice) source_).getJposEntryKey();
        } else {
            name = source_.getName();
        }
        return name;
    }

    @Override
    public HardwareType<?> getDeviceType() {
        return source_.getType();
    }

    @Override
    public String getEventId() {
        return eventId_;
    }

    @Override
    public IHardwareLogParameter[] getParameters() {
        // Returns a copy, so callers cannot alter the model's parameter list through the array.
        return parameterList_.toArray(new IHardwareLogParameter[parameterList_.size()]);
    }

    @Override
    public String getSeverity() {
        return severity_;
    }

    /**
     * Sets the event ID for this log model.
     *
     * @param newValue The new event ID.
     */
    public void setEventId(String newValue) {
        eventId_ = newValue;
    }

    /**
     * Sets the severity for this log model.
     *
     * @param newValue The new severity.
     */
    public void setSeverity(String newValue) {
        severity_ = newValue;
    }

    /**
     * Built once and cached; message_ and throwable_ are final, so the cached text never goes
     * stale.
     */
    String getFullMessage() {
        if (fullMessage_ == null) {
            StringWriter sw = new StringWriter();
            // The PrintWriter writes into this same buffer, which is why the stack trace lands
            // after the message.
            StringBuffer sb = sw.getBuffer();

            // Always log the message first.
            if (message_ != null) {
                sb.append(message_);
            }

            // If a throwable was passed in, add the stack trace to the message.
            if (throwable_ != null) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                PrintWriter pw = new PrintWriter(sw);
                throwable_.printStackTrace(pw);
                if (throwable_ instanceof JposException) {
                    logOriginalException(pw, ((JposException) throwable_).getOrigException());
                }
            }
            // Trimming drops the trailing newline that printStackTrace leaves.
            fullMessage_ = sb.toString().trim();
        }

        return fullMessage_;
    }

    private void logOriginalException(PrintWriter pw, Throwable argThrowable) {
        Throwable throwable = argThrowable;
        // Follows the chain of wrapped JPOS original exceptions until one is not a JposException
        // or has no original.
        while (throwable != null) {
            pw.print("\nOriginal exception: ");
            throwable.printStackTrace(pw);
            if (throwable instanceof JposException) {
                throwable = ((JposException) throwable).getOrigException();
            } else {
                throwable = null;
            }
        }
    }

}

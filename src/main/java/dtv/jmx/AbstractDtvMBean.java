package dtv.jmx;

import java.lang.management.ManagementFactory;

import javax.management.ObjectName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.jmx.export.MBeanExporter;

/**
 * Base of the management beans. When the Spring context has set the bean up, it is registered on
 * the platform MBean server as "dtv:type=&lt;simple class name&gt;" (every public method and
 * property is exposed) and {@link #startMBean()} runs; when the context closes, {@link #stop()}
 * runs and the bean is unregistered.
 */
public abstract class AbstractDtvMBean implements IDtvMBean, InitializingBean, DisposableBean {
    private static final Logger LOG = LogManager.getLogger(AbstractDtvMBean.class);

    private int priority_;
    private MBeanExporter exporter_;

    @Override
    public int getPriority() {
        return priority_;
    }

    public void setPriority(int argPriority) {
        priority_ = argPriority;
    }

    @Override
    public final int compareTo(IDtvMBean argOther) {
        // Compares priority only, so beans of equal priority compare as equal.
        return Integer.compare(getPriority(), argOther.getPriority());
    }

    /** Starts the bean's work; nothing by default. */
    public void start() {
        // nothing by default
    }

    /** Stops the bean's work; nothing by default. */
    public void stop() {
        // nothing by default
    }

    /** @return the text with the HTML special characters escaped and line breaks as "&lt;br/&gt;" */
    protected static String toHtmlString(CharSequence argText) {
        // & is replaced first, or the & of the entities added after it would be escaped again.
        // CRLF is folded to LF so each break gives a single <br/>. E.g. "a<b\r\nc" gives
        // "a&lt;b<br/>\nc".
        return argText.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\r\n", "\n").replace("\n", "<br/>\n");
    }

    /** Registers the bean and starts it. */
    @Override
    public void afterPropertiesSet() {
        // A failed registration is only logged and the bean still starts; exporter_ then stays
        // null, so destroy just stops it.
        try {
            MBeanExporter exporter = new MBeanExporter();
            exporter.setServer(ManagementFactory.getPlatformMBeanServer());
            // The name uses the simple class name, so two classes with the same simple name get
            // the same name and the second registration fails.
            exporter.registerManagedResource(this, new ObjectName("dtv", "type", getClass().getSimpleName()));
            exporter_ = exporter;
        } catch (Exception ex) {
            LOG.error("cannot register management bean " + getClass().getName(), ex);
        }
        startMBean();
    }

    /** Stops the bean and unregisters it. */
    @Override
    public void destroy() {
        stop();
        if (exporter_ != null) {
            exporter_.destroy();
            exporter_ = null;
        }
    }
}

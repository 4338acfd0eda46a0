package dtv.event.eventor;

import dtv.event.EventDescriptor;
import dtv.event.Eventor;
import dtv.event.IEventSource;

/**
 * The usual {@link Eventor}.
 */
public class DefaultEventor extends Eventor {
    private static final long serialVersionUID = 1L;

    public DefaultEventor(EventDescriptor argDescriptor) {
        super(argDescriptor);
    }

    /**
     * Posts under the class name of the source, with the source itself.
     * @param argSource the posting object
     */
    public DefaultEventor(IEventSource argSource) {
        // Every source of one class posts under the same name, and the source object tells them
        // apart. A null source throws NullPointerException.
        super(new EventDescriptor(argSource.getClass().getName(), argSource));
    }
}

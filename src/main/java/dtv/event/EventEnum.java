package dtv.event;

import java.io.Serializable;

/**
 * A named kind of event; posted as the event name.
 */
public class EventEnum implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name_;

    public EventEnum(String argName) {
        name_ = argName;
    }

    @Override
    public String toString() {
        // Printed as the bare name. Equality is identity, so two instances with one name differ.
        return name_;
    }
}

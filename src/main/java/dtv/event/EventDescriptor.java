package dtv.event;

import java.io.Serializable;
import java.util.Objects;

/**
 * Names a stream of events and, optionally, the object that posts them. Names are dotted paths: a handler
 * registered for "a.b" receives what is posted under "a.b" and "a.b.c".
 */
public class EventDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;

    final String name_;
    /**
     * Transient, so a deserialized descriptor has no source and covers events from any source.
     */
    final transient Object source_;

    public EventDescriptor(String argName) {
        this(argName, null);
    }

    public EventDescriptor(Class<?> argClass) {
        this(argClass.getName(), null);
    }

    public EventDescriptor(String argName, Object argSource) {
        name_ = argName;
        source_ = argSource;
    }

    /** @return true if an event posted under <code>argPosted</code> falls within this descriptor */
    boolean covers(EventDescriptor argPosted) {
        // With a source set, only events posted by that same object, by identity, are covered.
        if ((source_ != null) && (source_ != argPosted.source_)) {
            return false;
        }
        String n = argPosted.name_;
        // Adding the "." means "a.b" covers "a.b.c" but not "a.bc".
        return (n != null) && (n.equals(name_) || n.startsWith(name_ + "."));
    }

    @Override
    public boolean equals(Object argOther) {
        if (!(argOther instanceof EventDescriptor)) {
            return false;
        }
        EventDescriptor o = (EventDescriptor) argOther;
        // Sources compare by identity, not equals.
        return Objects.equals(name_, o.name_) && (source_ == o.source_);
    }

    @Override
    public int hashCode() {
        // Hashing by name alone is consistent with equals, since equal descriptors share a name.
        return Objects.hashCode(name_);
    }

    @Override
    public String toString() {
        return "EventDescriptor[" + name_ + "]";
    }
}

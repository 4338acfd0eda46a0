package dtv.event;

/**
 * One posted event: its name, payload and source. A payload may itself be an event that was relayed.
 */
public class Event {
    private final EventDescriptor descriptor_;
    private final Object name_;
    private final Object payload_;

    Event(EventDescriptor argDescriptor, Object argName, Object argPayload) {
        descriptor_ = argDescriptor;
        name_ = argName;
        payload_ = argPayload;
    }

    EventDescriptor getDescriptor() {
        return descriptor_;
    }

    /** @return the name the event was posted with */
    public Object getName() {
        return name_;
    }

    public Object getPayload() {
        return payload_;
    }

    /** @return the object that posted the event, or null */
    public Object getSource() {
        // Comes from the descriptor, so a null descriptor throws here.
        return descriptor_.source_;
    }

    /**
     * @param argClass the class wanted
     * @return the source of this event or of the first relayed event whose source is of the class, or null
     */
    @SuppressWarnings("unchecked")
    public <T> T getSource(Class<T> argClass) {
        Event e = findFirstEvent(EventCriteria.createBySourceClass(argClass));
        // Sources match by isInstance, so subclasses count and a null source never does.
        return (e == null) ? null : (T) e.getSource();
    }

    /** @return the innermost relayed event, or this one */
    public Event getBaseEvent() {
        Event e = this;
        // Follows payloads while they are events; the last event is the one whose payload is not
        // an event.
        while (e.payload_ instanceof Event) {
            e = (Event) e.payload_;
        }
        return e;
    }

    /**
     * @param argCriteria what to look for
     * @return this event or the first relayed event that meets the criteria, or null
     */
    public Event findFirstEvent(EventCriteria argCriteria) {
        // Checks this event first, then each relayed payload, and stops at the first payload that
        // is not an event.
        for (Object o = this; o instanceof Event; o = ((Event) o).payload_) {
            if (argCriteria.matches((Event) o)) {
                return (Event) o;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // A relayed payload prints through its own toString, so nested events appear inside.
        return "Event[name=" + name_ + ";descriptor=" + descriptor_.name_ + ";source=" + getSource() + ";payload="
                + payload_ + "]";
    }
}

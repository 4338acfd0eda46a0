package dtv.pos.framework.event;

import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.event.IXstEventType;

import java.io.Serializable;

/**
 * Base of the POS events: a type, and optionally a name and data.
 */
public class XstEvent implements IXstEvent, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Not transient, so the type itself must be serializable for the event to be serialized.
     */
    private final IXstEventType type_;
    private final String name_;
    /**
     * Transient, so the data may be any object but is null after deserialization; only the type
     * and name survive.
     */
    private final transient Object data_;

    public XstEvent(IXstEventType argType) {
        this(argType, null, null);
    }

    public XstEvent(IXstEventType argType, String argName, Object argData) {
        type_ = argType;
        name_ = argName;
        data_ = argData;
    }

    @Override
    public IXstEventType getType() {
        return type_;
    }

    /** @return null; events that know their source override this */
    @Override
    public Object getSource() {
        return null;
    }

    @Override
    public String toString() {
        return getClass().getName() + "[type=" + type_ + ";name=" + name_ + ";data=" + data_ + "]";
    }
}

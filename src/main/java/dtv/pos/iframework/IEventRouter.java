package dtv.pos.iframework;

import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.event.IXstEventListener;
import dtv.pos.iframework.event.IXstEventType;

/**
 * Routes POS events to the listeners of their type.
 */
public interface IEventRouter {

    void addListener(IXstEventListener argListener, IXstEventType argType);

    void fireEvent(IXstEvent argEvent);
}

package standin.pos;

import dtv.pos.iframework.IEventRouter;
import dtv.pos.iframework.IModeController;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.event.IXstEventListener;
import dtv.pos.iframework.event.IXstEventType;
import dtv.pos.ui.UIResponsivenessMgr;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * STAND-IN for the POS application's mode controller, which the hardware layer reaches through
 * Provider&lt;IModeController&gt; (the keyboard wedge's event queue, the biometric views). Its event router logs
 * each routed event, marks the UI responsive again (the wedge marks it busy for each hardware input event; the
 * application does so once it has taken the input) and hands the event to the listeners added for its type.
 */
public class ModeControllerStandIn implements IModeController, IEventRouter {
    private static final Logger LOG = LogManager.getLogger(ModeControllerStandIn.class);

    private final Map<IXstEventType, List<IXstEventListener>> listeners_ = new ConcurrentHashMap<>();

    @Inject
    private UIResponsivenessMgr _uiResponsivenessMgr;

    @Override
    public IEventRouter getEventRouter() {
        return this;
    }

    @Override
    public void addListener(IXstEventListener argListener, IXstEventType argType) {
        listeners_.computeIfAbsent(argType, t -> new CopyOnWriteArrayList<>()).add(argListener);
    }

    @Override
    public void fireEvent(IXstEvent argEvent) {
        LOG.info("event {}", argEvent);
        _uiResponsivenessMgr.setResponsive(true);
        for (IXstEventListener l : listeners_.getOrDefault(argEvent.getType(), List.of())) {
            l.handleXstEvent(argEvent);
        }
    }
}

package dtv.hardware.cashdrawer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The class that tracks if a drawer should be open at the moment.
 * Hides away the logic to get the correct drawer tracking manager.
 *
 */
public class OpenTrackingMgr {
    /**
     * A map between the id of the OpenTrackingManager dtvDrawerTrackingId and the tracking manager.
     * These will be used to track the openness of any matching drawers.
     */
    private final static Map<String, OpenTrackingMgr> _instanceMap =
        new HashMap<String, OpenTrackingMgr>();
    /**
     * Guards _instanceMap, which is a plain HashMap and not safe for concurrent use.
     */
    private final static Lock _lock = new ReentrantLock();

    /**
     * Gets a proper instance of the tracking manager. Through this method,
     * we will not end up with more than one tracking manager for a given 'id'.
     * @param argKey
     * @return {@link OpenTrackingMgr}
     */
    public static OpenTrackingMgr getInstance(String argKey) {
        // The check and the insert happen under one lock, so two callers with the same key always
        // get the same instance.
        try {
            _lock.lock();
            OpenTrackingMgr instance = _instanceMap.get(argKey);
            if (instance == null) {
                instance = new OpenTrackingMgr();
                _instanceMap.put(argKey, instance);
            }
            return instance;
        } finally {
            _lock.unlock();
        }
    }

    // If the drawer is open
    private boolean drawerOpen_ = false;

    /**
     * Constructor that will perform operations by default when a constructor is not specified.
     */
    protected OpenTrackingMgr() {
        super();
    }

    /**
     * Returns a boolean stating wheather or not the drawer is expected to be open.
     * @return <strong>True</strong> if the drawer is open.<br>
     *         <strong>False</strong> if the drawer is NOT open.
     */
    public boolean isDrawOpen() {
        return drawerOpen_;
    }

    /**
     * We now know that the drawer is expected to be closed.
     */
    public void setDrawerClosed() {
        this.drawerOpen_ = false;
    }

    /**
     * We now know that the drawer is expected to be open.
     */
    public void setDrawerOpen() {
        this.drawerOpen_ = true;
    }
}

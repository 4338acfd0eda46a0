package dtv.pos.ui;

import dtv.pos.ui.event.IUIResponsivenessChangeListener;
import dtv.pos.ui.event.UIResponsivenessChangeEvent;
import dtv.ui.UIServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks whether the UI is responsive (not busy with the operator's last input) and tells the
 * listeners when that changes. The UI starts responsive.
 */
public class UIResponsivenessMgr {
    private final List<Registration> listeners_ = new ArrayList<>();
    private boolean responsive_ = true;

    /**
     * Adds a listener.
     *
     * @param argListener the listener
     * @param argOrder listeners are told in ascending order of this value
     * @param argOnUiThread whether the listener is told on the UI thread (at once if the change is
     *        made there) rather than on the thread making the change
     */
    public synchronized void addListener(IUIResponsivenessChangeListener argListener, long argOrder,
            boolean argOnUiThread) {
        int i = 0;
        // Placed after every listener of equal or lower order, so listeners with equal order are
        // told in the order they were added.
        while (i < listeners_.size() && listeners_.get(i).order_ <= argOrder) {
            i++;
        }
        listeners_.add(i, new Registration(argListener, argOrder, argOnUiThread));
    }

    /** Records the responsiveness; a change is passed on to the listeners. */
    public void setResponsive(boolean argResponsive) {
        List<Registration> listeners;
        synchronized (this) {
            // Setting the current state again tells no one.
            if (responsive_ == argResponsive) {
                return;
            }
            responsive_ = argResponsive;
            // Copied under the lock and told outside it, so a listener can add listeners or change
            // responsiveness without deadlock. A listener added meanwhile misses this change.
            listeners = new ArrayList<>(listeners_);
        }
        UIResponsivenessChangeEvent event = new UIResponsivenessChangeEvent(this, argResponsive);
        for (Registration r : listeners) {
            if (r.onUiThread_) {
                UIServices.invoke(() -> r.listener_.handleResponsivenessChange(event));
            } else {
                // Told on the calling thread, in list order; an exception thrown here stops the
                // remaining listeners being told.
                r.listener_.handleResponsivenessChange(event);
            }
        }
    }

    private static final class Registration {
        final IUIResponsivenessChangeListener listener_;
        final long order_;
        final boolean onUiThread_;

        Registration(IUIResponsivenessChangeListener argListener, long argOrder, boolean argOnUiThread) {
            listener_ = argListener;
            order_ = argOrder;
            onUiThread_ = argOnUiThread;
        }
    }
}

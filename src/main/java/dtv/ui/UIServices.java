package dtv.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs work on the Swing event thread and places windows on the screen.
 */
public final class UIServices {
    private static final Logger LOG = LogManager.getLogger(UIServices.class);
    /** Screen size assumed when there is no screen. */
    private static final Rectangle HEADLESS_BOUNDS = new Rectangle(0, 0, 1024, 768);

    private UIServices() {
    }

    /** Runs the work at once when on the event thread, else queues it there. */
    public static void invoke(Runnable argWork) {
        invoke(argWork, false, true);
    }

    /**
     * Runs the work on the event thread.
     *
     * @param argWait whether to wait until the work has run
     * @param argRunNowIfOnUiThread whether, when already on the event thread, to run the work at once
     *        rather than queue it (a wait from the event thread always runs it at once)
     */
    public static void invoke(Runnable argWork, boolean argWait, boolean argRunNowIfOnUiThread) {
        if (SwingUtilities.isEventDispatchThread()) {
            // A wait from the event thread must run the work at once: invokeAndWait there throws
            // instead of running it.
            if (argRunNowIfOnUiThread || argWait) {
                argWork.run();
            } else {
                SwingUtilities.invokeLater(argWork);
            }
        } else if (argWait) {
            try {
                SwingUtilities.invokeAndWait(argWork);
            } catch (InvocationTargetException ex) {
                // An exception thrown by the work is logged and not passed on to the caller.
                LOG.error("CAUGHT EXCEPTION", ex.getCause());
            } catch (InterruptedException ex) {
                // The interrupt flag is restored; the work is already queued and may still run on
                // the event thread.
                Thread.currentThread().interrupt();
            }
        } else {
            SwingUtilities.invokeLater(argWork);
        }
    }

    /** @return the usable area of the screen (without task bars) */
    public static Rectangle getScreenBounds() {
        try {
            return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        } catch (HeadlessException ex) {
            // A new copy each time, so a caller changing it cannot change the constant.
            return new Rectangle(HEADLESS_BOUNDS);
        }
    }

    /** Centers the component (a window) on the screen. */
    public static void centerComponent(Component argComponent) {
        Rectangle s = getScreenBounds();
        // e.g. screen (0, 0, 1024, 768) and an 800x600 window give (112, 84). A window wider than
        // the screen gets a negative x and sticks out equally on both sides.
        argComponent.setLocation(s.x + (s.width - argComponent.getWidth()) / 2,
                s.y + (s.height - argComponent.getHeight()) / 2);
    }

    /** Centers the component within the container. */
    public static void centerComponent(Component argComponent, Container argContainer) {
        // The location is relative to the container, so this centers a component that is inside
        // it.
        argComponent.setLocation((argContainer.getWidth() - argComponent.getWidth()) / 2,
                (argContainer.getHeight() - argComponent.getHeight()) / 2);
    }
}

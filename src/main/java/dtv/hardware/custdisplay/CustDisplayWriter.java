/*
 * Wraps a JavaPOS LineDisplay so that text writes are queued and carried out by whichever thread
 * runs run(), while open, claim, enable, clear, close, the row and column queries and listener
 * registration go straight to the control on the caller's thread. displayTextAt only places a
 * DisplayCommand on an unbounded queue. run takes the commands one at a time, in the order they
 * were queued, and writes each with the normal display attribute. A write that fails is handed to
 * the owning DtvCustDisplay for logging, and the loop then moves on. JavaPOS requires the control
 * to be opened, claimed and enabled before a write can succeed; until then each queued write fails
 * and is logged.
 */
package dtv.hardware.custdisplay;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import jpos.JposException;
import jpos.LineDisplay;
import jpos.LineDisplayConst;
import jpos.events.DirectIOListener;
import jpos.events.StatusUpdateListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Wraps LineDisplay such that blocking remote I/O operations are not called directly by the main POS event 
 * processing threads. Within single-step mode, displaying text causes processing to stop until data sent to the 
 * customer display is received.
 */
public class CustDisplayWriter implements ICustDisplayWriter {

    private static final Logger logger_ = LogManager.getLogger(CustDisplayWriter.class);
    private final LineDisplay control_;
    /**
     * LinkedBlockingQueue is unbounded and first-in first-out, so offer never refuses a command
     * for lack of room and writes reach the device in the order they were requested.
     */
    private final BlockingQueue<DisplayCommand> queue_ = new LinkedBlockingQueue<DisplayCommand>();
    private boolean isStopRequested_ = false;
    private final DtvCustDisplay parent_;

    /**
     * The control is created here but not opened; open must be called before the other control
     * methods will work.
     */
    public CustDisplayWriter(DtvCustDisplay argParent) {
        super();
        parent_ = argParent;
        control_ = new LineDisplay();
    }

    /** {@inheritDoc} */
    @Override
    public void addDirectIOListener(DirectIOListener newListener) {
        control_.addDirectIOListener(newListener);
    }

    /** {@inheritDoc} */
    @Override
    public void addStatusUpdateListener(StatusUpdateListener newListener) {
        control_.addStatusUpdateListener(newListener);
    }

    /** {@inheritDoc} */
    @Override
    public void claim(int timeout) throws JposException {
        control_.claim(timeout);
    }

    /** {@inheritDoc} */
    @Override
    public void clearText() throws JposException {
         control_.clearText();
    }

    /** {@inheritDoc} */
    @Override
    public void close() throws JposException {
         control_.close();
    }

    /** {@inheritDoc} */
    @Override
    public void displayTextAt(int row, int column, String data) {
        // offer returns at once, so the caller never waits on device I/O; its result can be
        // ignored because an unbounded queue always accepts.
        queue_.offer(new DisplayCommand(row, column, data));
    }

    /** {@inheritDoc} */
    @Override
    public int getDeviceColumns() throws JposException {
        return control_.getDeviceColumns();
    }

    /** {@inheritDoc} */
    @Override
    public int getDeviceRows() throws JposException {
        return control_.getDeviceRows();
    }

    /** {@inheritDoc} */
    @Override
    public void open(String argKey) throws JposException {
        control_.open(argKey);
    }

    /** {@inheritDoc} */
    @Override
    public void release() throws JposException {
        control_.release();
    }

    /** {@inheritDoc} */
    @Override
    public void removeDirectIOListener(DirectIOListener newListener) {
        control_.removeDirectIOListener(newListener);
    }

    /** {@inheritDoc} */
    @Override
    public void removeStatusUpdateListener(StatusUpdateListener newListener) {
        control_.removeStatusUpdateListener(newListener);
    }

    /** {@inheritDoc} */
    @Override
    public void requestStop() {
        // run sees the flag only when it returns to its loop condition, that is, after its current
        // take has returned.
        isStopRequested_ = true;
    }

    /** {@inheritDoc} */
    @Override
    public void run() {
        while (!isStopRequested_) {
            DisplayCommand c = null;
            try {
                // take blocks until a command arrives; on interrupt c stays null, a warning is
                // logged and the loop re-checks the stop flag.
                c = queue_.take();
            } catch (InterruptedException ex) {
                logger_.warn("CAUGHT EXCEPTION", ex);
            }
            if (c != null) {
                try {
                    // DISP_DT_NORMAL writes plain text with no blink or reverse attribute; a
                    // failure on one command does not stop later ones.
                    control_.displayTextAt(c.getRow(), c.getColumn(), c.getData(), LineDisplayConst.DISP_DT_NORMAL);
                } catch (JposException ex) {
                    parent_.logJposException(ex);
                }
            }
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public void setDeviceEnabled(boolean newValue) throws JposException {
        control_.setDeviceEnabled(newValue);
    }

    /** {@inheritDoc} */
    @Override
    public void setScreenMode(ScreenMode newValue) {
    }

}

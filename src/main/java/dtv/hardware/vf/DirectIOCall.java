/*
 * Sends one directIO command to an owner device and, unless the timeout is zero or negative,
 * blocks until the owner reports a DirectIOEvent through this object as its listener. Each
 * instance may be called only once; the timeout and sublistener must be set before call. The event
 * arrives on another thread: directIOOccurred stores it and releases a latch, and call waits on
 * that latch with the timeout.
 */
package dtv.hardware.vf;

import dtv.hardware.AbstractDtvDevice;
import dtv.util.ByteUtils;
import dtv.util.StringUtils;
import dtv.util.concurrent.Latch;

import java.util.concurrent.Callable;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;

import org.apache.log4j.Logger;

/**
 * An helper class that packages calling directIO and waiting for a response.
 */
public class DirectIOCall implements Callable<DirectIOEvent>, DirectIOListener {

    /**
     * With a zero timeout, call returns right after directIO without waiting, and a directIO
     * timeout error is rethrown instead of ignored.
     */
    public static void callImmediately(IDirectIOOwner argCallback, String argCommand) throws JposException {
        DirectIOCall c = new DirectIOCall(argCallback, argCommand);
        c.setTimeout(0);
        c.call();
    }

    /**
     * Builds a loggable summary from at most argLength characters; a 25-character command with a
     * length of 20 shows the first 20 plus "...".
     */
    private static String getCommandSummary(String argCommand, int argLength) {
        if (argCommand == null) {
            return "null";
        }
        String s = ByteUtils.toString(StringUtils.getBytes(StringUtils.left(argCommand, argLength)));
        if (argCommand.length() > argLength) {
            s += "...";
        }
        return s;
    }

    /**
     * Set by the first call; setTimeout, setSublistener and a second call then throw
     * IllegalStateException.
     */
    private boolean called_ = false;
    private final IDirectIOOwner callback_;
    private final String command_;
    private final Latch latch_ = new Latch();
    private DirectIOEvent event_;

    /**
     * Counts events delivered to this call; any count above one is logged as an error.
     */
    private int eventCount_ = 0;

    /**
     * Milliseconds to wait for the response; it defaults to the owner's timeout and is not waited
     * on when zero or less.
     */
    private int timeout_;

    private String toString_ = null;

    /**
     * Standard ctor.
     * @param argCallback
     * @param argCommand
     */
    public DirectIOCall(IDirectIOOwner argCallback, String argCommand) {
        callback_ = argCallback;
        command_ = argCommand;
        timeout_ = argCallback.getTimeout();
    }

    public DirectIOEvent call() throws JposException {
        // Without hardware, returns null at once without marking the call as made or sending
        // anything.
        if (callback_ instanceof AbstractDtvDevice && ((AbstractDtvDevice)callback_)._NO__HARDWARE()) {
            return null;
        }
        
        validateNotCalled();
        called_ = true;
        try {
            // The listener is installed before directIO so that a response arriving during
            // directIO is still captured.
            callback_.setDirectIOListener(this);
            try {
                callback_.directIO(100, DIRECT_IO_DATA, command_);
            }
            catch (JposException ex) {
                // A timeout from directIO is tolerated only when a wait will follow; with a zero
                // timeout there is nothing left to wait for.
                if (ex.getErrorCode() == JposConst.JPOS_E_TIMEOUT && timeout_ != 0) {
                    // ignore, the response may still arrive through the listener
                    logger_.info("CAUGHT EXCEPTION", ex);
                }
                else {
                    throw ex;
                }
            }
            // The latch wait returns false when no event released it within timeout_ milliseconds.
            if (timeout_ > 0 && !latch_.attempt(timeout_)) {
                // don't leave the listener installed if there was a timeout
                callback_.unsetDirectIOListener(this);
                throw new JposException(JposConst.JPOS_E_TIMEOUT, "no response within " + timeout_
                                                                  + "ms");
            }

        }
        catch (InterruptedException ex) {
            // On interruption the wait ends early and whatever event_ holds, possibly null, is
            // returned.
            logger_.debug("CAUGHT EXCEPTION", ex);
        }
        // With a zero or negative timeout this may be null if no event has arrived yet.
        return event_;
    }

    public void directIOOccurred(DirectIOEvent argEvent) {
        eventCount_++;
        if (logger_.isDebugEnabled()) {
            logger_.debug("-----------DirectIOCall.directIO - " + eventCount_);
        }
        // event_ is stored before the latch is released, so the waiting call sees it once it
        // wakes.
        event_ = argEvent;
        if (sublistener_ != null) {
            sublistener_.directIOOccurred(argEvent);
        }
        latch_.release();
        if (eventCount_ > 1) {
            logger_.error(">>>>>>>>>same listener got more than one event");
        }
    }

    public void setSublistener(DirectIOListener argListener) {
        validateNotCalled();
        sublistener_ = argListener;
    }

    public void setTimeout(int argTimeout) {
        validateNotCalled();
        timeout_ = argTimeout;
    }

    @Override
    public String toString() {
        // Built lazily and cached, since the summary converts the command each time.
        if (toString_ == null) {
            toString_ = "DirectIOCall[" + callback_ + ":" + getCommandSummary(command_, 20) + "]";
        }
        return toString_;
    }

    private void validateNotCalled() {
        if (called_) {
            throw new IllegalStateException("already called");
        }
    }

    private static final Logger logger_ = Logger.getLogger(DirectIOCall.class);
    /**
     * The data array passed with event number 100 on every call.
     */
    private static final int[] DIRECT_IO_DATA = { 1 };

    private DirectIOListener sublistener_;
}

package dtv.hardware.micr;

/**
 * This abstract class is base class for general purpose threads for the purpose
 * of controlling a MICR accessory.  As such it provides methods and
 * features to support requesting the thread to exit.  
 * 
 *
 */

public abstract class AbstractMicrThread extends Thread {
    
    /**
     * Written by the requesting thread and read by this thread, without volatile or locking; the
     * interrupt in requestExit is what wakes a blocked thread.
     */
    private boolean exiting_ = false;

    /**
     * Creates a new AbstractMicrThread object.
     */
    public AbstractMicrThread() {
        super();
    }

    /**
     * Creates a new AbstractMicrThread object.
     * 
     * @param argTarget
     */
    public AbstractMicrThread(Runnable argTarget) {
        super(argTarget);
    }

    /**
     * Creates a new AbstractMicrThread object.
     * 
     * @param argTarget
     * @param argName
     */
    public AbstractMicrThread(Runnable argTarget, String argName) {
        super(argTarget, argName);
    }

    /**
     * Creates a new AbstractMicrThread object.
     * 
     * @param argName
     */
    public AbstractMicrThread(String argName) {
        super(argName);
    }

    /**
     * Creates a new AbstractMicrThread object.
     * 
     * @param argGroup
     * @param argTarget
     */
    public AbstractMicrThread(ThreadGroup argGroup, Runnable argTarget) {
        super(argGroup, argTarget);
    }

    /**
     * Creates a new AbstractMicrThread object.
     * 
     * @param argGroup
     * @param argTarget
     * @param argName
     */
    public AbstractMicrThread(ThreadGroup argGroup, Runnable argTarget, String argName) {
        super(argGroup, argTarget, argName);
    }

    /**
     * Creates a new AbstractMicrThread object.
     * 
     * @param argGroup
     * @param argTarget
     * @param argName
     * @param argStackSize
     */
    public AbstractMicrThread(ThreadGroup argGroup, Runnable argTarget, String argName,
            long argStackSize) {
        super(argGroup, argTarget, argName, argStackSize);
    }

    /**
     * Creates a new AbstractMicrThread object.
     * 
     * @param argGroup
     * @param argName
     */
    public AbstractMicrThread(ThreadGroup argGroup, String argName) {
        super(argGroup, argName);
    }

    /**
     * This method requests that the thread do whatever work it was supposed to
     * do, if any, and then exit.
     */
    public void requestExit() {
        // The flag is set before the interrupt so a thread woken by the interrupt already sees the
        // exit request.
        exiting_ = true;
        interrupt();
    }

    /**
     * Tells whether {@link #requestExit} has been called.
     * 
     * @return true if {@link #requestExit} was called
     */
    protected final boolean exiting() {
        return exiting_;
    }
}

package dtv.hardware.posprinting;

/**
 * This abstract class provides utility methods for threads used in printing operations
 */
public abstract class AbstractPrintThread extends Thread {
    /**
     * Indicates to "derived threads" that they should exit, even if the thread has not been interrupted.
     */
    private boolean exiting_ = false;

    /**
     * The no-argument constructor inherits Thread's defaults, so a subclass built this way must
     * override run() itself or the thread does nothing.
     */
    public AbstractPrintThread() {}

    /**
     * @param argTarget The object the thread's run() method should invoke.
     */
    public AbstractPrintThread(Runnable argTarget) {
        super(argTarget);
    }

    /**
     * @param argTarget The object the thread's run() method should invoke.
     * @param argName The name of the thread.
     */
    public AbstractPrintThread(Runnable argTarget, String argName) {
        super(argTarget, argName);
    }

    /**
     * @param argName The name of the thread.
     */
    public AbstractPrintThread(String argName) {
        super(argName);
    }

    /**
     * Allocates a new thread that has target as its runnable object and belongs to the given group.
     * 
     * @param argGroup The group the thread is to belong to.
     * @param argTarget The object the thread's run() method should invoke.
     */
    public AbstractPrintThread(ThreadGroup argGroup, Runnable argTarget) {
        super(argGroup, argTarget);
    }

    /**
     * @param argGroup The group the thread is to belong to.
     * @param argTarget The object the thread's run() method should invoke.
     * @param argName The name of the thread.
     */
    public AbstractPrintThread(ThreadGroup argGroup, Runnable argTarget, String argName) {
        super(argGroup, argTarget, argName);
    }

    /**
     * @param argGroup The group the thread is to belong to.
     * @param argTarget The object the thread's run() method should invoke.
     * @param argName The name of the thread.
     * @param argStackSize The desired stack size for the new thread, or zero to indicate that this parameter is to be ignored
     */
    public AbstractPrintThread(ThreadGroup argGroup, Runnable argTarget, String argName, long argStackSize) {
        super(argGroup, argTarget, argName, argStackSize);
    }

    /**
     * Allocates a new thread in the given group.
     * 
     * @param argGroup The group the thread is to belong to.
     * @param argName The name of the thread.
     */
    public AbstractPrintThread(ThreadGroup argGroup, String argName) {
        super(argGroup, argName);
    }

    /**
     * Request that the thread exit if still running. Sets the exit flag and interrupts the thread; it is up to the
     * thread to detect the flag and exit itself.
     */
    public void requestExit() {
        // The flag is set before interrupting, so a thread woken by the interrupt always sees
        // exiting() as true.
        exiting_ = true;
        // The interrupt only wakes blocking calls that honour it; a thread busy elsewhere must
        // poll exiting() to notice the request.
        interrupt();
    }

    /**
     * Intended for internal use in the thread to determine if the thread has been flagged that it should exit.
     * 
     * @return <code>true</code> if the thread should exit, otherwise <code>false</code>.
     */
    final protected boolean exiting() {
        // The field is not volatile, so a polling loop may not see a write made by another thread
        // until some other synchronization happens.
        return exiting_;
    }
}

/*
 * Records whether a completion or an error was reported for RS-232 output. waitForCompletion polls
 * every 100 ms until completion. It throws the recorded IOException as soon as one is seen, or
 * TimeoutException once argTimeout milliseconds have passed.
 */
package dtv.hardware.service.linedisplay;

import java.io.IOException;

public class CompletionListener implements IRs232CompletionListener {
    private boolean isComplete_ = false;
    private IOException error_ = null;

    @Override
    public void outputComplete() {
        isComplete_ = true;
    }

    @Override
    public void outputError(IOException cause) {
        error_ = cause;
    }

    public void waitForCompletion(int argTimeout)
            throws IOException, TimeoutException {
        long timeoutTimeMillis = System.currentTimeMillis() + argTimeout;
        while (!isComplete_) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {}
            if (error_ != null) {
                throw error_;
            }

            if (!isComplete_) {
                if (System.currentTimeMillis() > timeoutTimeMillis) {
                    throw new TimeoutException();
                }
            }
        }

        // Clearing the flag lets the same listener wait for the next output.
        isComplete_ = false;
    }
}

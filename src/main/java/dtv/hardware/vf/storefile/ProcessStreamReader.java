/*
 * Collects a process output stream into one string on a single-thread daemon executor, while
 * another thread can poll whether any line has arrived yet. start submits the reader and returns a
 * Future holding the full text. waitForBegin polls a flag that call sets when the first line
 * arrives, and stop shuts the executor down.
 */
package dtv.hardware.vf.storefile;

import dtv.util.DtvThreadFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

public class ProcessStreamReader implements Callable<String> {

    /**
     * One daemon thread per reader; once stop has run, the executor rejects a later start.
     */
    private final ExecutorService _executor =
        Executors.newSingleThreadExecutor(DtvThreadFactory.makeForDaemons("ProcessStreamReader"));

    private final InputStream stream_;

    private boolean hasSomeResults_ = false;


    public ProcessStreamReader(InputStream argStream) {
        stream_ = argStream;
    }

    @Override
    public String call() throws Exception {
        BufferedReader r = new BufferedReader(new InputStreamReader(stream_));
        StringBuilder sb = new StringBuilder();
        String line;
        // Returns only at end of stream, with each line followed by a newline; for example, output
        // lines a and b yield "a\nb\n".
        while ((line = r.readLine()) != null) {
            hasSomeResults_ = true;
            sb.append(line).append('\n');
        }
        return sb.toString();
    }

    public Future<String> start() {
        return _executor.submit(this);
    }


    public void stop() {
        _executor.shutdownNow();
    }

    /**
     * Waits up to {@code argMillis} for this reader "to begin" (have some
     * activity). Throws {@code TimeoutException} if timeout is reached before
     * there is activity.
     *
     * @param argMillis
     * @throws TimeoutException
     * @throws InterruptedException
     */
    public void waitForBegin(long argMillis) throws TimeoutException, InterruptedException {
        long timeoutTime = System.currentTimeMillis() + argMillis;
        // Polls every 100 ms, so it may return up to about 100 ms after the first line; a zero or
        // negative timeout just checks the flag once.
        while (System.currentTimeMillis() < timeoutTime && !hasSomeResults_) {
            Thread.sleep(100);
        }
        if (!hasSomeResults_) {
            throw new TimeoutException();
        }
    }
}

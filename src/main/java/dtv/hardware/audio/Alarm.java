package dtv.hardware.audio;

import dtv.util.DtvThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Simple alarm implementation.  An alarm will emit a beep sound using the configured
 * frequency and duration.  Then it will wait for the delay time and start the sound
 * process all over again.
 *
 */
public class Alarm {
    private static final Logger logger_ = LogManager.getLogger(Alarm.class);
    private final String name_;
    private final ExecutorService executor_;
    private AtomicInteger beepFrequency = new AtomicInteger(1000);
    private AtomicInteger beepDuration = new AtomicInteger(1000);
    private AtomicInteger beepDelay = new AtomicInteger(1000);
    private AtomicBoolean active_ = new AtomicBoolean(false);

    /**
     * Ctor.
     *
     * @param argName name of the alarm.  Used to spawn a thread which will execute the
     *        alarm logic
     */
    public Alarm(String argName) {
        name_ = argName;
        executor_ = Executors.newSingleThreadExecutor(DtvThreadFactory.make(argName));
    }

    /**
     * Returns the delay in millis between beeps.
     *
     * @return {@code int}
     */
    public int getBeepDelay() {
        return beepDelay.get();
    }

    /**
     * Returns the duration in millis of a beep.
     *
     * @return {@code int}
     */
    public int getBeepDuration() {
        return beepDuration.get();
    }

    /**
     * Returns the beep frequency (tone) in hz.
     *
     * @return {@code int}
     * @see #setBeepFrequency(int)
     */
    public int getBeepFrequency() {
        return beepFrequency.get();
    }

    /**
     * Returns the name of the alarm.
     *
     * @return String
     */
    public String getName() {
        return name_;
    }

    /**
     * Sets the delay in millis between beeps.
     *
     * @param argBeepDelay delay beween beeps
     */
    public void setBeepDelay(int argBeepDelay) {
        beepDelay.set(argBeepDelay);
    }

    /**
     * Sets the duration of a beep in millis.
     *
     * @param argBeepDuration duration of a beep
     */
    public void setBeepDuration(int argBeepDuration) {
        beepDuration.set(argBeepDuration);
    }

    /**
     * Sets the frequency of the beep in hz.
     *
     * @param argBeepFrequency frequency (in hz) of emitted tone
     */
    public void setBeepFrequency(int argBeepFrequency) {
        beepFrequency.set(argBeepFrequency);
    }

    /**
     * Starts the alarm.
     */
    public void start() {
        // The flag is set before submitting so the new Worker sees it as active on its first
        // check.
        active_.set(true);
        executor_.submit(new Worker());
    }

    /**
     * Stops the alarm.
     */
    public void stop() {
        // Only clears the flag; the running Worker notices it at its next check and returns, and
        // the executor thread is left in place.
        active_.set(false);
    }

    /**
     * Implementation of the alarm logic.
     */
    class Worker implements Runnable {
        /**
         * {@inheritDoc}
         */
        @Override
        public void run() {
            try {
                // Loops until stop() clears the flag; a later start() submits another Worker,
                // which queues behind this one on the single-thread executor and only runs once
                // this loop ends.
                while (active_.get()) {
                    // beep queues the tone without waiting for it to play, so the delay is counted
                    // from the moment of queueing, not from the end of the tone.
                    AudioMgr.beep(beepFrequency.get(), beepDuration.get());
                    // The delay is read once per cycle, so a change to it applies from the next
                    // beep on.
                    long delayEndTime = System.currentTimeMillis() + beepDelay.get();
                    // Sleeps in 100 ms slices so stop() takes effect within about 100 ms instead
                    // of after the whole delay; with a delay of 1000 the slice checks the flag
                    // about ten times.
                    while (active_.get() && delayEndTime > System.currentTimeMillis()) {
                        Thread.sleep(100L);
                    }
                }
            } catch (Exception ex) {
                // Any exception, including an interrupt during the sleep, ends the loop for good;
                // the alarm stays silent until start() is called again.
                logger_.error("CAUGHT EXCEPTION", ex);
            }
        }
    }
}

/*
 * Turns transfer progress into dialog messages on a HardwareStartupMessages object. started
 * records the start time. Each update shows the bytes sent and the percentage, and the final
 * update shows the average rate since started.
 */
package dtv.hardware.vf.storefile;

import dtv.hardware.HardwareStartupMessages;
import dtv.hardware.startup.StartupMessageType;

import java.text.NumberFormat;

/**
 * An {@code IProgressListener} implementation that delegates to a
 * {@code HardwareStartupMessages} object.
 *
 *
 */
public class ProgressListener implements IProgressListener {

    private final HardwareStartupMessages hsm_;

    /**
     * Set by started; the final rate is measured from it, so started must run before the last
     * progress update.
     */
    private long start_ = 0;


    public ProgressListener(HardwareStartupMessages argHSM) {
        hsm_ = argHSM;
    }

    public void error() {
        hsm_.addDialogMessage("... TRANSFER ERROR", StartupMessageType.ERROR);
    }

    public void progressUpdate(String argFile, long argSent, long argTotal) {
        // Sent equal to total marks completion; for example, 960000 bytes in 2000 ms gives 480000
        // Bps.
        if (argSent == argTotal) {
            long end = System.currentTimeMillis();
            long elapsed = end - start_;
            double rate = ((1.0 * argTotal * 1000) / (elapsed)); // Bps
            String rateUnits = "Bps";
            this.log(argFile + " COMPLETED.  Transfer rate: " +
                NumberFormat.getNumberInstance().format(rate) + " " + rateUnits);
        }
        else {
            // Multiplies before dividing so the whole-number percentage is not lost; for example,
            // 480 of 1000 bytes gives 48.
            int pct = (int) (argSent * 100L / argTotal);
            this.log(argFile + "-->" + argSent + "B of " + argTotal + "B (" + pct + "%)");
        }
    }

    public void started() {
        start_ = System.currentTimeMillis();
        hsm_
            .addDialogMessage("transferring...", StartupMessageType.INFO);
    }

    private void log(String argMessage) {
        hsm_.addDialogMessage("\b" + argMessage, StartupMessageType.INFO);
    }

}

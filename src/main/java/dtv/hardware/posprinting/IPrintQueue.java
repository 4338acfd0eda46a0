package dtv.hardware.posprinting;

import dtv.hardware.rcptbuilding.IRcpt;

/**
 * The service that handles queuing of printable devices and passing them off to be printed when the printer is
 * ready.
 */
public interface IPrintQueue {
    /**
     * The returned int identifies the job, for example as the index for cancelPrintJob.
     */
    int enqueueJob(PosPrintJob job);

    int enqueueRemoteJob(String stationName, IRcpt receipt);

    void flush();

    void reset();

    int getPendingCount();

    PosPrintJob[] getPrintJobs();

    void cancelPrintJob(int idx);

    boolean isPaused();

    void pause();

    void resume();

    void shutdown();

    void setRemoteQueueingEnabled(boolean queueingEnabled);

    boolean getRemoteQueueingEnabled();
}

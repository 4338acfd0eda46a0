/*
 * Reads magnetic cards through a native library: claiming attaches the reader with the chosen
 * tracks, closing detaches it, and the native side reports each swipe by calling swipeOccurred
 * with one string. swipeOccurred copies the string and hands the work to one daemon worker thread,
 * which splits it on '|', stores each piece as a track, parses through readComplete, and then
 * zeroes the buffers.
 */
package dtv.hardware.service.msr;

import dtv.hardware.service.DtvJposEntry;
import dtv.util.CharUtils;
import dtv.util.DtvThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jpos.JposConst;
import jpos.JposException;

import org.apache.log4j.Logger;

/**
 * MSR service for the Micros reader, accessed through the native MicrosDev library.
 *
 */
public class MicrosMSRService extends AbstractMsrService {

    static final Logger logger_ = Logger.getLogger(MicrosMSRService.class);

    static {
        // Runs once when the class is first loaded, before any instance exists, so the native
        // methods below can be linked.
        System.loadLibrary("MicrosDev");
        logger_.debug("Loaded DLL");
    }

    /**
     * A single thread means swipes are handled one at a time, in the order they arrive.
     */
    private final ExecutorService executor_ = Executors
        .newSingleThreadExecutor(DtvThreadFactory.makeForDaemons("MicrosMSRDevice"));
    private final boolean readTrack1_;
    private final boolean readTrack2_;
    private boolean notificationThreadIsNamed_ = false;


    public MicrosMSRService(DtvJposEntry argEntry) {
        super(argEntry);

        int tracksToRead = getTracksToRead();
        // The track choice is captured once at construction from the default tracksToRead; 3 gives
        // both flags true, and later setTracksToRead calls do not change what AttachMSR receives.
        readTrack1_ = (tracksToRead & 1) == 1;
        readTrack2_ = (tracksToRead & 2) == 2;
    }

    @SuppressWarnings("unused")
    public void swipeOccurred(String argSwipeData) {
        // Renames the calling thread the first time only, since the flag is never reset.
        if (!notificationThreadIsNamed_) {
            Thread.currentThread().setName("Micros-Hardware-Notification-Thread");
            notificationThreadIsNamed_ = true;
        }

        final char[] data = argSwipeData.toCharArray();

        // Parse the swipe data on a separate worker thread.
        executor_.submit(new Runnable() {

            @Override
            public void run() {
                // Starts empty so the finally block can zero it even when split fails.
                char[][] tracks = new char[0][];
                try {
                    clearInput();
                    tracks = CharUtils.split(data, '|');
                    // Piece 0 is skipped and piece i becomes track i; for "x|t1|t2", "x" is
                    // dropped, track 1 is "t1" and track 2 is "t2".
                    for (int i = 1; i < tracks.length; i++) {
                        setTrackString(i, tracks[i]);
                    }
                    readComplete();
                }
                catch (Throwable ex) {
                    logger_.error("CAUGHT EXCEPTION", ex);
                }
                finally {
                    // Runs whether parsing works or not, so the raw card characters do not stay in
                    // memory.
                    zeroize(data);
                    zeroize(tracks);
                }
            }
        });
    }

    @Override
    protected void doClaim(int argTimeOut) throws JposException {
        // Any nonzero native result fails the claim and is put into the exception message.
        int result = AttachMSR(readTrack1_, readTrack2_);
        if (result != 0) {
            throw new JposException(JposConst.JPOS_E_FAILURE, "Claim failed: " + result);
        }
    }

    @Override
    protected void doClose() {
        DetachMSR();
    }

    @Override
    protected String getActualHardwareDescription() {
        return "Micros MSR";
    }

    @Override
    protected String getActualHardwareName() {
        return "Micros MSR";
    }

    @Override
    protected String getActualServiceDescription() {
        return "Micros MSR Service";
    }

    private synchronized native int AttachMSR(boolean useTrack1, boolean useTrack2);

    private synchronized native int DetachMSR();
}

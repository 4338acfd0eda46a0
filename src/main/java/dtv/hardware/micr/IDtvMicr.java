package dtv.hardware.micr;

import dtv.hardware.DocumentStillPresentException;
import dtv.hardware.IDtvInputDevice;
import dtv.hardware.IJposMasterDevice;
import dtv.hardware.NoDocumentException;

/**
 * This interface documents what the application uses during MICR document operations.
 * <p/>
 * An insertion cycle is started with beginInsertion and finished with endInsertion; a removal cycle is started with
 * beginRemoval and finished with endRemoval. cancelInsertOrRemoval aborts whichever cycle is in progress.
 * <p/>
 * In the event that a begin call fails, an appropriate event will be provided via the event channel.
 */
public interface IDtvMicr extends IJposMasterDevice, IDtvInputDevice {
    //DtvEvent types for use via the getEventor()
   
    public static final String MICR_EVENTS = "dtv.hardware.input.Micr";

    /**
     * Starts a document insertion cycle.
     */
    public void beginInsertion();

    /**
     * Aborts any insertion or removal cycle in progress.
     */
    public void cancelInsertOrRemoval();

    /**
     * Starts a document removal cycle.
     */
    public void beginRemoval();

    /**
     * Finishes a document insertion.
     */
    public void endInsertion() throws MicrException, NoDocumentException;

    /**
     * Finishes a document removal.
     */
    public void endRemoval() throws MicrException, DocumentStillPresentException;

    /**
     * @return true if checks should not be eject scheduled for release when a previous check is cleared
     */
    public boolean holdChecksForFranking();

    /**
     * @return true if checks should be eject scheduled for release with MICR EJECT_DOCUMENT instead of using pulsing sensor
     */
    public boolean useMicrEjectForFrankingEject();

}

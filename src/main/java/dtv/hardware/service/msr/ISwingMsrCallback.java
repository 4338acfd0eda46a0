package dtv.hardware.service.msr;

import java.util.Collection;

/**
 * Callback to implement so that will gain the functionality of the SwingMsrService. You must call the swipeOccurred
 * method and pass in the track data from your card. You might prompt the user to choose an input data or swipe actual
 * card data. This is setup to swipe a track 1 and track 2 with a pipe between them.
 *
 */
public interface ISwingMsrCallback {

    /**
     * An action event has occurred on the Swipe button. Gather the swipe data as you would do for your hardware device
     * and invoke swipeOccurred with your data. Generally there are two tracks worth of data title -pipe character-
     * track2 example: B4003333333333330^JOHN/J.^07... example2: %B4003333333333330^JOHN/J.^07...? ...;4003333333333330=07...?|07
     *
     * @param argSwipeData
     */
    void swipeOccurred(String argSwipeData);

    /**
     * Return the title for this card reader; this is used on the border of the component
     *
     * @return
     */
    String getUiTitle();

    /**
     * Get the list of swipe data that will appear in a dropdown
     *
     * @return
     */
    Collection<String> getCards();
}

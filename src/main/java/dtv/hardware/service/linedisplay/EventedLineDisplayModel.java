/*
 * Line display model that posts a DISPLAY_TEXT event, with itself as source, after each
 * displayText(String) has updated the grid. The int and Object overloads and displayTextAt all
 * reach displayText(String), so they post too, while clear posts nothing.
 */
package dtv.hardware.service.linedisplay;

import dtv.event.EventEnum;
import dtv.event.Eventor;
import dtv.event.IEventSource;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.custdisplay.ScreenMode;

public class EventedLineDisplayModel extends LineDisplayModel
        implements IEventSource {

    /** the displayText event name */
    public static final EventEnum DISPLAY_TEXT = new EventEnum("displayText");

    /**
     * If true, each notification is delayed briefly before it is posted.
     */
    private final boolean delayNotifications_;
    /**
     * When delayNotifications_ is set, every post sleeps 300 ms on the calling thread first; an
     * interrupted sleep still posts.
     */
    private final Eventor events_ = new DefaultEventor(this) {
        private static final long serialVersionUID = 1L;

        @Override
        public void post(Object argEventName, Object argPayload) {
            if (delayNotifications_) {
                try {
                    Thread.sleep(300L);
                } catch (InterruptedException e) {}
            }

            super.post(argEventName, argPayload);
        }
    };

    public EventedLineDisplayModel(
            int argRows,
            int argColumns,
            boolean argWrapPastEnd,
            boolean argDelayNotifications) {
        super(argRows, argColumns, argWrapPastEnd);
        delayNotifications_ = argDelayNotifications;
    }

    public EventedLineDisplayModel(ScreenMode argMode,
            boolean argWrapPastEnd,
            boolean argDelayNotifications) {
        this(argMode.getRows(),
                argMode.getColumns(),
                argWrapPastEnd,
                argDelayNotifications);
    }

    @Override
    public void displayText(String argText) {
        super.displayText(argText);
        // Posted after the grid update, so the model already holds the new text; no payload is
        // sent.
        events_.post(DISPLAY_TEXT);
    }
}

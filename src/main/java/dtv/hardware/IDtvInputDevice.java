package dtv.hardware;

import dtv.event.IEventSource;

/**
 * Defines the minimum API for a device that produces input.
 *
 */
public interface IDtvInputDevice extends IDtvDevice, IEventSource {

    /**
     * These marker objects are strings built by private static helpers, and each constant holds a
     * single shared instance.
     */
    public static final Object INPUT_COMPLETE_EVENT = initInputCompleteEvent();

    public static final Object INPUT_CANCELED_EVENT = initInputCanceledEvent();

    public static final Object EVENT_ROUTED_EVENT = initEventRoutedEvent();

    /**
     * Key identifying the input events produced by hardware devices.
     */
    public static final String INPUT_EVENTS = "dtv.hardware.input";

    private static Object initInputCompleteEvent() {
        return "INPUT_COMPLETE";
    }

    private static Object initInputCanceledEvent() {
        return "INPUT_CANCELED";
    }

    private static Object initEventRoutedEvent() {
        return "EVENT_ROUTED";
    }

}

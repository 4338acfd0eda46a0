/*
 * A status notification that carries no data.
 */
package dtv.hardware.service.linedisplay;

/**
 * Rs232StatusEvent
 *
 */
@SuppressWarnings("PMD.UnnecessaryConstructor")
public class Rs232StatusEvent {

    public Rs232StatusEvent() {
        super();
    }

}

package dtv.hardware.service.linedisplay;

/**
 * Thrown when communication with the device times out.
 */
@SuppressWarnings("PMD.AvoidThrowingRawExceptionTypes")
public class TimeoutException extends Exception {

    private static final long serialVersionUID = 1L;
}

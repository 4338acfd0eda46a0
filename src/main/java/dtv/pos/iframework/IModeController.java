package dtv.pos.iframework;

/**
 * The controller of the POS application's current mode (the UI host).
 */
public interface IModeController {

    /** @return the router through which events reach the current mode */
    IEventRouter getEventRouter();
}

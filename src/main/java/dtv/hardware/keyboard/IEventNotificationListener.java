package dtv.hardware.keyboard;

/**
 * This interface is used for notification of events
 * from the IPosKeyEventDispatcher.
 */
public interface IEventNotificationListener {

	/**
	 * Called when event occurs
	 */
	void eventOccured();

}

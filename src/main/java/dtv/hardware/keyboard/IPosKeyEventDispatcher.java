package dtv.hardware.keyboard;

import dtv.pos.iframework.event.IXstEvent;

import java.awt.KeyEventDispatcher;

/**
 * The interface for dispatching keyboard input events.
 */
public interface IPosKeyEventDispatcher extends KeyEventDispatcher {

	/**
	 * Add an event listener for input events.
	 * @param argListener
	 */
	void addEventNotificationListener(IEventNotificationListener argListener);

	/**
	 * Add a key event dispatcher.
	 * @param argDispatcher
	 */
	void addKeyEventDispatcher(KeyEventDispatcher argDispatcher);

	/**
	 * Add a key stream handler.
	 * @param argHandler
	 */
	void addKeyStreamHandler(IKeyStreamHandler argHandler);

	/**
	 * Remove an event listener for input events.
	 * @param argListener
	 */
	void removeEventNotificationListener(IEventNotificationListener argListener);

	/**
	 * Remove a key event dispatcher.
	 * @param argDispatcher
	 */
	void removeKeyEventDispatcher(KeyEventDispatcher argDispatcher);

	/**
	 * Remove a key stream handler.
	 * @param argHandler
	 */
	void removeKeyStreamHandler(IKeyStreamHandler argHandler);

	/**
	 * Route an incoming event.
	 * @param argEvent input event
	 */
	void routeEvent(IXstEvent argEvent);

	/**
	 * Called when a key stream times out.
	 */
	void streamTimeout();
}

package dtv.hardware.keyboard;

import java.awt.event.KeyEvent;

/**
 * This interface represents a key stream handler.
 * Handlers are used to take a stream of keys and convert them
 * into a distinct data object with some sort of type
 * for downstream processing.
 */
public interface IKeyStreamHandler {
	
	/**
	 * Handles the array of key events, taking a stream of keys 
	 * and converting them into a distinct data object with
	 * some sort of type for downstream processing.
	 * @param argKeyEvents array of key events
	 */
	void handleKeys(KeyEvent[] argKeyEvents);

	/**
	 * This is the length of time to meter the KeyEvents in order
	 * to determine whether or not they are acceptable to be
	 * appended to a string.
	 * @return stream timeout length
	 */
	int getStreamTimeout();

	/**
	 * This is the sentinal pair to determine when to start and 
	 * stop keeping track of the KeyEvents as a stream.
	 * @return key sentinal pair
	 */
	IKeySentinalPair getSentinals();
}

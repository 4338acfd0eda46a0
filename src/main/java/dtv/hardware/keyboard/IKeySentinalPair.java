package dtv.hardware.keyboard;

import java.awt.event.KeyEvent;

/**
 * This interface represents a key stopping sentinal pair.
 */
public interface IKeySentinalPair {

	/**
	 * Returns true if KeyTyped should be routed in addition
	 * to KeyPressed (since both KeyTyped and KeyPressed
	 * events occur for keyboards.)
	 * @return True if uses KeyTyped
	 */
	boolean usesKeyTyped();

	/**
	 * See if the key event matches the correct key for the 
	 * next position in the begin sentinal string.  If so,
	 * MATCH_COMPLETE or MATCH_CONTINUE will be returned.
	 * Returns NO_MATCH if the key is incorrect.
	 * @param argKeyEvent key event
	 * @return Match Type
	 */
	SentinalMatchType checkMatchBegin(KeyEvent argKeyEvent);

	/**
	 * See if the key event matches the correct key for the 
	 * next position in the end sentinal string.  If so,
	 * MATCH_COMPLETE or MATCH_CONTINUE will be returned.
	 * Returns NO_MATCH if the key is incorrect.
	 * @param argKeyEvent key event
	 * @return Match Type
	 */
	SentinalMatchType checkMatchEnd(KeyEvent argKeyEvent);

	/**
	 * Returns the length of the begin sentinal string.
	 * @return begin string length
	 */
	int getBeginLength();

	/**
	 * Returns the length of the end sentinal string.
	 * @return end string length
	 */
	int getEndLength();

	/**
	 * Resets the current index as this is a stateful object.
	 */
	void reset();
	
}

package dtv.hardware.keyboard;

import java.io.Serializable;

/**
 * This class is used in dealing with the type of character sentinal matches.
 */
public class SentinalMatchType implements Serializable {

	/**
	 * Instances are compared by identity elsewhere, and deserializing creates a new object that is
	 * not one of the three constants.
	 */
	private static final long serialVersionUID = -3379413161248129017L;

	private final String name_;

	/**
	 * Used when the match is complete.
	 */
	public static final SentinalMatchType MATCH_COMPLETE = new SentinalMatchType("MATCH_COMPLETE");

	/**
	 * Used when there is a match, but still ways to go before the string is complete.
	 */
	public static final SentinalMatchType MATCH_CONTINUE = new SentinalMatchType("MATCH_CONTINUE");

	/**
	 * Used when the next character is not a match.
	 */
	public static final SentinalMatchType NO_MATCH = new SentinalMatchType("NO_MATCH");

	/**
	 * Constructor.
	 * 
	 */
	private SentinalMatchType(String argName) {
		// The constructor is private, so only the three constants below ever exist.
		name_ = argName;
	}

	/**
	 * Return the name of the match type.
	 * @return the name
	 */
	public String toString() {
		return name_;
	}
}

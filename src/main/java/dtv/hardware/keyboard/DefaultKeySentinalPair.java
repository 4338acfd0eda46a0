package dtv.hardware.keyboard;

import java.awt.event.KeyEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is a key stopping sentinal pair used for a stream of data from a hardware input
 * device.
 */
public class DefaultKeySentinalPair implements IKeySentinalPair {

	/**
	 * Matches a begin or end sentinel one typed key at a time, keeping its position in index_
	 * between calls.
	 */
	private static final Logger logger = LogManager.getLogger(DefaultKeySentinalPair.class);
	private final String beginSentinal_;
	private final String endSentinal_;
	/**
	 * Position of the next expected character, shared by the begin and end checks; reset() or a
	 * completed or failed match sets it back to zero.
	 */
	private int index_;

	/**
	 * Constructor
	 * @param beginSentinal
	 * @param endSentinal
	 */
	public DefaultKeySentinalPair(String beginSentinal, String endSentinal) {
		this.beginSentinal_ = beginSentinal;
		this.endSentinal_ = endSentinal;
		index_ = 0;
	}

	public SentinalMatchType checkMatchBegin(KeyEvent argKeyEvent) {
		// only look at KEY_TYPED, that is all we care about
		if (argKeyEvent.getID() != KeyEvent.KEY_TYPED) {
			return SentinalMatchType.NO_MATCH;
		}

		// if debugging, output some key event info
		// so that when setting up config for default keyboard
		// based input devices, it is possible to see what is
		// being returned.
		if (logger.isDebugEnabled()) {
			logger.debug(argKeyEvent);
			logger.debug("getKeyChar-->" + (int) argKeyEvent.getKeyChar());
			logger.debug("current index:" + index_);
		}

		// Precondition: the begin sentinel must be non-empty, otherwise charAt(0) throws.
		if (argKeyEvent.getKeyChar() == beginSentinal_.charAt(index_)) {
			++index_;

			if (index_ >= beginSentinal_.length()) {
				// Reset on completion so the same object can go straight on to matching the end
				// sentinel.
				index_ = 0;
				return SentinalMatchType.MATCH_COMPLETE;
			}

			return SentinalMatchType.MATCH_CONTINUE;
		} else {
			// A wrong key restarts the match from the first character without retesting this key,
			// so with begin "%%B", the keys "%%%B" do not match.
			index_ = 0;
			return SentinalMatchType.NO_MATCH;
		}
	}

	public SentinalMatchType checkMatchEnd(KeyEvent argKeyEvent) {
		// only look at KEY_TYPED, that is all we care about
		// if debugging, output some key event info
		// so that when setting up config for default keyboard
		// based input devices, it is possible to see what is
		// being returned.
		if (logger.isDebugEnabled()) {
			if (argKeyEvent.getID() == KeyEvent.KEY_TYPED) {
				logger.debug(argKeyEvent);
				logger.debug("getKeyChar-->" + (int) argKeyEvent.getKeyChar());
				logger.debug("current index:" + index_);
			}
		}

		// Unlike checkMatchBegin, a non-KEY_TYPED event here also resets the index and returns
		// NO_MATCH.
		if ((argKeyEvent.getID() == KeyEvent.KEY_TYPED) && (argKeyEvent.getKeyChar() == endSentinal_.charAt(index_))) {
			++index_;

			if (index_ >= endSentinal_.length()) {
				index_ = 0;
				return SentinalMatchType.MATCH_COMPLETE;
			}

			return SentinalMatchType.MATCH_CONTINUE;
		} else {
			index_ = 0;
			return SentinalMatchType.NO_MATCH;
		}
	}

	public int getBeginLength() {
		return beginSentinal_.length();
	}

	public int getEndLength() {
		return endSentinal_.length();
	}

	public void reset() {
		index_ = 0;
	}

	/**
	 * @see IKeySentinalPair#usesKeyTyped()
	 */
	public boolean usesKeyTyped() {
		return true;
	}
}

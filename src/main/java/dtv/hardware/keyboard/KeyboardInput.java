package dtv.hardware.keyboard;

import dtv.hardware.types.HardwareType;
import dtv.pos.iframework.hardware.AbstractInput;
import dtv.pos.iframework.hardware.IHardwareType;
import dtv.util.StringUtils;
import dtv.util.crypto.EncString;

/**
 * Represents keyboard input, used by keyboard enabled devices.
 */
public class KeyboardInput extends AbstractInput {

	/**
	 * Creates a non-sticky keyboard input object.
	 * @param argKeyedData
	 */
	public KeyboardInput(EncString argKeyedData) {
		super(argKeyedData, HardwareType.forUse("KEYBOARD", "KEYBOARD"), false, null);
	}

	/**
	 * Creates a non-sticky keyboard input object with the given hardware type.
	 * @param argKeyedData
	 * @param argHardwareType
	 */
	public KeyboardInput(EncString argKeyedData, IHardwareType argHardwareType) {
		super(argKeyedData, argHardwareType, false, null);
	}

	/**
	 * Creates a non-sticky keyboard input object.
	 * @param argKeyedData
	 */
	public KeyboardInput(String argKeyedData) {
		this(EncString.valueOf(argKeyedData));
	}

	/**
	 * Creates a non-sticky keyboard input object with the given hardware type.
	 * @param argKeyedData
	 * @param argHardwareType
	 */
	public KeyboardInput(String argKeyedData, IHardwareType argHardwareType) {
		this(EncString.valueOf(argKeyedData), argHardwareType);
	}

	/**
	 * Obscure sensitive data in casted form for trace purposes.
	 */
	@Override
	public String toString() {
		final StringBuilder result = new StringBuilder();
		result.append("KeyboardInput");
		result.append("[");
		result.append("data");
		result.append("=");

		// A null result prints as empty data.
		String data = EncString.getSensitiveData(getData());

		if (data == null) {
			data = "";
		}

		final int length = data.length();

		// Lengths 3 and 4 are fully masked, lengths above 11 show only the last 4 characters, and
		// all other lengths print in clear, e.g. a 16-character value prints as 12 stars then its
		// last 4 characters.
		switch (length) {
		case 0:
		case 1:
		case 2:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			result.append(data);
			break;
		case 3:
		case 4:
			result.append(StringUtils.fill('*', length));
			break;
		default:
			result.append(StringUtils.fill('*', length - 4));
			result.append(StringUtils.right(data, 4));
			break;
		}

		result.append("]");
		return result.toString();
	}

}

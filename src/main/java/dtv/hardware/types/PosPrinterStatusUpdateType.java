package dtv.hardware.types;

/**
 * Enum for COMMON POS printer status update types.
 */
public enum PosPrinterStatusUpdateType {

	COVER_OPEN,
	COVER_OK,
	JRN_EMPTY,
	JRN_NEAREMPTY,
	JRN_PAPEROK,
	REC_EMPTY,
	REC_NEAREMPTY,
	REC_PAPEROK,
	SLP_EMPTY,
	SLP_NEAREMPTY,
	SLP_PAPEROK,
	UNKNOWN_STATUS_UPDATE;    

	/**
	 * Returns the status update type equivalent to the specified JPOS
	 * status value.
	 * Returns UNKNOWN_STATUS_UPDATE if the specified value is unknown.
	 * @param posPrinterType the value to convert.
	 * @return the status update type for the specified value.
	 */
	public static PosPrinterStatusUpdateType forJposEnum(int posPrinterType) {
		// Codes come in groups: 11-12 cover, 21-23 journal, 24-26 receipt, 27-29 slip; anything
		// else maps to UNKNOWN_STATUS_UPDATE, never null.
		switch (posPrinterType) {
		case 11:
			return COVER_OPEN;
		case 12:
			return COVER_OK;
		case 21:
			return JRN_EMPTY;
		case 22:
			return JRN_NEAREMPTY;
		case 23:
			return JRN_PAPEROK;
		case 24:
			return REC_EMPTY;
		case 25:
			return REC_NEAREMPTY;
		case 26:
			return REC_PAPEROK;
		case 27:
			return SLP_EMPTY;
		case 28:
			return SLP_NEAREMPTY;
		case 29:
			return SLP_PAPEROK;
		default:
			return UNKNOWN_STATUS_UPDATE;
		}
	}
}

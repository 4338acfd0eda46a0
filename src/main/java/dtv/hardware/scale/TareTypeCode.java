package dtv.hardware.scale;

/**
 * The {@code TareTypeCode} enum provides values for the type of tare in effect.
 * <table>
 * <tr><td>NO_TARE</td><td>No Tare is in effect.</td></tr>
 * <tr><td>TARE_WEIGHED</td><td>A weighed tare is in effect.</td></tr>
 * <tr><td>TARE_PRESET</td><td>A Preset tare is in effect.</td></tr>
 * </table>
 */
public enum TareTypeCode {
    /**
     * Constant order gives the ordinal values, so a reorder changes any code that relies on
     * ordinals.
     */
    NO_TARE,
    TARE_WEIGHED,
    TARE_PRESET
}

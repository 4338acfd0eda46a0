package dtv.hardware.ingenico.rba.message;

/**
 * Class of a configuration parameter written to the terminal: its number goes on the wire, its
 * name into the saved device state.
 */
public enum ConfigClass {
  /**
   * The declaration order fixes the numbers sent, so reordering changes the wire values.
   */
  Private, Public;

  /** @return the number sent for this class (Private 0, Public 1) */
  public int intValue() {
    return ordinal();
  }
}

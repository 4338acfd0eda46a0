package dtv.hardware.ingenico.rba;

/**
 * Checked exception for this package. toRbaException returns an existing RbaException as it is, so
 * it never wraps twice.
 */
public class RbaException extends Exception {

  public static RbaException toRbaException(Throwable t) {
    if (t instanceof RbaException) {
      return (RbaException) t;
    } else {
      return new RbaException(t);
    }
  }

  private static final long serialVersionUID = 1L;

  /**
   * Instantiates a <code>RbaException</code> object.
   */
  public RbaException() {
    super();
  }

  /**
   * Instantiates a <code>RbaException</code> object.
   * 
   * @param rArgMessage
   */
  public RbaException(String rArgMessage) {
    super(rArgMessage);
  }

  /**
   * Instantiates a <code>RbaException</code> object.
   * 
   * @param rArgMessage
   * @param rArgCause
   */
  public RbaException(String rArgMessage, Throwable rArgCause) {
    super(rArgMessage, rArgCause);
  }

  /**
   * Instantiates a <code>RbaException</code> object.
   * 
   * @param rArgCause
   */
  public RbaException(Throwable rArgCause) {
    super(rArgCause);
  }
}

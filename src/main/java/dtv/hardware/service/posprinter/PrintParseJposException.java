/*
 * Checked exception that carries a JavaPOS error code and an extended code along with its message
 * and cause. Log4jRcptLogger.printNormal copies both codes into a JposException. The factory
 * methods choose the code: forFailure uses 111 and forIllegal uses 106.
 */
package dtv.hardware.service.posprinter;

public class PrintParseJposException
    extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Same values as the JavaPOS constants of the same names.
   */
  private static final int JPOS_E_ILLEGAL = 106;
  private static final int JPOS_E_FAILURE = 111;

  public static PrintParseJposException forFailure(String argMessage) {
    return new PrintParseJposException(JPOS_E_FAILURE, argMessage);
  }

  public static PrintParseJposException forFailure(String argMessage,
                                                   Throwable argCause) {
    return new PrintParseJposException(JPOS_E_FAILURE, argMessage, argCause);
  }

  public static PrintParseJposException forIllegal() {
    return new PrintParseJposException(JPOS_E_ILLEGAL);
  }

  private final int _errorCode;
  private final int _errorCodeExtended;

  public PrintParseJposException(int argErrorCode) {
    // The message is the code as decimal text, so forIllegal() gives the message "106", no cause
    // and an extended code of 0.
    this(argErrorCode,
         String.valueOf(argErrorCode),
         null);
  }

  public PrintParseJposException(int argErrorCode,
                                 int argErrorCodeExtended,
                                 String argMessage,
                                 Throwable argCause) {
    super(argMessage,
          argCause);
    _errorCode = argErrorCode;
    _errorCodeExtended = argErrorCodeExtended;
  }

  public PrintParseJposException(int argErrorCode,
                                 String argMessage) {
    this(argErrorCode,
         argMessage,
         null);
  }

  public PrintParseJposException(int argErrorCode,
                                 String argMessage,
                                 Throwable argCause) {
    // Every constructor without an extended code stores 0 here.
    this(argErrorCode,
         0,
         argMessage,
         argCause);
  }

  public int getErrorCode() {
    return _errorCode;
  }

  public int getErrorCodeExtended() {
    return _errorCodeExtended;
  }
}

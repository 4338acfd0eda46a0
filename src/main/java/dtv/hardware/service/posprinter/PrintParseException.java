/*
 * Checked exception for print-parsing failures, with the four standard Exception constructors and
 * no fields of its own.
 */
package dtv.hardware.service.posprinter;

public class PrintParseException
    extends Exception {

  private static final long serialVersionUID = 968356483179431495L;

  public PrintParseException() {
    super();
  }

  public PrintParseException(String argMessage) {
    super(argMessage);
  }

  public PrintParseException(String argMessage,
                             Throwable argCause) {
    super(argMessage,
          argCause);
  }

  public PrintParseException(Throwable argCause) {
    super(argCause);
  }

}

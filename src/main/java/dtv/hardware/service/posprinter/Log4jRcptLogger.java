/*
 * Records a receipt printer's output as Log4j messages instead of driving hardware. Text goes
 * through Log4jPrintParser and the parsed result is logged at info; barcodes, bitmaps, logos and
 * cuts are each described in one log line, and station numbers are logged only at debug. The mark
 * and clear calls do nothing, so calls need no particular order. printNormal turns parse failures
 * into JposException, and print catches that exception and logs it instead of throwing it.
 */
package dtv.hardware.service.posprinter;

import dtv.hardware.IRcptLogger;
import dtv.util.StringUtils;

import java.io.File;

import jpos.JposException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Receipt logger that writes the printed output to a Log4j category.
 */
public class Log4jRcptLogger
    implements IRcptLogger {

  /**
   * Every message goes to this logger, which is looked up by category name once, in the
   * constructor.
   */
  private final Logger printLogger_;
  /**
   * Receipt line width in characters, passed to each Log4jPrintParser that printNormal creates.
   */
  private final int rcptLineChars_;

  /**
   * Construct a logger on the category and with the size of line.
   */
  public Log4jRcptLogger(String argLoggingCategory, int argRcptLineChars) {
    printLogger_ = LogManager.getLogger(argLoggingCategory);
    rcptLineChars_ = argRcptLineChars;
  }

  @Override
  public void clearOutput() {
    // does nothing
  }

  /**
   * {@inheritDoc}
   *
   * @param argPercentage
   *     percent of the cut made
   */
  @Override
  public void cutPaper(final int argPercentage) {
    // The percentage is logged as given; for example, 50 logs "--- PAPER CUT --- 50%".
    printLogger_.info("--- PAPER CUT --- " + argPercentage + "%");
  }

  @Override
  public void markEnd() {
    // does nothing
  }

  @Override
  public void markStart() {
    // does nothing
  }

  /**
   * Print data (logger argument!) on the given station.
   */
  @Override
  public void print(int argStation, String argData) {
    try {
      printNormal(argStation, argData);
    } catch (JposException ex) {
      // The failure stops here, so callers of print never see a JposException; the raw data is
      // logged with it.
      printLogger_.error("CAUGHT EXCEPTION while trying to print \"" + argData + "\"", ex);
    }
  }

  @Override
  public void printBarCode(final int argStation,
                           final String argData,
                           final int argSymbology,
                           final int argHeight,
                           final int argWidth,
                           final int argAlignment,
                           final int argTextPosition,
                           final String argPrefix) {
    printLogger_.debug("printBarCode: station=" + argStation);
    printLogger_.info("BARCODE-->'" + argData + "', symbology=" + argSymbology
                          + ", height=" + argHeight + ", width=" + argWidth + ", alignment=" + argAlignment
                          + ", textPosition=" + argTextPosition + ", prefix=" + StringUtils.nonNull(argPrefix));
  }

  @Override
  public void printBitmap(final int argStation, final String argFileName, final int argWidth, final int argAlignment) {
    printLogger_.debug("printBitmap: station=" + argStation);
    printLogger_.info("BITMAP-->'" + argFileName + "', width=" + argWidth + ", alignment=" + argAlignment);
    // A missing file only adds a warning; the bitmap line above is logged either way.
    if (!new File(argFileName).exists()) {
      printLogger_.warn(argFileName + " does not exist");
    }
  }

  @Override
  public void printNormal(final int argStation, final String argData)
      throws JposException {
    printLogger_.debug("printNormal: station=" + argStation);
    try {
      // The whole parsed result is logged as one info message.
      printLogger_.info(new Log4jPrintParser(argData, false, rcptLineChars_).parse());
    } catch (PrintParseJposException ex) {
      // The error code, extended code and message carry over unchanged. JposException takes an
      // Exception as its cause, so a cause that is an Error is wrapped in a new Exception and any
      // other cause is cast.
      throw new JposException(ex.getErrorCode(),
                              ex.getErrorCodeExtended(),
                              ex.getMessage(),
                              ex.getCause() instanceof Error ? new Exception(ex.getCause()) : (Exception) ex.getCause());
    }
  }

  @Override
  public void setBitmap(final int argBitmapNumber,
                        final int argStation,
                        final String argFileName,
                        final int argWidth,
                        final int argAlignment) {
    // Nothing is stored; the bitmap settings are only logged at debug, with a warning when the
    // file is missing.
    printLogger_.debug("Bitmap #" + argBitmapNumber + " on station " + argStation + " set to '"
                           + argFileName + "', width=" + argWidth + ", alignment=" + argAlignment);
    if (!new File(argFileName).exists()) {
      printLogger_.warn(argFileName + " does not exist");
    }
  }

  @Override
  public void setLogo(final int argLocation, final String argData) {
    printLogger_.info("logo #" + argLocation + " set to '" + argData + "'");
  }
}

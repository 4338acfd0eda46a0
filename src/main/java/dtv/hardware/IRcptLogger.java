package dtv.hardware;

import jpos.JposException;

/**
 * This interface represents a device that logs the receipt (or other POS printer) output for the cash register. This
 * device is intended for test and development cash registers and should not be included in production.
 */
public interface IRcptLogger {

  /**
   * Discards the output logged so far.
   */
  void clearOutput();

  /**
   * This method does nothing on the logger.
   * 
   * @param lines
   */
  void cutPaper(int lines);

  /**
   * Marks the end of a logged print job; markStart opens one.
   */
  void markEnd();

  void markStart();

  /**
   * This method appends the given data to a text based output
   * 
   * @param argStation
   * @param argData
   */
  void print(int argStation, String argData);

  /**
   * Records a barcode print request for the given station.
   */
  void printBarCode(int argStation, String argData, int argSymbology, int argHeight, int argWidth, int argAlignment,
      int argTextPosition, String argBarCodeData);

  /**
   * Prints the bitmap (by appending the file name to the given data)
   * 
   * @param station
   * @param fileName
   * @param width
   * @param alignment
   */
  void printBitmap(int station, String fileName, int width, int alignment);

  /**
   * This method appends the given data to a text based output
   * 
   * @param argStation
   * @param argData
   */
  void printNormal(int argStation, String argData) throws JposException;

  /**
   * Records a bitmap registered under a number for later printing.
   */
  void setBitmap(int bitmapNumber, int station, String fileName, int width, int alignment);

  /**
   * Records logo data for the given location.
   */
  void setLogo(int location, String data);
}

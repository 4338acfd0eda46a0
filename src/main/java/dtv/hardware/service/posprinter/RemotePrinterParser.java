/*
 * Subclass of AbstractPrintParser that writes parsed print data back into a RemotePrintJob. The
 * constructor stores the job, the data and the stored-bitmap tables, then calls the inherited
 * parse, which calls back into the process methods here. Most callbacks append the matching
 * UnifiedPOS escape sequence (ESC, "|", then the command) as text, so the remote side receives the
 * same commands. Printable text and control characters are copied from the original data by index,
 * and bitmap escapes become separate bitmap elements. The logo callbacks throw
 * UnsupportedOperationException.
 */
package dtv.hardware.service.posprinter;

public class RemotePrinterParser
    extends AbstractPrintParser {

  private final RemotePrintJob job_;
  /**
   * The original print data; the callbacks receive positions in this string, not substrings.
   */
  private final String data_;
  /**
   * These three arrays run in parallel and are indexed by bitmap number minus one.
   */
  private final String[] storedBitmapNames_;
  private final int[] storedBitmapAligments_;
  private final int[] storedBitmapWidths_;

  public RemotePrinterParser(RemotePrintJob argJob,
                             String argData,
                             boolean argIsValidating,
                             String[] argStoredBitmapNames,
                             int[] argStoredBitmapAligments,
                             int[] argStoredBitmapWidths)
      throws PrintParseJposException {
    job_ = argJob;
    data_ = argData;
    this.storedBitmapNames_ = argStoredBitmapNames;
    this.storedBitmapAligments_ = argStoredBitmapAligments;
    this.storedBitmapWidths_ = argStoredBitmapWidths;
    // parse runs inside the constructor and its callbacks read job_, data_ and the bitmap arrays,
    // so every field must be assigned before this call.
    parse(argData,
          argIsValidating);
  }

  @Override
  protected String includeBottomLogoAt(int argIndex) {
    throw new UnsupportedOperationException("not implemented");
  }

  @Override
  protected String includeTopLogoAt(int argIndex) {
    throw new UnsupportedOperationException("not implemented");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processAlignCenterEscape() {
    job_.appendText("\u001b|cA");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processAlignRightEscape() {
    job_.appendText("\u001b|rA");
  }

  @Override
  protected void processAlternateColorEscape() {
    job_.appendText("\u001b|rC");
  }

  @Override
  protected void processAlternateColorEscape(int argColor) {
    job_.appendText("\u001b|" + argColor + "rC");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processBoldEscape() {
    job_.appendText("\u001b|bC");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected int processDeviceEscape(int argStart) throws PrintParseException {
    // An unknown escape is not passed on; the caller skips it.
    throw new PrintParseException();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processDeviceEscape(int argStart, int argEnd) {
    // The body is sent with its length in front. For example, a body from 10 to 13 emits ESC "|3E"
    // followed by those three characters.
    job_.appendText("\u001b|" + (argEnd - argStart) + "E");
    job_.appendText(data_.substring(argStart, argEnd));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processDoubleHighEscape() {
    job_.appendText("\u001b|3C");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processDoubleWideDoubleHighEscape() {
    job_.appendText("\u001b|4C");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processDoubleWideEscape() {
    job_.appendText("\u001b|2C");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processFeedAndPaperCutEscape(int argPercent) {
    job_.appendText("\u001b|");
    // A 100 percent cut is the default and is sent with no number; any other value goes before
    // the command, for example "50".
    if (argPercent != 100) {
      job_.appendText(String.valueOf(argPercent));
    }
    job_.appendText("fP");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processFeedLinesEscape(int argLineCount) {
    job_.appendText("\u001b|" + argLineCount + "lF");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processFeedPaperCutAndStampEscape(int argPercent) {
    job_.appendText("\u001b|");
    // Same rule as the full cut: 50 emits ESC "|50sP" and 100 emits ESC "|sP".
    if (argPercent != 100) {
      job_.appendText(String.valueOf(argPercent));
    }
    job_.appendText("sP");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processFeedReverseEscape(int argUnits) {
    job_.appendText("\u001b|" + argUnits + "rF");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processFeedUnitsEscape(int argUnits) {
    job_.appendText("\u001b|" + argUnits + "uF");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processFireStampEscape() {
    job_.appendText("\u001b|sL");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processFontTypefaceSelectionEscape(int argTypeface) {
    job_.appendText("\u001b|" + argTypeface + "fT");
  }

  @Override
  protected void processISOControl(int character) {
    // The argument is a position in data_, and the single character at that position is copied
    // unchanged.
    job_.appendText(data_.substring(character, character + 1));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processItalicEscape() {
    job_.appendText("\u001b|iC");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processNewline() {
    job_.appendText("\n");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processNormalEscape() {
    job_.appendText("\u001b|N");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processPaperCutEscape(int argPercent) {
    job_.appendText("\u001b|");
    // Here 100 gives ESC "|P" and 30 gives ESC "|30P".
    if (argPercent != 100) {
      job_.appendText(String.valueOf(argPercent));
    }
    job_.appendText("P");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processParseComplete() {
    // no op
  }

  /**
   * Does nothing.
   */
  protected void processParseEpilogue() {
    // no op
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processParsePrologue() {
    // no op
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processPrintableText(int argStart, int argEnd) {
    job_.appendText(data_.substring(argStart, argEnd));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processPrintBitmapEscape(int bitmapNumber) {
    // Bitmap numbers start at 1, so bitmap 1 uses index 0 of each array. This adds a bitmap
    // element rather than text, so the text after it starts a new text element.
    job_.printBitmap(storedBitmapNames_[bitmapNumber - 1],
                     storedBitmapWidths_[bitmapNumber - 1],
                     storedBitmapAligments_[bitmapNumber - 1]);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processReverseVideoEscape() {
    job_.appendText("\u001b|rvC");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processRGBEscape(final int argColor) {
    job_.appendText("\u001b|");
    // A color of 0 emits ESC "|fC" with no number.
    if (argColor != 0) {
      job_.appendText(String.valueOf(argColor));
    }
    job_.appendText("fC");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processScaleHorizontallyEscape(final int argScale) {
    job_.appendText("\u001b|" + argScale + "hC");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processScaleVerticallyEscape(final int argScale) {
    job_.appendText("\u001b|" + argScale + "vC");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processShadingEscape() {
    job_.appendText("\u001b|sC");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processShadingEscape(int argShade) {
    job_.appendText("\u001b|" + argShade + "sC");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processSingleWideSingleHighEscape() {
    job_.appendText("\u001b|1C");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processSubAndSuperScriptEscape(boolean throwOnError) {
    // The flag chooses the command: true emits ESC "|tbC" and false emits ESC "|tpC".
    if (throwOnError) {
      job_.appendText("\u001b|tbC");
    } else {
      job_.appendText("\u001b|tpC");
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processUnderlineEscape() {
    job_.appendText("\u001b|uC");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processUnderlineEscape(int argStyle) {
    job_.appendText("\u001b|" + argStyle + "uC");
  }
}

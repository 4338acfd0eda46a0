package dtv.hardware.service.posprinter;

/**
 * Turns receipt text into a RemotePrintJob, re-emitting each recognised escape as text so the
 * remote side can interpret it.
 */
public class RemotePrinterParser
    extends AbstractPrintParser {

  private final RemotePrintJob job_;
  private final String data_;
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
    // Parsing runs inside the constructor, so the job is already filled when construction returns
    // and parse errors are thrown from it.
    parse(argData,
          argIsValidating);
  }

  @Override
  protected String includeBottomLogoAt(int argIndex) {
    // Logo escapes are not supported here and throw UnsupportedOperationException if the input
    // contains one.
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
    job_.appendText("\u001b|rC" + argColor);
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
  protected int processDeviceEscape(int argStart) {
    job_.appendText("\u001b|E");
    // Returns 0 characters consumed after emitting only the escape prefix.
    return 0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processDeviceEscape(int argStart, int argEnd) {
    job_.appendText("\u001b|E");
    // The raw device data between the two indices is passed through unchanged after the escape
    // prefix.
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
    job_.appendText("\u001b|fP");
    // A 100 percent cut is the default and is sent with no number; any other value is appended,
    // for example "50".
    if (argPercent != 100) {
      job_.appendText(String.valueOf(argPercent));
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processFeedLinesEscape(int argLineCount) {
    job_.appendText("\u001b|lF" + argLineCount);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processFeedPaperCutAndStampEscape(int argPercent) {
    job_.appendText("\u001b|sP");
    if (argPercent != 100) {
      job_.appendText(String.valueOf(argPercent));
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processFeedReverseEscape(int argUnits) {
    job_.appendText("\u001b|rF" + argUnits);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processFeedUnitsEscape(int argUnits) {
    job_.appendText("\u001b|uF" + argUnits);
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
    job_.appendText("\u001b|fT" + argTypeface);
  }

  @Override
  protected void processISOControl(int character) {
    // The argument is used as an index into the data, and the single character at that index is
    // copied.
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
    job_.appendText("\u001b|P");
    if (argPercent != 100) {
      job_.appendText(String.valueOf(argPercent));
    }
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
    // Bitmap numbers are 1-based while the stored arrays are 0-based, so bitmap 1 reads index 0; a
    // number outside the arrays throws.
    job_.printBitmap(storedBitmapNames_[bitmapNumber - 1],
                     storedBitmapWidths_[bitmapNumber - 1],
                     storedBitmapAligments_[bitmapNumber - 1]);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processReverseVideoEscape() {
    job_.appendText("\u001b|vC");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processRGBEscape(final int argColor) {
    job_.appendText("\u001b|fC");
    // Colour 0 is sent as the bare escape with no number.
    if (argColor != 0) {
      job_.appendText(String.valueOf(argColor));
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processScaleHorizontallyEscape(final int argScale) {
    job_.appendText("\u001b|hC" + argScale);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void processScaleVerticallyEscape(final int argScale) {
    job_.appendText("\u001b|vC" + argScale);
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
    job_.appendText("\u001b|sC" + argShade);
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
    // The flag only chooses which of two escapes is emitted; nothing is thrown here.
    if (throwOnError) {
      job_.appendText("\u001b|bC");
    } else {
      job_.appendText("\u001b|pC");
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
    job_.appendText("\u001b|uC" + argStyle);
  }
}

package dtv.hardware.fiscal;

import dtv.hardware.service.posprinter.AbstractPrintParser;
import dtv.hardware.service.posprinter.PrintParseJposException;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Receipt data template parser.
 */
public class DtvFiscalLineParser extends AbstractPrintParser {

   private static final Logger logger_ = LogManager.getLogger(DtvFiscalLineParser.class);

   /**
    * CENTER_ALIGN is 0, so the comparisons in flushCurrentLine depend on these exact values;
    * NORMAL_ALIGN gets no padding.
    */
   private static final int NORMAL_ALIGN = 1;
   private static final int CENTER_ALIGN = 0;
   private static final int RIGHT_ALIGN = -1;

   private final String source_;

   private int alignment_ = NORMAL_ALIGN;
   private boolean doubleWide_ = false;
   /**
    * Replaced by the constructor argument; the width used for centering and right alignment.
    */
   private int lineCharacters_ = 32;

   private final StringBuffer currentLine_;
   private int currentLineTextLength_ = 0;
   private final List<String> outputLines_;

   /**
    * Creates a new instance.
    *
    * @param argData The data to parse.
    * @param lineChars The number of characters per line.
    */
   public DtvFiscalLineParser(String argData, int lineChars) {
      this.source_ = argData;
      lineCharacters_ = lineChars;
      this.outputLines_ = new ArrayList<>();
      this.currentLine_ = new StringBuffer(lineCharacters_);
   }

   /**
    * Parse the string.
    *
    * @return the parsed lines
    * @throws PrintParseJposException if there is a parse error
    */
   public String[] parse() throws PrintParseJposException {
      // Output lines accumulate across calls, so calling parse() again appends to, and returns,
      // the earlier lines too.
      parse(source_.toString(), false);
      return outputLines_.toArray(new String[outputLines_.size()]);
   }

   /**
    * {@inheritDoc}
    *
    * @return n/a
    */
   @Override
   protected String includeBottomLogoAt(int argIndex) {
      // These unsupported escapes throw UnsupportedOperationException, so a template using them
      // fails the whole parse instead of being ignored.
      throw new UnsupportedOperationException("Method includeBottomLogoAt() not implemented.");
   }

   /**
    * {@inheritDoc}
    *
    * @return n/a
    */
   @Override
   protected String includeTopLogoAt(int argIndex) {
      throw new UnsupportedOperationException("Method includeTopLogoAt() not implemented.");
   }

   /**
    * Sets align center.
    */
   @Override
   protected void processAlignCenterEscape() {
      this.alignment_ = CENTER_ALIGN;
   }

   /**
    * Sets align right.
    */
   @Override
   protected void processAlignRightEscape() {
      this.alignment_ = RIGHT_ALIGN;
   }

   /**
    * Not implemented
    */
   @Override
   protected void processAlternateColorEscape() {

   }

   /**
    * Not implemented
    * @param argColor color
    */
   @Override
   protected void processAlternateColorEscape(int argColor) {

   }

   /**
    * Not implemented
    */
   @Override
   protected void processBoldEscape() {

   }

   /**
    * {@inheritDoc}
    *
    * @param argDeviceNumber the device number
    * @return n/a
    */
   @Override
   protected int processDeviceEscape(int argDeviceNumber) {
      throw new UnsupportedOperationException("Method processDeviceEscape() not implemented.");
   }

   /**
    * Not implemented
    *
    * @param argStart start
    * @param argEnd end
    */
   @Override
   protected void processDeviceEscape(int argStart, int argEnd) {

   }

   /**
    * Not implemented
    */
   @Override
   protected void processDoubleHighEscape() {

   }

   /**
    * Sets double wide; double high is not supported.
    */
   @Override
   protected void processDoubleWideDoubleHighEscape() {
      // Only double width has an effect; double height is ignored.
      doubleWide_ = true;
   }

   /**
    * Sets double wide
    */
   @Override
   protected void processDoubleWideEscape() {
      doubleWide_ = true;
   }

   /**
    * Log a warning and do nothing.
    *
    * @param argPercent percent
    */
   @Override
   protected void processFeedAndPaperCutEscape(int argPercent) {
      logger_.warn("unexpected papercut escape sequence");
   }

   /**
    * Adds blank lines.
    *
    * @param argLineCount number of lines
    */
   @Override
   protected void processFeedLinesEscape(int argLineCount) {
      flushCurrentLine();
      // Adds argLineCount empty lines, e.g. 2 gives 2. A negative count gives none.
      for (int i = 0; i < argLineCount; ++i) {
         outputLines_.add("");
      }
   }

   /**
    * Log a warning and do nothing.
    *
    * @param argPercent percent
    */
   @Override
   protected void processFeedPaperCutAndStampEscape(int argPercent) {
      logger_.warn("unexpected papercut escape sequence");
   }

   /**
    * Not supported
    *
    * @param argUnits units
    */
   @Override
   protected void processFeedReverseEscape(int argUnits) {

   }

   /**
    * Not supported
    *
    * @param argUnits units
    */
   @Override
   protected void processFeedUnitsEscape(int argUnits) {

   }

   /**
    * Not supported
    */
   @Override
   protected void processFireStampEscape() {

   }

   /**
    * Not supported
    *
    * @param argTypeface typeface
    */
   @Override
   protected void processFontTypefaceSelectionEscape(int argTypeface) {

   }

   /**
    * Not supported
    *
    * @param character character
    */
   @Override
   protected void processISOControl(int character) {

   }

   /**
    * Not supported
    */@Override
   protected void processItalicEscape() {

   }

   /**
    * Flushes the current line
    */
   @Override
   protected void processNewline() {
      flushCurrentLine();
   }

   /**
    * Sets the alignment to left, no double wide
    */
   @Override
   protected void processNormalEscape() {
      alignment_ = NORMAL_ALIGN;
      // Resets both alignment and width, unlike processSingleWideSingleHighEscape, which only
      // clears width.
      doubleWide_ = false;
   }

   /**
    * Flushes the current line and logs a warning.
    *
    * @param argPercent percent
    */
   @Override
   protected void processPaperCutEscape(int argPercent) {
      flushCurrentLine();
      logger_.warn("unexpected papercut escape sequence");
   }

   /**
    * Flush the line
    */
   @Override
   protected void processParseComplete() {
      flushCurrentLine();
   }

   /**
    * Not implemented.
    */
   @Override
   protected void processParsePrologue() {

   }

   /**
    * Add the text to the current line
    * @param argStart start index
    * @param argEnd end index
    */
   @Override
   protected void processPrintableText(int argStart, int argEnd) {
      for (int i = argStart; i < argEnd; i++) {
         char c = source_.charAt(i);
         // Character 127 is printed as a space.
         if ((c == ' ') || (c == 127)) {
            currentLine_.append(" ");
         } else {
            currentLine_.append(c);
         }
         // Double width adds a space after each character, and currentLineTextLength_ counts that
         // space too, so alignment padding uses the printed width.
         if (doubleWide_) {
            currentLine_.append(" ");
            ++currentLineTextLength_;
         }
         ++currentLineTextLength_;
      }
   }

   /**
    * Flushes the current line if it holds any text.
    *
    * @param bitmapNumber bitmap num
    */
   @Override
   protected void processPrintBitmapEscape(int bitmapNumber) {
      // Unlike newline, an empty line is not emitted here, so a bitmap at the start of a line adds
      // no blank line.
      if (currentLine_.length() > 0) {
         flushCurrentLine();
      }
   }

   /**
    * Not implemented
    */
   @Override
   protected void processReverseVideoEscape() {

   }

   /**
    * Not implemented
    *
    * @param argColor color
    */
   @Override
   protected void processRGBEscape(int argColor) {

   }

   /**
    * Not implemented
    *
    * @param argScale scale
    */
   @Override
   protected void processScaleHorizontallyEscape(int argScale) {

   }

   /**
    * Not implemented
    *
    * @param argScale scale
    */
   @Override
   protected void processScaleVerticallyEscape(int argScale) {

   }

   /**
    * Not implemented
    */
   @Override
   protected void processShadingEscape() {

   }

   /**
    * Not implemented
    *
    * @param argShading shading sequence
    */
   @Override
   protected void processShadingEscape(int argShading) {

   }

   /**
    * Sets single wide single high
    */
   @Override
   protected void processSingleWideSingleHighEscape() {
      doubleWide_ = false;
   }

   /**
    * Not implemented
    *
    * @param argThrowOnError the throw on error
    */
   @Override
   protected void processSubAndSuperScriptEscape(boolean argThrowOnError) {

   }

   /**
    * Not implemented
    */
   @Override
   protected void processUnderlineEscape() {

   }

   /**
    * Not implemented
    *
    * @param argLineWeight line weight
    */
   @Override
   protected void processUnderlineEscape(int argLineWeight) {

   }

   /**
    * Adds spaces to align
    */
   private void flushCurrentLine() {
      int spacesNeeded = 0;
      if (alignment_ == CENTER_ALIGN) {
         // With 32 columns and 10 characters, centering adds 11 spaces (integer division) and
         // right alignment adds 22. Text longer than the width gives a negative count, so no
         // padding is added.
         spacesNeeded = (lineCharacters_ - currentLineTextLength_) / 2;
      } else if (alignment_ == RIGHT_ALIGN) {
         spacesNeeded = lineCharacters_ - currentLineTextLength_;
      }

      for (int i = 0; i < spacesNeeded; i++) {
         currentLine_.insert(0, " ");
      }
      String line = currentLine_.toString();
      outputLines_.add(line);
      // Alignment and width settings are kept across lines; only the buffer and its character
      // count are reset.
      currentLine_.setLength(0);
      currentLineTextLength_ = 0;
   }
}

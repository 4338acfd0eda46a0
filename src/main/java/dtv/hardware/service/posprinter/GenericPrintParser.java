package dtv.hardware.service.posprinter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A converter of custom POS printer escape sequences into a printer specific 
 * print string.
 */
public class GenericPrintParser extends AbstractPrintParser {

   /** 
    * An enum of possible alignment types. 
    */
   public static enum Alignment { LEFT, CENTER, RIGHT };
   
   /** 
    * The Logger. 
    */
   private static final Logger logger_
         = LogManager.getLogger(GenericPrintParser.class);
   
   /** 
    * The size bit representing normal size. 
    */
   private static final int SIZE_NORMAL = 0;
   
   /** 
    * The size bit representing double wide font. 
    */
   private static final int SIZE_DOUBLEWIDE = 1;
   
   /** 
    * The size bit representing double high font. 
    */
   private static final int SIZE_DOUBLEHIGH = 2;
   
   /** 
    * The source print string to convert. 
    */
   private final String source_;

   /** 
    * Whether to throw exception on unsupported escapes. 
    */
   private final boolean validating_;
   
   /** 
    * Printer model information to use for parsing. 
    */
   private final PrinterModelInfo printerInfo_;
   
   /** 
    * Whether bold tag is in effect. 
    */
   private boolean isBold_ = false;
   
   /** 
    * Whether italic tag is in effect. 
    */
   private boolean isItalics_ = false;
   
   /** 
    * Whether underline tag is in effect. 
    */
   private boolean isUnderlined_ = false;
   
   /** 
    * Whether reverse video tag is in effect. 
    */
   private boolean isReverse_ = false;
   
   /** 
    * The current alignment value. 
    */
   private Alignment alignment_ = Alignment.LEFT;
   
   /** 
    * The current size value. 
    */
   private int size_ = SIZE_NORMAL;
   
   /** 
    * The current position within the current line. 
    */
   private int currentLineTextLength_ = 0;
   
   /** 
    * The current line. 
    */
   private final StringBuilder line_;
   
   /** 
    * The resulting output text. Lazily initialized. 
    */
   private StringBuilder out_;

   /** 
    * Whether the size has changed since the last size escape was appended. 
    */
   private boolean sizeChanged_ = false;
   
   ////////////////////////////////////////////////////////////////////////////
   ///////////////////////////// BEGIN PUBLIC METHODS /////////////////////////
   ////////////////////////////////////////////////////////////////////////////
   /**
    * Create an instance of a print parser.
    * 
    * @param argData The print data string.
    * @param argValidating Whether to validate the escape sequences being 
    * processed.
    * @param argPrinterInfo The printer model specific data to use in 
    * translating the POS print string.
    */
   public GenericPrintParser(String argData, 
         boolean argValidating, PrinterModelInfo argPrinterInfo) {
      source_ = argData;
      validating_ = argValidating;
      printerInfo_ = argPrinterInfo;
      // The capacity is only a sizing hint taken from the receipt line width. The line can still
      // grow past it, since escape codes are appended into the same buffer.
      line_ = new StringBuilder(printerInfo_.getRecLineChars());
   }

   /**
    * Parse the source print string into the printer specific print string.
    * The result is built on the first call and reused afterwards.
    * 
    * @return The printer specific print string to send to the printer.
    * @throws PrintParseJposException When invalid escape sequences are 
    * encountered.
    */
   public String parse() throws PrintParseJposException {
      if (out_ == null) {
       out_ = new StringBuilder(source_.length());
       // Builds the result only once, so a later call returns the cached text and never re-parses.
       // The escape state left over from the first pass is therefore never reset.
       parse(source_.toString(), validating_);
      }
      return out_.toString();
   }
   
   ////////////////////////////////////////////////////////////////////////////
   ///////////////////////////// BEGIN PROTECTED METHODS //////////////////////
   ////////////////////////////////////////////////////////////////////////////
   /* (non-Javadoc)
    * @see dtv.hardware.service.posprinter.AbstractPrintParser#includeBottomLogoAt(int)
    */
   @Override
   protected String includeBottomLogoAt(int argIndex) {
      // HELP : This feature not yet supported.
      throw new UnsupportedOperationException("Method includeBottomLogoAt() not yet implemented.");
   }

   /* (non-Javadoc)
    * @see dtv.hardware.service.posprinter.AbstractPrintParser#includeTopLogoAt(int)
    */
   @Override
   protected String includeTopLogoAt(int argIndex) {
      // HELP : This feature not yet supported.
      throw new UnsupportedOperationException("Method includeTopLogoAt() not yet implemented.");
   }

   /* (non-Javadoc)
    * @see dtv.hardware.service.posprinter.AbstractPrintParser#processAlignCenterEscape()
    */
   @Override
   protected void processAlignCenterEscape() {
      // Set justification
      alignment_ = Alignment.CENTER;
   }

   /* (non-Javadoc)
    * @see dtv.hardware.service.posprinter.AbstractPrintParser#processAlignRightEscape()
    */
   @Override
   protected void processAlignRightEscape() {
      logger_.debug("processAlignRightEscape()");
      // Set justification
      alignment_ = Alignment.RIGHT;
   }

   /* (non-Javadoc)
    * @see dtv.hardware.service.posprinter.AbstractPrintParser#processAlternateColorEscape()
    */
   @Override
   protected void processAlternateColorEscape() throws PrintParseException {
      // Intentionally empty
      throwIfValidating();
   }

   /* (non-Javadoc)
    * @see dtv.hardware.service.posprinter.AbstractPrintParser#processAlternateColorEscape(int)
    */
   @Override
   protected void processAlternateColorEscape(int argColor) throws PrintParseException {
      // Intentionally empty
      throwIfValidating();
   }

   /* (non-Javadoc)
    * @see dtv.hardware.service.posprinter.AbstractPrintParser#processBoldEscape()
    */
   @Override
   protected void processBoldEscape() {
      isBold_ = true;
      line_.append(printerInfo_.get(PrinterModelInfo.PrintCode.BOLD_BEGIN));
   }

   /* (non-Javadoc)
    * @see dtv.hardware.service.posprinter.AbstractPrintParser#processDeviceEscape(int)
    */
   @Override
   protected int processDeviceEscape(int argIndex) throws PrintParseException {
      // Outside validation mode this still throws, unlike the two-argument overload, which simply
      // ignores the escape.
      throwIfValidating();
      
      // HELP : This feature not yet supported.
      throw new UnsupportedOperationException(
            "Method processDeviceEscape() not yet implemented.");
   }

   /* (non-Javadoc)
    * @see dtv.hardware.service.posprinter.AbstractPrintParser#processDeviceEscape(int, int)
    */
   @Override
   protected void processDeviceEscape(int argStart, int argEnd) throws PrintParseException {
      throwIfValidating();
   }

   /* (non-Javadoc)
    * @see dtv.hardware.service.posprinter.AbstractPrintParser#processDoubleHighEscape()
    */
   @Override
   protected void processDoubleHighEscape() {
      setDoubleWideFont(false);
      setDoubleHighFont(true);
      appendSize();
   }

   /* (non-Javadoc)
    * @see dtv.hardware.service.posprinter.AbstractPrintParser#processDoubleWideDoubleHighEscape()
    */
   @Override
   protected void processDoubleWideDoubleHighEscape() {
      setDoubleWideFont(true);
      setDoubleHighFont(true);
      appendSize();
   }

   /* (non-Javadoc)
    * @see dtv.hardware.service.posprinter.AbstractPrintParser#processDoubleWideEscape()
    */
   @Override
   protected void processDoubleWideEscape() {
      setDoubleWideFont(true);
      setDoubleHighFont(false);
      appendSize();
   }

   /* (non-Javadoc)
    * @see dtv.hardware.service.posprinter.AbstractPrintParser#processFeedAndPaperCutEscape(int)
    */
   @Override
   protected void processFeedAndPaperCutEscape(int argPercent) throws PrintParseException {
      throwIfValidating();
   }
   

   /* (non-Javadoc)
    * @see dtv.hardware.service.posprinter.AbstractPrintParser#processFeedLinesEscape(int)
    */
   @Override
   protected void processFeedLinesEscape(int argLineCount) {
      // Pending text is written out before the feed, so the blank lines always follow the current
      // line.
      flushCurrentLine();
      // The flush ends one line, so a count of 2 gives two line ends in total.
      for (int i = 1; i < argLineCount; i++) {
         out_.append(printerInfo_.get(PrinterModelInfo.PrintCode.LINE_END));
      }
      logger_.debug("processFeedLinesEscape("+argLineCount+")");
   }

   /* (non-Javadoc)
    * @see dtv.hardware.service.posprinter.AbstractPrintParser#processFeedPaperCutAndStampEscape(int)
    */
   @Override
   protected void processFeedPaperCutAndStampEscape(int argPercent) throws PrintParseException {
      throwIfValidating();
   }

   /* (non-Javadoc)
    * @see dtv.hardware.service.posprinter.AbstractPrintParser#processFeedReverseEscape(int)
    */
   @Override
   protected void processFeedReverseEscape(int argUnits) throws PrintParseException {
      throwIfValidating();
   }

   /* (non-Javadoc)
    * @see dtv.hardware.service.posprinter.AbstractPrintParser#processFeedUnitsEscape(int)
    */
   @Override
   protected void processFeedUnitsEscape(int argUnits) throws PrintParseException {
      throwIfValidating();
   }

   /* (non-Javadoc)
    * @see dtv.hardware.service.posprinter.AbstractPrintParser#processFireStampEscape()
    */
   @Override
   protected void processFireStampEscape() throws PrintParseException {
      throwIfValidating();
   }

   /* (non-Javadoc)
    * @see dtv.hardware.service.posprinter.AbstractPrintParser#processFontTypefaceSelectionEscape(int)
    */
   @Override
   protected void processFontTypefaceSelectionEscape(int argTypeface) throws PrintParseException {
      // Intentionally empty
      throwIfValidating();
   }

   /* (non-Javadoc)
    * @see dtv.hardware.service.posprinter.AbstractPrintParser#processISOControl(int)
    */
   @Override
   protected void processISOControl(int argChar) {
      // Skip non escaped control characters
   }

   /* (non-Javadoc)
    * @see dtv.hardware.service.posprinter.AbstractPrintParser#processItalicEscape()
    */
   @Override
   protected void processItalicEscape() {
      isItalics_ = true;
      line_.append(printerInfo_.get(PrinterModelInfo.PrintCode.ITALICS_BEGIN));
   }

   /* (non-Javadoc)
    * @see dtv.hardware.service.posprinter.AbstractPrintParser#processNewline()
    */
   @Override
   protected void processNewline() {
      flushCurrentLine();
   }

   /**
    * Process the Normal escape sequence.
    */
   @Override
   protected void processNormalEscape() {
      // Flush the current status tags to the output buffer and reset state
      addReturnNormalTags(line_);

      isBold_ = false;
      isItalics_ = false;
      isUnderlined_ = false;
      isReverse_ = false;
      alignment_ = Alignment.LEFT;
      // This runs after addReturnNormalTags has already reset the size, so it appends nothing more
      // unless the size changed in between.
      processSingleWideSingleHighEscape();
      line_.append(printerInfo_.get(PrinterModelInfo.PrintCode.NORMAL));
   }

   /**
    * Process the Paper Cut escape sequence.
    * 
    * @param argPercent The degree to cut paper; values below 100 give a 
    * partial cut, otherwise a full cut.
    */
   @Override
   protected void processPaperCutEscape(int argPercent) {
      flushCurrentLine();
      // Any value below 100, including zero or a negative value, gives a partial cut.
      if (argPercent < 100) {
         out_.append(printerInfo_.get(PrinterModelInfo.PrintCode.PAPER_CUT_PARTIAL));
      } else {
         out_.append(printerInfo_.get(PrinterModelInfo.PrintCode.PAPER_CUT_FULL));
      }
   }

   /* (non-Javadoc)
    * @see dtv.hardware.service.posprinter.AbstractPrintParser#processParseComplete()
    */
   @Override
   protected void processParseComplete() {
      logger_.debug("processParseComplete()");
      // Text still in the buffer after the last escape is written out here, followed by a line
      // end.
      flushCurrentLine();
   }

   /* (non-Javadoc)
    * @see dtv.hardware.service.posprinter.AbstractPrintParser#processParsePrologue()
    */
   @Override
   protected void processParsePrologue() {
      // Intentionally empty.
   }

   /* (non-Javadoc)
    * @see dtv.hardware.service.posprinter.AbstractPrintParser#processPrintableText(int, int)
    */
   @Override
   protected void processPrintableText(int argStart, int argEnd) {
      logger_.debug("processPrintableText("+argStart+", "+argEnd+")");
      for (int i = argStart; i < argEnd; i++) {
         char c = source_.charAt(i);
         // Control characters inside a printable span are dropped and do not count toward the line
         // length.
         if (!Character.isISOControl(c)) {
            line_.append(c);
            // On a printer without double-wide support, a space is added after each character to
            // simulate the width. The position counter rises by 2 so that alignment still measures
            // the visible width.
            if (!capDoubleWide() && isDoubleWide()) {
               line_.append(' ');
               currentLineTextLength_++;
            }
            currentLineTextLength_++;
         }
      }
   }

   /* (non-Javadoc)
    * @see dtv.hardware.service.posprinter.AbstractPrintParser#processPrintBitmapEscape(int)
    */
   @Override
   protected void processPrintBitmapEscape(int argBitmap) throws PrintParseException {
      // Intentionally empty
      throwIfValidating();
   }

   /* (non-Javadoc)
    * @see dtv.hardware.service.posprinter.AbstractPrintParser#processReverseVideoEscape()
    */
   @Override
   protected void processReverseVideoEscape() {
      isReverse_ = true;
      line_.append(printerInfo_.get(PrinterModelInfo.PrintCode.REVERSE_VIDEO_BEGIN));
   }

   /* (non-Javadoc)
    * @see dtv.hardware.service.posprinter.AbstractPrintParser#processRGBEscape(int)
    */
   @Override
   protected void processRGBEscape(int argColor) throws PrintParseException {
      // Intentionally empty
      throwIfValidating();
   }

   /* (non-Javadoc)
    * @see dtv.hardware.service.posprinter.AbstractPrintParser#processScaleHorizontallyEscape(int)
    */
   @Override
   protected void processScaleHorizontallyEscape(int argPercent) throws PrintParseException {
      throwIfValidating();
   }

   /* (non-Javadoc)
    * @see dtv.hardware.service.posprinter.AbstractPrintParser#processScaleVerticallyEscape(int)
    */
   @Override
   protected void processScaleVerticallyEscape(int argPercent) throws PrintParseException {
      throwIfValidating();
   }

   /**
    * Process the Shading escape sequence.
    */
   @Override
   protected void processShadingEscape() throws PrintParseException {
      throwIfValidating();
   }

   /* (non-Javadoc)
    * @see dtv.hardware.service.posprinter.AbstractPrintParser#processShadingEscape(int)
    */
   @Override
   protected void processShadingEscape(int argPercent) throws PrintParseException {
      throwIfValidating();
   }

   /**
    * Process the Single Wide/Single High escape sequence.
    */
   @Override
   protected void processSingleWideSingleHighEscape() {
      setDoubleWideFont(false);
      setDoubleHighFont(false);
      appendSize();
   }

   /**
    * Process the Super/Subscript escape sequence: not supported, so an error only when validating.
    * @param argSubscript subscript rather than superscript.
    */
   @Override
   protected void processSubAndSuperScriptEscape(boolean argSubscript) throws PrintParseException {
      logger_.debug("processSubAndSuperScriptEscape()");
      throwIfValidating();
   }

   /**
    * Process the Underline escape sequence.
    */
   @Override
   protected void processUnderlineEscape() {
      isUnderlined_ = true;
      line_.append(printerInfo_.get(PrinterModelInfo.PrintCode.UNDERLINE_BEGIN));
   }
   
   /**
    * Process the Underline escape sequence.
    * 
    * @param argStyle The underline style.
    */
   @Override
   protected void processUnderlineEscape(int argStyle) {
      isUnderlined_ = true;
      line_.append(printerInfo_.get(PrinterModelInfo.PrintCode.UNDERLINE_BEGIN));
   }
   
   ////////////////////////////////////////////////////////////////////////////
   ///////////////////////////// BEGIN PRIVATE METHODS ////////////////////////
   ////////////////////////////////////////////////////////////////////////////
   /**
    * Add the escape sequences to end all current formatting tags to the given
    * buffer.
    * 
    * @param argBuffer The buffer to which to append the return to normal 
    * escape sequences.
    */
   private void addReturnNormalTags(StringBuilder argBuffer) {
       // Flush the current status tags and reset
       if (isBold_)       argBuffer.append(printerInfo_.get(PrinterModelInfo.PrintCode.BOLD_END));
       if (isItalics_)    argBuffer.append(printerInfo_.get(PrinterModelInfo.PrintCode.ITALICS_END));
       if (isUnderlined_) argBuffer.append(printerInfo_.get(PrinterModelInfo.PrintCode.UNDERLINE_END));
       if (isReverse_)    argBuffer.append(printerInfo_.get(PrinterModelInfo.PrintCode.REVERSE_VIDEO_END));

       // The size is reset along with the styles, so a normal escape also returns the font to
       // single size.
       setDoubleWideFont(false);
       setDoubleHighFont(false);
       appendSize();
   }
   
   /**
    * Append the current size escape sequence to the current line.
    */
   private void appendSize() {
      // A size code is emitted only when the size actually changed, which avoids repeating the
      // same code.
      if (!sizeChanged_) return;
      
      sizeChanged_ = false;
      
      PrinterModelInfo.PrintCode c;
      // size_ is a bit mask, where 1 means wide and 2 means high. A value of 3 selects the
      // combined code, and 0 falls through to normal. A wide bit the printer cannot do is padded.
      switch (capDoubleWide() ? size_ : size_ & ~SIZE_DOUBLEWIDE) {
      case SIZE_DOUBLEWIDE:
         c = PrinterModelInfo.PrintCode.SIZE_DOUBLEWIDE;
         break;
      case SIZE_DOUBLEHIGH:
         c = PrinterModelInfo.PrintCode.SIZE_DOUBLEHIGH;
         break;
      case SIZE_DOUBLEHIGH | SIZE_DOUBLEWIDE:
         c = PrinterModelInfo.PrintCode.SIZE_DOUBLEHIGH_DOUBLEWIDE;
         break;
      default:
         c = PrinterModelInfo.PrintCode.SIZE_NORMAL;
      }
      
      line_.append(printerInfo_.get(c));
   }

   /**
    * Return whether the printer capabilities indicate double high.
    * @return whether the printer capabilities indicate double high.
    */
   private boolean capDoubleHigh() {
      return printerInfo_.capRecDoubleHigh();
   }

   /**
    * Return whether the printer capabilities indicate double wide.
    * @return whether the printer capabilities indicate double wide.
    */
   private boolean capDoubleWide() {
      return printerInfo_.capRecDoubleWide();
   }
   
   /**
    * Spin through the current line and flush it to the output.
    */
   private void flushCurrentLine() {
      // If alignment is center or right, add some blanks based on alignment
      int spacesNeeded = 0;
      if (alignment_ == Alignment.CENTER) {
         // The padding is based on visible text length only, since escape codes in line_ are not
         // counted. For example, 40 chars per line and 10 chars of text gives 15 leading spaces
         // when centred and 30 when right aligned.
         spacesNeeded = (printerInfo_.getRecLineChars() 
               - currentLineTextLength_) / 2;
      } else if (alignment_ == Alignment.RIGHT) {
         // If the text is longer than the line width, this goes negative and the loop below
         // inserts nothing.
         spacesNeeded = printerInfo_.getRecLineChars() 
               - currentLineTextLength_;
      }
      for (int i = 0; i < spacesNeeded; i++) {
         // Padding is inserted at index 0, ahead of any escape codes already written to the line.
         line_.insert(0, ' ');
      }

      // Now flush the line
      out_.append(line_);
      // Every flush ends with a line end, even when the line is empty.
      out_.append(printerInfo_.get(PrinterModelInfo.PrintCode.LINE_END));
      
      // Only the text buffer and counter are reset; bold, alignment and size stay in effect for
      // the next line.
      line_.setLength(0);
      currentLineTextLength_ = 0;
   }

   /**
    * Return whether the current size is double high.
    * @return whether the current size is double high.
    */
   private boolean isDoubleHigh() {
      return (size_ & SIZE_DOUBLEHIGH) != 0;
   }

   /**
    * Return whether the current size is double wide.
    * @return whether the current size is double wide.
    */
   private boolean isDoubleWide() {
      return (size_ & SIZE_DOUBLEWIDE) != 0;
   }

   /**
    * Set or clear the current font high state.
    * 
    * @param argValue The new high state.
    */
   private void setDoubleHighFont(boolean argValue) {
      // When the printer lacks double-high support, the request is ignored and size_ never gains
      // the high bit.
      if (!capDoubleHigh()) {
         return;
      }
      if (argValue != isDoubleHigh()) {
         sizeChanged_ = true;
         if (argValue) {
            size_ |= SIZE_DOUBLEHIGH;
         } else {
            size_ &= ~SIZE_DOUBLEHIGH;
         }
      }
   }

   /**
    * Set or clear the current font wide state.
    *
    * @param argValue The new wide state.
    */
   private void setDoubleWideFont(boolean argValue) {
      // When the printer lacks double-wide support, the bit is still set but no size code is sent;
      // processPrintableText then pads with spaces instead.
      if (argValue != isDoubleWide()) {
         sizeChanged_ = true;
         if (argValue) {
            size_ |= SIZE_DOUBLEWIDE;
         } else {
            size_ &= ~SIZE_DOUBLEWIDE;
         }
      }
   }

   /**
    * Throw an exception if we are validating escapes.
    * @throws PrintParseException Thrown when we are validating escapes.
    */
   private void throwIfValidating() throws PrintParseException {
      if (validating_) {
         throw new PrintParseException();
      }
   }
}

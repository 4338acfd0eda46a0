package dtv.hardware.fiscal;

import dtv.barcode.BarcodeTextType;
import dtv.barcode.BarcodeType;
import dtv.docbuilding.IPrintablePosDocument;
import dtv.event.EventDescriptor;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.IDtvDevice;
import dtv.hardware.IHardwareMgr;
import dtv.hardware.NoDocumentException;
import dtv.hardware.posprinting.IDtvPosPrinter;
import dtv.hardware.posprinting.IPrintJobCloser;
import dtv.hardware.posprinting.IReceiptStation;
import dtv.hardware.posprinting.PageBreakException;
import dtv.hardware.posprinting.PosPrinterException;
import dtv.hardware.types.HardwareType;
import dtv.hardware.types.JposErrorType;
import dtv.hardware.types.PosPrintMarkFeedType;
import dtv.hardware.types.PosPrintRotateType;
import dtv.pos.iframework.hardware.AlignmentType;
import dtv.util.IValueContainer;
import dtv.util.StringUtils;

import jpos.JposException;
import jpos.POSPrinter;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * FiscalReceiptStation implementation for fiscal devices. POS application should use this class to
 * handle tax and fiscal communications.
 *
 *
 */
public abstract class AbstractFiscalReceiptStation
   implements IReceiptStation {

   /** The logger for messages. */
   private static final Logger logger_ = LogManager.getLogger(AbstractFiscalReceiptStation.class);

   /** The eventor for events. */
   private final Eventor events_;

   /** Printer control for the printer containing this station. */
   private FiscalPosPrinter parent_;
   /**
    * Line feeds around a page break, both taken from setConfig. Zero or negative means no feed.
    */
   private int paperCutFeedBefore_ = 0;
   private int paperCutFeedAfter_ = 0;
   private String sourceDescription_ = null;

   /**
    * Creates a new instance of AbstractFiscalReceiptStation with no parent.
    */
   public AbstractFiscalReceiptStation() {
      events_ = new DefaultEventor(
         new EventDescriptor("dtv.hardware.input.ReceiptStation", this));
   }

   /**
    * Appends an additional description to the current set. Assumes source has already been set.
    *
    * @param argDescription The description to add.
    */
   @Override
   public void addSourceDescription(String argDescription) {
      // The first description is stored as is. Later ones are joined with " and ", e.g. "A" then
      // "B" gives "A and B".
      if (sourceDescription_ == null) {
         setSourceDescription(argDescription);
      } else {
         setSourceDescription(getSourceDescription() + " and " + argDescription);
      }
   }

   /**
    * Does nothing.
    */
   @Override
   public void claimAndEnable() {
   }

   /**
    * Compares this device to another device of unknown class. This simply defers to the parent
    * printer to perform the comparison.
    *
    * @param argOther The device to compare with this one.
    * @return A negative integer, zero, or a positive integer as this device is less than, equal to,
    *         or greater than the specified device.
    */
   @Override
   public int compareTo(IDtvDevice argOther) {
      // Needs init() to have set the parent first; before that, this and every other delegating
      // method throws NullPointerException.
      return parent_.compareTo(argOther);
   }

   /**
    * Does nothing.
    *
    * @param argPercentage is how much paper to remove, 0 being no paper and 100 being full paper.
    */
   @Override
   public void cutPaper(int argPercentage) {
   }

   /**
    * Does nothing.
    *
    * @param argDataEvent is the data event.
    */
   @Override
   public void dataOccurred(DataEvent argDataEvent) {
   }

   /**
    * Does nothing.
    *
    * @param argDirectIOEvent is the event.
    */
   @Override
   public void directIOOccurred(DirectIOEvent argDirectIOEvent) {
   }

   /**
    * Does nothing.
    */
   @Override
   public void disableAndRelease() {
   }

   /**
    * Does nothing.
    *
    * @param argErrorEvent is the error event.
    */
   @Override
   public void errorOccurred(ErrorEvent argErrorEvent) {
   }

   /**
    * @return false. Fiscal printers cannot print in color
    */
   @Override
   public boolean getCap2Color() {
      // The capability getters below all report false, so callers never send formatting, cutting
      // or sensing requests to this station.
      return false;
   }

   /**
    * @return false. Fiscal printers cannot print bar codes
    */
   @Override
   public boolean getCapBarCode() {
      return false;
   }

   /**
    * @return false. Fiscal printers cannot print bitmaps
    */
   @Override
   public boolean getCapBitmap() {
      return false;
   }

   /**
    * @return false. Fiscal printers cannot print bold
    */
   @Override
   public boolean getCapBold() {
      return false;
   }

   /**
    * @return false. Fiscal printers cannot print double high
    */
   @Override
   public boolean getCapDhigh() {
      return false;
   }

   /**
    * @return false. Fiscal printers cannot print double wide
    */
   @Override
   public boolean getCapDwide() {
      return false;
   }

   /**
    * @return false. Fiscal printers cannot print double wide and double high
    */
   @Override
   public boolean getCapDwideDhigh() {
      return false;
   }

   /**
    * @return false. Fiscal printers cannot sense when they are out of paper
    */
   @Override
   public boolean getCapEmptySensor() {
      return false;
   }

   /**
    * @return false. Fiscal printers cannot print italics
    */
   @Override
   public boolean getCapItalic() {
      return false;
   }

   /**
    * @return false. Fiscal printers cannot print sideways
    */
   @Override
   public boolean getCapLeft90() {
      return false;
   }

   /**
    * @return false. Fiscal printers cannot move to current take up location
    */
   @Override
   public boolean getCapMarkFeedToCurrentTopOfForm() {
      return false;
   }

   /**
    * @return false. Fiscal printers cannot predict movements to cutter location
    */
   @Override
   public boolean getCapMarkFeedToCutter() {
      return false;
   }

   /**
    * @return false. Fiscal paper cannot feed from the next takeup location
    */
   @Override
   public boolean getCapMarkFeedToNextTopOfForm() {
      return false;
   }

   /**
    * @return false. Fiscal printers cannot move to take up location
    */
   @Override
   public boolean getCapMarkFeedToTakeUp() {
      return false;
   }

   /**
    * @return false. Fiscal printers cannot sense that they are almost out of paper.
    */
   @Override
   public boolean getCapNearEndSensor() {
      return false;
   }

   /**
    * @return false. Fiscal printers cannot cut paper
    */
   @Override
   public boolean getCapPapercut() {
      return false;
   }

   /**
    * @return false. Fiscal printers cannot print sideways
    */
   @Override
   public boolean getCapRight90() {
      return false;
   }

   /**
    * @return false. Fiscal printers cannot print upside down
    */
   @Override
   public boolean getCapRotate180() {
      return false;
   }

   /**
    * @return false. Fiscal printers do not have stamps to apply
    */
   @Override
   public boolean getCapStamp() {
      return false;
   }

   /**
    * @return false. Fiscal printers cannot print underline
    */
   @Override
   public boolean getCapUnderline() {
      return false;
   }

   /**
    * @return The config entry from the parent printer.
    */
   @Override
   public final IValueContainer getConfig() {
      // Configuration, rule characters, priority and type all come from the parent printer set in
      // init(), not from this station.
      return parent_.getConfig();
   }

   /**
    * @return false. Fiscal printers cannot sense empty paper
    */
   @Override
   public boolean getEmpty() {
      return false;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public final Eventor getEventor() {
      return events_;
   }

   /**
    * @return The horizontal rule character from the parent printer.
    */
   @Override
   public final char getHorizontalRuleChar(String argStyle) {
      return parent_.getHorizontalRuleChar(argStyle);
   }

   /**
    * @return The horizontal rule formatting from the parent printer.
    */
   @Override
   public final String getHorizontalRuleFormatting(String argStyle) {
      return parent_.getHorizontalRuleFormatting(argStyle);
   }

   /**
    * Always returns null
    */
   @Override
   public String getJposEntryKey() {
      return null;
   }

   /**
    * Defer to the parent printer.
    *
    * @param argValue is the error code returned (ResultCode or ResultCodeExtended, if the other is
    *        0).
    * @param argExtendedValue is the extended error code or 0.
    * @return {@inheritDoc}
    */
   @Override
   public JposErrorType getJposErrorType(int argValue, int argExtendedValue) {
      return parent_.getJposErrorType(argValue, argExtendedValue);
   }

   /**
    * {@inheritDoc}
    *
    * Defer to the parent printer.
    */
   @Override
   public JposErrorType getJposErrorType(JposException argException) {
      return parent_.getJposErrorType(argException);
   }

   /**
    * @return false. Fiscal printers cannot print in letter quality mode
    */
   @Override
   public boolean getLetterQuality() {
      return false;
   }

   /**
    * @return 0. Fiscal printers don't print lines.
    */
   @Override
   public int getLineChars() {
      return 0;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getLineCharsList() {
      // Only one line width is reported, and it is always "0".
      return String.valueOf(getLineChars());
   }

   /**
    * @return 0. Fiscal printers don't print lines.
    */
   @Override
   public int getLineHeight() {
      return 0;
   }

   /**
    * @return 0. Fiscal printers don't print lines.
    */
   @Override
   public int getLineSpacing() {
      return 0;
   }

   /**
    * @return 0. Fiscal printers don't know when to cut.
    */
   @Override
   public int getLinesToPaperCut() {
      return 0;
   }

   /**
    * @return 0. Fiscal printers don't print lines.
    */
   @Override
   public int getLineWidth() {
      return 0;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public final String getName() {
      return "printer receipt station";
   }

   /**
    * @return The false. Fiscal printers can't sense that they are running out of paper
    */
   @Override
   public boolean getNearEnd() {
      return false;
   }

   /**
    * Always returns <b>null</b>. This object has no real hardware at this level.
    *
    * @return <b>null</b>
    */
   @Override
   public FiscalPosPrinter getParent() {
      // Returns null even though init() stores a parent. Callers cannot reach the printer through
      // this method; the delegating getters use the stored field directly.
      return null;
   }

   /**
    * @return The priority from the parent printer.
    */
   @Override
   public final int getPriority() {
      return parent_.getPriority();
   }

   /**
    * @return 0. Fiscal printers cannot print sideways
    */
   @Override
   public int getSidewaysMaxChars() {
      return 0;
   }

   /**
    * @return 0. Fiscal printers cannot print sideways
    */
   @Override
   public int getSidewaysMaxLines() {
      return 0;
   }

   /**
    * Returns the description of the current source. Returns null if no source has been set.
    *
    * @return The source description.
    */
   @Override
   public String getSourceDescription() {
      return sourceDescription_;
   }

   /**
    * Always returns null
    */
   @Override
   public String getStationName() {
      return null;
   }

   /**
    * Fiscal printers do not return status strings.
    *
    * @param argJposEnum The enum to resolve to a string.
    * @return null
    */
   @Override
   public String getStatusString(int argJposEnum) {
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public final HardwareType<?> getType() {
      return parent_.getType();
   }

   /**
    * {@inheritDoc}
    *
    * @param argParent The printer containing this station.
    * @param argPrinterControl the Jpos printer object(can be null).
    * @param argHardwareMgr the hardware manager instance (can be null).
    */
   @Override
   public void init(IDtvPosPrinter argParent, POSPrinter argPrinterControl, IHardwareMgr argHardwareMgr) {
      // The cast needs argParent to be a FiscalPosPrinter; anything else throws
      // ClassCastException. The JPOS control and hardware manager are not used.
      this.parent_ = (FiscalPosPrinter)argParent;
   }

   /**
    * Always false. This is just a receipt printer subdevice.
    *
    * @return <b>false</b>
    */
   @Override
   public boolean isPresent() {
      return false;
   }

   /**
    * Does nothing.
    */
   @Override
   public void markFeed(PosPrintMarkFeedType argType)
      throws PosPrinterException {
   }

   /**
    * Does nothing.
    *
    * @param argOutputCompleteEvent is the event
    */
   @Override
   public void outputCompleteOccurred(OutputCompleteEvent argOutputCompleteEvent) {
   }

   /**
    * Prints the given document.
    *
    * @param argDocument the portion of the document that should be printed.
    * @param argCopies number of copies of the document to print
    * @param argReprint whether to reset the end of job counters
    * @param argPreviousException previously thrown exception passed in at later start
    * @return always <b>null</b>
    * @exception PosPrinterException if there is no document to print.
    * @exception PageBreakException if printing stopped to wait for paper change from low
    */
   @Override
   public final IPrintJobCloser print(IPrintablePosDocument argDocument,
                                      int argCopies,
                                      boolean argReprint,
                                      PageBreakException argPreviousException)
      throws PosPrinterException, PageBreakException {
      // On a resume, printing restarts in the copy where the page break happened, at the element
      // right after the one that raised it.
      try {
         int startCopy = 0;
         int startElement = 0;
         if (argPreviousException != null) {
            startCopy = argPreviousException.getCopyIndex();
            startElement = argPreviousException.getElementIndex() + 1;
            // output page break
            lineFeed(paperCutFeedAfter_);
         }

         // The elements are processed twice: first as a pre-pass, then as the actual print pass.
         printImpl(argDocument, argCopies, argReprint, startCopy, startElement, true);
         // The pre-pass runs over the whole range before the real pass starts, so a problem found
         // during the pre-pass stops the job before anything is printed.
         printImpl(argDocument, argCopies, argReprint, startCopy, startElement, false);

         return null;
      } catch (NoDocumentException e) {
         // Wraps the underlying cause when there is one, so the printer exception reflects the
         // real failure rather than the NoDocumentException wrapper.
         if (e.getCause() == null) {
            throw new PosPrinterException(this, e); // creates the appropriate printer exception
            // class
         } else {
            throw new PosPrinterException(this, e.getCause()); // creates the appropriate printer
            // exception class
         }
      }
   }

   /**
    * Wrapper for {@link #print(IPrintablePosDocument, int, boolean, PageBreakException)}
    *
    * @param argDocument the portion of the document that should be printed.
    * @param argPreviousException previously thrown exception passed in at later start.
    */
   @Override
   public final void print(IPrintablePosDocument argDocument,
                           PageBreakException argPreviousException)
      throws PosPrinterException, PageBreakException {
      // The short form prints one copy as a normal, non-reprint job.
      this.print(argDocument, 1, false, argPreviousException);
   }

   /**
    * Does nothing.
    *
    * @param argData the bar code data to print.
    * @param argSymbology the symbology to use for the bar code label.
    * @param argHeight the height of the bar code.
    * @param argWidth the width of the bar code.
    * @param argAlignment the alignment of the bar code.
    * @param argTextPosition the position of the text label for the bar code.
    * @param argPrefix a bar code prefix.
    * @param argToLog When true the data will be marked as needing logging and no non-printable
    *        escape sequence characters will be escaped. Otherwise, data will be marked as doesn't
    *        need logging and non-printable escape sequence characters will be escaped.
    */
   @Override
   public void printBarCode(String argData,
                            BarcodeType argSymbology,
                            int argHeight,
                            int argWidth,
                            AlignmentType argAlignment,
                            BarcodeTextType argTextPosition,
                            String argPrefix,
                            boolean argToLog)
      throws PosPrinterException {
   }

   /**
    * Does nothing.
    *
    * @param argFileName The file name of the image to print.
    * @param argWidth The width of the image.
    * @param argAlignment The alignment of the image.
    * @param argToLog When true the data will be marked as needing logging and no non-printable
    *        escape sequence characters will be escaped. Otherwise, data will be marked as doesn't
    *        need logging and non-printable escape sequence characters will be escaped.
    */
   @Override
   public void printBitmap(String argFileName,
                           int argWidth,
                           AlignmentType argAlignment,
                           boolean argToLog)
      throws PosPrinterException {
   }

   /**
    * Does nothing.
    *
    * @param argData data string
    * @param argToLog When true the data will be marked as needing logging and no non-printable
    *        escape sequence characters will be escaped. Otherwise, data will be marked as doesn't
    *        need logging and non-printable escape sequence characters will be escaped.
    */
   @Override
   public void printNormal(String argData,
                           boolean argToLog)
      throws PosPrinterException {
   }

   /**
    * Does nothing right now.
    * <p/>
    *
    * @param argSignatureData a base64 encoded string of the signature image
    * @param argAlignment The alignment for the signature.
    * @param argToLog When true the data will be marked as needing logging and no non-printable
    *           escape sequence characters will be escaped. Otherwise, data will be marked as
    *           doesn't need logging and non-printable escape sequence characters will be escaped.
    * @throws PosPrinterException if the signature could not be generated or cannot be sent to the
    *            target EPS/printer.
    */
   @Override
   public void printSignature(String argSignatureData,
                              AlignmentType argAlignment,
                              boolean argToLog)
      throws PosPrinterException {
   }

   /**
    * Does nothing.
    */
   @Override
   public void release() {
   }

   /**
    * Does nothing.
    *
    * @param argRotation is how to rotate
    */
   @Override
   public void rotateText(PosPrintRotateType argRotation) {
   }

   /**
    * {@inheritDoc}
    *
    * Only needs to set the paper cut lines parameters.
    */
   @Override
   public void setConfig(IValueContainer argEntry) {
      // Both values default to 0, so no feed happens unless they are configured.
      this.paperCutFeedBefore_ = argEntry.get("dtvRcptPaperCutFeedBefore",
                                                                Integer.valueOf(0),
                                                                false);
      this.paperCutFeedAfter_ = argEntry.get("dtvRcptPaperCutFeedAfter",
                                                               Integer.valueOf(0),
                                                               false);
   }

   /**
    * Does nothing.
    */
   @Override
   public void setLetterQuality(boolean argNewValue) {
   }

   /**
    * Does nothing.
    */
   @Override
   public void setLineChars(int argNewValue) {
   }

   /**
    * Does nothing. Fiscal printers can't set priority
    *
    * @param argNewPriority the new priority level
    */
   @Override
   public void setPriority(int argNewPriority) {
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setSourceDescription(String argDescription) {
      this.sourceDescription_ = argDescription;
   }

   /**
    * Does nothing.
    *
    * @param argStatusUpdateEvent is the status event
    */
   @Override
   public void statusUpdateOccurred(StatusUpdateEvent argStatusUpdateEvent) {
   }

   /**
    * Validate that data so can be printed. Since we don't print, we aren't validating.
    */
   @Override
   public void validateData(String argData) {
   }

   /**
    * Returns the number of line feeds to output after a page break.
    *
    * @return paperCutFeedAfter value
    */
   protected int getPaperCutFeedAfter() {
      return paperCutFeedAfter_;
   }

   /**
    * Returns the number of line feeds to output before a page break.
    *
    * @return paperCutFeedBefore value
    */
   protected int getPaperCutFeedBefore() {
      return paperCutFeedBefore_;
   }

   /**
    * Feeds the given number of lines; does nothing if the count is not positive.
    *
    * @param argCount the number of lines to feed.
    */
   protected final void lineFeed(int argCount) {
      // Zero and negative counts are ignored. A print failure is logged, not thrown, so a missed
      // feed never stops the job.
      if (argCount > 0) {
         try {
            this.printNormal(StringUtils.fill('\n', argCount), false);
         } catch (PosPrinterException e) {
            logger_.error("CAUGHT EXCEPTION", e);
         }
      }
   }

   /**
    * Called twice for each print, first with argPrepass true and then false, with the same start
    * copy and element. A PageBreakException thrown here should carry the indexes print() uses to
    * resume.
    */
   protected abstract void printImpl(IPrintablePosDocument argDocument,
                                     int argCopies,
                                     boolean argReprint,
                                     int argStartCopy,
                                     int argStartElement,
                                     boolean argPrepass)
      throws PosPrinterException, PageBreakException, NoDocumentException;
}

package dtv.hardware.posprinting;

import dtv.barcode.BarcodeTextType;
import dtv.barcode.BarcodeType;
import dtv.docbuilding.IBarcodeElement;
import dtv.docbuilding.IDocElement;
import dtv.docbuilding.IPageBreakElement;
import dtv.docbuilding.IPictureElement;
import dtv.docbuilding.IPrintablePosDocument;
import dtv.docbuilding.ISignatureElement;
import dtv.docbuilding.ITextElement;
import dtv.docbuilding.types.DocBuilderAlignmentType;
import dtv.hardware.IDtvDevice;
import dtv.hardware.IDtvJposDevice;
import dtv.hardware.IHardwareMgr;
import dtv.hardware.IHardwareStartupMessages;
import dtv.hardware.NoDocumentException;
import dtv.hardware.rcptbuilding.RcptPictureElement;
import dtv.hardware.sigcap.Signature;
import dtv.hardware.sigcap.SignatureComponent;
import dtv.hardware.types.HardwareType;
import dtv.hardware.types.JposErrorType;
import dtv.hardware.types.PosPrintRotateType;
import dtv.pos.iframework.hardware.AlignmentType;
import dtv.util.FileUtils;
import dtv.util.IValueContainer;
import dtv.util.PrefixValueContainer;
import dtv.util.StringUtils;

import java.io.File;

import javax.inject.Inject;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.config.JposConfigException;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.util.JposEntryUtility;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An abstract implementation of {@link IPosPrintStation} which does all the work.
 *
 */
public abstract class AbstractPrintStation implements IPosPrintStation {

    private static final Logger LOG = LogManager.getLogger(AbstractPrintStation.class);

    private static final String PRINT_STORED_BITMAP1 = "\u001b|1B";
    private static final String PRINT_STORED_BITMAP2 = "\u001b|2B";

    private final PrintParser disconnectedPrintParser_ = new PrintParser(new IPrinterInfo() {
        @Override
        public char getHorizontalRuleChar(String argStyle) {
            return '_';
        }

        @Override
        public String getHorizontalRuleFormatting(String argStyle) {
            return "<u>";
        }

        @Override
        public int getLineChars() {
            return 40;
        }

    });

    private IDtvPosPrinter parent_;
    private IHardwareMgr hardwareMgr_;
    private int jposStationID_;
    private String jposStationName_;
    private String name_;
    private PrintParser currentPrintParser_ = disconnectedPrintParser_;
    @Inject private PrintParser printParser_;
    @Inject private LineTransformerResolver _resolver;
    private LoadedBitmapState printerState_ = null;
    private POSPrinter printerControl_;
    private int paperCutFeedBefore_ = 0;
    private int paperCutFeedAfter_ = 0;
    private boolean saveBitmaps_ = false;
    private String stateFileName_ = null;
    private boolean manuallyDisabled_ = false;
    private boolean inAPrintTransaction_ = false;
    private String sourceDescription_ = null;
    private IPrintJobCloser _remoteJobFlushCallback;

    @Override
    public void addSourceDescription(String argDescription) {
        if (sourceDescription_ == null) {
            setSourceDescription(argDescription);
        } else {
            setSourceDescription(getSourceDescription() + " and " + argDescription);
        }
    }

    @Override
    public void claimAndEnable() {
        parent_.claimAndEnable();
    }

    @Override
    public final int compareTo(IDtvDevice argOther) {
        return parent_.compareTo(argOther);
    }

    @Override
    public void dataOccurred(DataEvent argDataEvent) {
    }

    @Override
    public void directIOOccurred(DirectIOEvent argDirectIOEvent) {
    }

    @Override
    public void disable() {
        // Marks the station absent before releasing it; only initialize clears the flag again.
        manuallyDisabled_ = true;
        release();
    }

    @Override
    public void disableAndRelease() {
        parent_.disableAndRelease();
    }

    @Override
    public void errorOccurred(ErrorEvent argErrorEvent) {
    }

    @Override
    public IValueContainer getConfig() {
        return parent_.getConfig();
    }

    @Override
    public char getHorizontalRuleChar(String style) {
        return parent_.getHorizontalRuleChar(style);
    }

    @Override
    public String getHorizontalRuleFormatting(String style) {
        return parent_.getHorizontalRuleFormatting(style);
    }

    @Override
    public String getJposEntryKey() {
        return parent_.getJposEntryKey();
    }

    @Override
    public JposErrorType getJposErrorType(int argValue, int argExtendedValue) {
        return parent_.getJposErrorType(argValue, argExtendedValue);
    }

    @Override
    public JposErrorType getJposErrorType(JposException argException) {
        return parent_.getJposErrorType(argException);
    }

    @Override
    public final String getName() {
        return name_;
    }

    @Override
    public final IDtvPosPrinter getParent() {
        return parent_;
    }

    @Override
    public int getPriority() {
        return parent_.getPriority();
    }

    @Override
    public String getSourceDescription() {
        return sourceDescription_;
    }

    @Override
    public final String getStationName() {
        return jposStationName_;
    }

    @Override
    public final String getStatusString(int jposEnum) {
        return parent_.getStatusString(jposEnum);
    }

    @Override
    public final HardwareType<?> getType() {
        return parent_.getType();
    }

    /**
     * Declares the required constructor parameters.
     *
     * @param argParent
     *            Our parent
     * @param argPrinterControl
     *            The JPOS printer controller
     * @param argHardwareMgr
     *            Hardware Manager
     * @param argJposStationID
     *            Jpos station Id
     * @param argJposStationName
     *            Jpos station name
     * @param argName
     *            Station name
     */
    public void init(IDtvPosPrinter argParent, POSPrinter argPrinterControl, IHardwareMgr argHardwareMgr,
            int argJposStationID, String argJposStationName, String argName) {
        parent_ = argParent;
        printerControl_ = argPrinterControl;
        hardwareMgr_ = argHardwareMgr;
        jposStationID_ = argJposStationID;
        jposStationName_ = argJposStationName;
        name_ = argName;

        if (printerControl_ != null && isRemote()) {
            // For a remote service the job is ended by sending an empty directIO command to the
            // printer; a JPOS failure during that step is reported as a PosPrinterException.
            _remoteJobFlushCallback = () -> {
                try {
                    printerControl_.directIO(0, new int[] {},
                            null);
                } catch (JposException ex) {
                    throw new PosPrinterException(parent_, ex);
                }
            };
        } else {
            _remoteJobFlushCallback = null;
        }

    }

    @Override
    public void initialize(IHardwareStartupMessages argStartupMessage) {
        // The configured parser is only used when the station is present; otherwise text goes
        // through the disconnected parser with a 40 character line and underscore rules.
        if (isPresent()) {
            printParser_.init(this);
            currentPrintParser_ = printParser_;
        }
        // The slot state is reloaded at every initialize so that the preload decisions match what
        // the printer holds.
        printerState_ = LoadedBitmapState.load(saveBitmaps_, stateFileName_, argStartupMessage);
        // Initializing again undoes an earlier disable, so isPresent can report true once more.
        manuallyDisabled_ = false; // in case it was temporarily disabled
    }

    @Override
    public final boolean isPresent() {
        // A manual disable hides the station no matter what the device reports.
        if (manuallyDisabled_) {
            return false;
        }
        return deviceHasStation();
    }

    @Override
    public void outputCompleteOccurred(
            OutputCompleteEvent argOutputCompleteEvent) {
    }

    @Override
    public final synchronized IPrintJobCloser print(IPrintablePosDocument argDocument, int argCopies,
            boolean argReprint, PageBreakException argPreviousException) throws PosPrinterException,
                    PageBreakException {
        try {
            int startCopy = 0;
            int startElement = 0;
            if (argPreviousException != null) {
                startCopy = argPreviousException.getCopyIndex();
                // Resumes just after the element that raised the page break, on the same copy; the
                // feed completes the cut that could not be made before the break was thrown.
                startElement = argPreviousException.getElementIndex() + 1;
                lineFeed(paperCutFeedAfter_);
            }

            // run the document through the receipt logger first (the first pass only), then print it
            if (argPreviousException == null) {
                printImpl(argDocument, argCopies, argReprint, startCopy, startElement, true);
            }
            // The printing pass returns the remote flush callback, or null when the printer is not
            // remote; the caller closes the job with it.
            return printImpl(argDocument, argCopies, argReprint, startCopy, startElement, false);
        } catch (NoDocumentException ex) {
            // A NoDocumentException raised by printImpl always wraps the JposException that
            // reported the missing document; the cause is rethrown so callers see the JPOS error
            // itself.
            if (ex.getCause() == null) {
                throw new PosPrinterException(this, ex);
            }
            throw new PosPrinterException(this, ex.getCause());
        }
    }

    @Override
    public final void print(IPrintablePosDocument argDocument, PageBreakException argPreviousException)
            throws PosPrinterException, PageBreakException {
        print(argDocument, 1, false, argPreviousException);
    }

    /**
     * Print a bar code.
     *
     * @param argData
     *            The data to encode
     * @param argSymbology
     *            The symbology to use
     * @param argHeight
     *            The height
     * @param argWidth
     *            The width
     * @param argAlignment
     *            The alignment
     * @param argTextPosition
     *            Whether to print the text and if so, where
     * @param argPrefix
     *            Any text to print before the bar code
     * @param argToLog
     *            Whether to print or log
     */
    public final void printBarCode(String argData, BarcodeType argSymbology, int argHeight, int argWidth,
            AlignmentType argAlignment, BarcodeTextType argTextPosition, String argPrefix, boolean argToLog) {
        int symbology;
        if (argSymbology == null) {
            // A null symbology is passed to JPOS as 0.
            symbology = 0;
        } else {
            symbology = argSymbology.toJposEnum();
        }
        int alignment;
        if (argAlignment == null) {
            alignment = AlignmentType.LEFT.toJposEnum();
        } else {
            alignment = argAlignment.toJposEnum();
        }
        int textPosition;
        if (argTextPosition == null) {
            textPosition = BarcodeTextType.NONE.toJposEnum();
        } else {
            textPosition = argTextPosition.toJposEnum();
        }
        if (argToLog) {
            hardwareMgr_.getRcptLogger().printBarCode(getJposStationID(), argData, symbology, argHeight, argWidth,
                    alignment, textPosition, argPrefix);
        } else {
            // In logging mode the barcode is recorded even when the station cannot print barcodes;
            // the capability checks apply only to real printing.
            if (!(this instanceof IBarcodePrintCapable)) {
                throw new UnsupportedOperationException("printBarCode is not supported on " + getName());
            }
            // A station without barcode capability skips the barcode silently and does not raise
            // an error.
            if (!((IBarcodePrintCapable) this).getCapBarCode()) {
                return;
            }
            try {
                // The prefix is sent as part of the barcode data, and a null prefix counts as
                // empty.
                getPrinterControl().printBarCode(getJposStationID(), StringUtils.nonNull(argPrefix) + argData,
                        symbology, argHeight, argWidth, alignment, textPosition);
            } catch (Throwable ex) {
                logJposException(this, toJposException(ex));
            }
        }
    }

    /**
     * Print a bitmap.
     *
     * @param fileName
     *            The name of the file to print
     * @param width
     *            The width of the image
     * @param alignment
     *            Alignment
     * @param argToLog
     *            Whether to print or log
     */
    public final void printBitmap(String fileName, int width, AlignmentType alignment, boolean argToLog) {
        int newWidth;
        // Any width below 1 is replaced by -11, the same value that setBitmap and printSignature
        // pass.
        if (width < 1) {
            newWidth = POSPrinterConst.PTR_BM_ASIS;
        } else {
            newWidth = width;
        }
        if (argToLog) {
            // Here alignment must not be null; a null from translate would fail at this point.
            hardwareMgr_.getRcptLogger().printBitmap(getJposStationID(), fileName, newWidth, alignment.toJposEnum());
        } else {
            if (!(this instanceof IPicturePrintCapable)) {
                throw new UnsupportedOperationException("printBitmap is not supported on " + getName());
            }
            if (!((IPicturePrintCapable) this).getCapBitmap()) {
                return;
            }
            try {
                getPrinterControl().printBitmap(getJposStationID(), fileName, newWidth, alignment.toJposEnum());
            } catch (Throwable ex) {
                logJposException(this, toJposException(ex));
            }
        }
    }

    /**
     * Print an individual {@link IDocElement}.
     *
     * @param argElement
     *            The element to print
     * @param argReprint
     *            If this is a reprint (i.e. REPRINT)
     * @param argToLog
     *            Whether to print or log
     * @throws PosPrinterException
     *             If there was an error printing the data
     * @throws PageBreakException
     *             If this was a paper cut element
     */
    public final void printElement(IDocElement argElement, boolean argReprint, boolean argToLog)
            throws PosPrinterException, PageBreakException {
        LOG.debug(() -> "processing print element:" + argElement);
        // Text elements are handled on every station. Other elements need the matching capability
        // interface, and any element that no branch accepts is skipped with a warning.
        if (argElement instanceof ITextElement) {
            LOG.debug("  -- as text");
            printTextElement((ITextElement) argElement, argReprint, argToLog);
        } else if (argElement instanceof IBarcodeElement && this instanceof IBarcodePrintCapable) {
            LOG.debug("  -- as barcode");
            printBarcodeElement((IBarcodeElement) argElement, argToLog);
        } else if (argElement instanceof ISignatureElement && this instanceof IPicturePrintCapable) {
            LOG.debug("  -- as signature");
            printSignatureElement((ISignatureElement) argElement, argToLog);
        } else if (argElement instanceof IPictureElement && this instanceof IPicturePrintCapable) {
            LOG.debug("  -- as picture");
            printPictureElement((IPictureElement) argElement, argToLog);
        } else if (argElement instanceof IPageBreakElement && this instanceof IPageBreakCapable) {
            LOG.debug("  -- as paper cut");
            processPageBreakElement((IPageBreakElement) argElement, argToLog);
        } else if (argElement instanceof IPageBreakElement && this instanceof ISlipStation) {
            LOG.debug(" -- as slip removal");
        } else {
            LOG.warn("  -- element skipped");
        }
    }

    @Override
    public void printNormal(String data, boolean argToLog) throws PosPrinterException {
        if (argToLog) {
            hardwareMgr_.getRcptLogger().print(jposStationID_, data);
        } else {
            try {
                LOG.trace("before printNormal");
                // Unlike the other print methods, a failure here is passed to the hardware
                // manager, which may throw, and is not just logged.
                printerControl_.printNormal(jposStationID_, data);
                LOG.trace("after printNormal");
            } catch (Throwable ex) {
                handleJposException(this, toJposException(ex));
            }
        }
    }

    /**
     * @param argSignatureData
     *            Signature data
     * @param argAlignment
     *            Alignment
     * @param argToLog
     *            Whether to print or log
     */
    public void printSignature(String argSignatureData, AlignmentType argAlignment, boolean argToLog) {
        if (!(this instanceof IPicturePrintCapable)) {
            throw new UnsupportedOperationException("printSignature is not supported on " + getName());
        }
        int alignment;
        if (argAlignment == null) {
            alignment = AlignmentType.CENTER.toJposEnum();
        } else {
            alignment = argAlignment.toJposEnum();
        }
        if (argToLog) {
            hardwareMgr_.getRcptLogger().printBitmap(getJposStationID(), "<captured signature>",
                    POSPrinterConst.PTR_BM_ASIS, alignment);
        } else {
            if (!((IPicturePrintCapable) this).getCapBitmap()) {
                return;
            }
            try {
                // The signature is scaled to this configured width, 450 by default, before it is
                // written to a temporary BMP file.
                int exportWidth = parent_.getConfig().get("dtvSignatureScaleWidth", 450);
                File bitmapFile = File.createTempFile("sig", ".bmp");
                SignatureComponent sigComponent = new SignatureComponent();
                sigComponent.setOpaque(true);
                sigComponent.setSignature(new Signature(argSignatureData, "SignatureCapture"));
                sigComponent.setScaledWidth(exportWidth);
                sigComponent.saveToBMP(bitmapFile);

                String bmpFileName = bitmapFile.getAbsolutePath();
                // The PNG name is the BMP path with its last three characters replaced; for
                // example /tmp/sig123.bmp becomes /tmp/sig123.png.
                String pngFileName = bmpFileName.substring(0, bmpFileName.length() - 3);
                pngFileName = pngFileName + "png";

                File pngFile = new File(pngFileName);
                sigComponent.saveToPNG(pngFile);

                getPrinterControl().printBitmap(getJposStationID(), bitmapFile.getAbsolutePath(),
                        POSPrinterConst.PTR_BM_ASIS, alignment);
                // The files are deleted after a delay rather than at once, so the printer service
                // still has time to read the BMP.
                FileUtils.deleteFileWithDelay(bitmapFile, 2 * 60 * 1000); // Two minutes
                FileUtils.deleteFileWithDelay(pngFile, 2 * 60 * 1000); // Two minutes
            } catch (Throwable ex) {
                logJposException(this, toJposException(ex));
            }
        }
    }

    @Override
    public void release() {
        // After release, text goes through the disconnected parser. Slot state is cleared unless
        // bitmaps are saved, because the printer can no longer be assumed to hold them.
        currentPrintParser_ = disconnectedPrintParser_;
        if ((!saveBitmaps_) && (printerState_ != null)) {
            printerState_.clear();
        }
    }

    @Override
    public final void rotateText(PosPrintRotateType rotation) {
        try {
            printerControl_.rotatePrint(jposStationID_, rotation.toJposEnum());
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
        }
    }

    @Override
    public void setConfig(IValueContainer argEntry) {
        // Every key here is read with the prefix "dtv" followed by the station id; for example,
        // with a station id of Rcpt, PaperCutFeedBefore is read as dtvRcptPaperCutFeedBefore.
        IValueContainer config = new PrefixValueContainer(argEntry, "dtv" + getStationId());
        paperCutFeedBefore_ = config.get("PaperCutFeedBefore", 0,
                isPaperCutFeedInfoRequired());
        paperCutFeedAfter_ = config.get("PaperCutFeedAfter", 0,
                isPaperCutFeedInfoRequired());
        saveBitmaps_ = config.get("SaveBitmaps", false, false);
        // By default the state file is tmp/entryKey.stationId.ste, so each station of each printer
        // keeps its own file.
        String defaultStateFileName = "tmp/" + parent_.getJposEntryKey() + "." + getStationId() + ".ste";
        stateFileName_ = config.get("StateFile", defaultStateFileName, false);
        // The line settings are applied only when configured, so the driver defaults stay in place
        // otherwise.
        Integer spacing = getConfigValue(config, "Spacing", (Integer) null, false, Integer.class);
        if (spacing != null) {
            setLineSpacing(spacing);
        }
        Integer height = getConfigValue(config, "Height", (Integer) null, false, Integer.class);
        if (height != null) {
            setLineHeight(height);
        }
        Integer lineChars = getConfigValue(config, "LineChars", (Integer) null, false, Integer.class);
        if (lineChars != null) {
            setLineChars(lineChars);
        }
        Boolean letterQuality = getConfigValue(config, "LetterQuality", (Boolean) null, false, Boolean.class);
        if (letterQuality != null) {
            setLetterQuality(letterQuality);
        }
    }

    /**
     * Set the number of characters per line.
     *
     * @param argLineChars
     *            The number of characters
     */
    @Override
    public abstract void setLineChars(int argLineChars);

    @Override
    public void setPriority(int argPriority) {
        // ignored since we just use parent priority
    }

    @Override
    public void setSourceDescription(String argDescription) {
        sourceDescription_ = argDescription;

    }

    @Override
    public void statusUpdateOccurred(StatusUpdateEvent argStatusUpdateEvent) {
    }

    @Override
    public final void validateData(String data) {
        try {
            printerControl_.validateData(jposStationID_, data);
        } catch (Throwable ex) {
            logJposException(this, toJposException(ex));
        }
    }

    /**
     * @return Whether this <code>IPosPrintStation</code> is present
     */
    protected abstract boolean deviceHasStation();

    /**
     * @return <code>true</code> if this station can print a bitmap
     */
    protected abstract boolean getCapBitmap();

    /**
     * Returns the configuration value based on the input parameters.
     *
     * @param <V>
     *            The return type
     * @param <T>
     *            The enforced type when this method has to return String
     * @param argConfig
     *            the config
     * @param argName
     *            the name
     * @param argDefault
     *            the default value
     * @param argRequired
     *            whether or not it is required
     * @param argEnforcedTypeFromString
     *            the class to enforce type, this parameter is used when the configuration value is a string and the
     *            desired configuration value type is not string
     * @return the desired configuration value if present, modified to the requested configuration type, or the default
     *         if it is not present otherwise the default
     */
    protected <V, T> V getConfigValue(IValueContainer argConfig, String argName, V argDefault, boolean argRequired,
            Class<T> argEnforcedTypeFromString) {
        // When the stored value is a String but another type is wanted, it is parsed into that
        // type, and the default is returned if it cannot be parsed. In every other case the value
        // is read a second time and returned as is.
        V value = argConfig.get(argName, argDefault, argRequired);
        if ((value instanceof String) && (argEnforcedTypeFromString != null)
                && (!String.class.isAssignableFrom(argEnforcedTypeFromString))) {
            LOG.error(argName + " is not assignable to " + argEnforcedTypeFromString);
            if (JposEntryUtility.isValidPropType(argEnforcedTypeFromString)) {
                try {
                    return (V) JposEntryUtility.parsePropValue((String) value, argEnforcedTypeFromString);
                } catch (JposConfigException ex) {
                    LOG.error(ex);
                    return argDefault;
                }
            }
        }
        return argConfig.get(argName, argDefault, argRequired);
    }

    /**
     * @return The hardware manager
     */
    protected IHardwareMgr getHardwareMgr() {
        return hardwareMgr_;
    }

    /**
     * Jpos Station ID
     *
     * @return The station id
     */
    protected int getJposStationID() {
        return jposStationID_;
    }

    protected POSPrinter getPrinterControl() {
        ((DtvPosPrinter) parent_).claimOnDemand();
        return printerControl_;
    }

    /**
     * @return The jpos station id
     */
    protected abstract String getStationId();

    /**
     * Check for a {@link PosPrinterException} related to Jpos error code / extended fields and handle appropriately.
     *
     * @param sourceObject
     *            The object that threw the exception
     * @param ex
     *            The exception
     * @throws PosPrinterException
     *             If a {@link PosPrinterException} was found this is what will be thrown
     */
    protected void handleJposException(IPosPrintStation sourceObject, JposException ex) throws PosPrinterException {
        hardwareMgr_.handleJposException(sourceObject, ex);
    }

    /**
     * @return <code>true</code> if configuration requires PaperCutFeedBefore and PaperCutFeedAfter parameters
     */
    protected boolean isPaperCutFeedInfoRequired() {
        return false;
    }

    /**
     * Log a JposException by calling
     * {@link IHardwareMgr#logJposException(String, IDtvJposDevice, JposException)} with a message of the empty string.
     *
     * @param sourceObject
     *            The object that threw the exception
     * @param ex
     *            The exception
     */
    protected void logJposException(IDtvJposDevice sourceObject, JposException ex) {
        hardwareMgr_.logJposException("", sourceObject, ex);
    }

    /**
     * Log a JposException.
     *
     * @param msg
     *            Message to include in log entry
     * @param sourceObject
     *            The object that threw the exception
     * @param ex
     *            The exception
     */
    protected void logJposException(String msg, IDtvJposDevice sourceObject, JposException ex) {
        hardwareMgr_.logJposException(msg, sourceObject, ex);
    }

    /**
     * Print a barcode element.
     *
     * @param barcodeEl
     *            The element to print
     * @param argToLog
     *            Whether to print or log the barcode
     * @throws PosPrinterException
     *             If there was an exception printing the barcode
     */
    protected void printBarcodeElement(IBarcodeElement barcodeEl, boolean argToLog) throws PosPrinterException {
        IBarcodePrintCapable barcodeStation = (IBarcodePrintCapable) this;
        barcodeStation.printBarCode(barcodeEl.getContent(), barcodeEl.getBarcodeType(), barcodeEl.getHeight(),
                barcodeEl.getWidth(), barcodeEl.getAlignment(), barcodeEl.getTextPosition(), barcodeEl.getPrefix(),
                argToLog);
    }

    protected IPrintJobCloser printImpl(IPrintablePosDocument argDocument, int argCopies, boolean argReprint,
            int argStartCopy, int argStartElementIndex, boolean argToLog)
                    throws PosPrinterException, PageBreakException, NoDocumentException {
        int startElementIndex = argStartElementIndex;
        IDocElement[] elements = argDocument.getElements();
        try {
            // The locale and the line transformer are set on each call because one parser instance
            // serves every document printed on this station.
            currentPrintParser_.setLocale(argDocument.getLocale());
            // The transformer key has the form locale or locale:entryKey; for example a locale
            // en_US and an entry key Rcpt give "en_US:Rcpt".
            String printerKey = StringUtils.nonNull(parent_.getJposEntryKey());
            if (!StringUtils.isEmpty(printerKey)) {
                printerKey = ":" + printerKey;
            }
            currentPrintParser_.setLineTransformer(_resolver.getLineTransformer(argDocument.getLocale() + printerKey));
            // A transaction is only opened for real printing when the parent asks for
            // transactions, and never a second time while one is already open.
            if (!inAPrintTransaction_ && !argToLog && parent_.useTransactions()) {
                printerControl_.transactionPrint(jposStationID_, POSPrinterConst.PTR_TP_TRANSACTION);
                inAPrintTransaction_ = true;
            }
            for (int copyIndex = argStartCopy; copyIndex < argCopies; copyIndex++) {
                int elementIndex = startElementIndex;
                while (elementIndex < elements.length) {
                    try {
                        printElement(elements[elementIndex], argReprint, argToLog);
                        elementIndex++;
                    } catch (PageBreakException ex) {
                        // The open transaction is ended before the break propagates, so the next
                        // call to print can start a new one.
                        if (inAPrintTransaction_ && !argToLog) {
                            inAPrintTransaction_ = false;
                            printerControl_.transactionPrint(jposStationID_, POSPrinterConst.PTR_TP_NORMAL);
                        }
                        // Records the copy and the element that raised the break so that a later
                        // call to print can pass this exception back and resume at that point.
                        throw ex.forLocation(copyIndex, elementIndex);
                    }
                }
                // Only the first copy resumes part way through; every later copy starts from
                // element zero.
                startElementIndex = 0; // on a subsequent copy we always start at
                // beginning of doc
            }
            if (inAPrintTransaction_ && !argToLog) {
                inAPrintTransaction_ = false;
                printerControl_.transactionPrint(jposStationID_, POSPrinterConst.PTR_TP_NORMAL);
            }
        } catch (PageBreakException ex) {
            // Page breaks are rethrown unchanged so that the generic handler below does not clear
            // output or wrap them.
            throw ex;
        } catch (Throwable ex) {
            if (!(ex instanceof PosPrinterException)) {
                LOG.warn("CAUGHT EXCEPTION", ex);
            }
            try {
                // Pending output is discarded on any failure so that a partly sent document does
                // not sit in the printer buffer.
                printerControl_.clearOutput();
            } catch (JposException e) {
                LOG.warn("PROBLEM CLEARING OUTPUT", e);
            }
            if (ex instanceof PosPrinterException) {
                throw (PosPrinterException) ex;
            } else if (ex instanceof JposException) {
                JposException jex = (JposException) ex;
                LOG.error("CAUGHT EXCEPTION, errorCode=" + jex.getErrorCode() + ",errorCodeExtended="
                        + jex.getErrorCodeExtended(), ex);
                // This error pair is treated as no document being present; the manager's document
                // flag is cleared and a NoDocumentException is thrown for print to unwrap.
                if (jex.getErrorCode() == JposConst.JPOS_E_EXTENDED && jex.getErrorCodeExtended() == POSPrinterConst.JPOS_EPTR_SLP_EMPTY) {
                    getHardwareMgr().setDocumentPresent(false);
                    throw new NoDocumentException(ex);
                }
            }
            throw new PosPrinterException(this, ex);
        }
        // The flush callback is returned only by a printing pass; a logging pass always returns
        // null.
        return argToLog ? null : _remoteJobFlushCallback;
    }

    /**
     * Print a picture element. If a preload picture is already stored as a bitmap in the printer, it is printed from
     * there. Otherwise, when printing, a preload picture is stored in an empty pre-load slot. If there was a problem
     * storing the bitmap, then printing will continue on the understanding that the file specified exists and the
     * parameters are valid.
     *
     * @param pictureEl
     *            The picture to print
     * @param argToLog
     *            Whether to print or log the element
     * @throws PosPrinterException
     *             If there was a problem printing it out
     */
    protected void printPictureElement(IPictureElement pictureEl, boolean argToLog) throws PosPrinterException {
        if (!getCapBitmap()) {
            return;
        }
        int pictureIndex = 0;
        // Preload pictures go into one of the two printer slots. A picture already held in a slot
        // is printed from that slot; otherwise it takes the first empty slot. When both slots are
        // taken, or storing fails, it is printed from its file.
        if (pictureEl.isPreload()) {
            IPictureElement[] storedPictures_ = printerState_.getStoredPictures();
            // The stored entries may be null, so equals is called on the element and not on the
            // stored entry.
            if (pictureEl.equals(storedPictures_[0])) {
                pictureIndex = 1;
            } else if (pictureEl.equals(storedPictures_[1])) {
                pictureIndex = 2;
            } else if (storedPictures_[0] == null) {
                if (setBitmap(1, pictureEl.getFileName(), pictureEl.getWidth(), translate(pictureEl.getAlignment()),
                        argToLog) && (!argToLog)) {
                    pictureIndex = 1;
                    // The state array is zero based while the slots are numbered from one, so slot
                    // 1 is stored at index 0.
                    printerState_.set(pictureIndex - 1, pictureEl);
                }
            } else if (storedPictures_[1] == null) {
                if (setBitmap(2, pictureEl.getFileName(), pictureEl.getWidth(), translate(pictureEl.getAlignment()),
                        argToLog) && (!argToLog)) {
                    pictureIndex = 2;
                    printerState_.set(pictureIndex - 1, pictureEl);
                }
            } else {
                LOG.warn("Unable to store '" + pictureEl.getFileName() + "' "
                        + "slots already filled by '" + storedPictures_[0] + "' and '" + storedPictures_[1] + "'");
            }
        }
        switch (pictureIndex) {
        case 1:
            LOG.trace("Printing picture from stored location 1");
            printNormal(PRINT_STORED_BITMAP1, argToLog);
            break;
        case 2:
            LOG.trace("Printing picture from stored location 2");
            printNormal(PRINT_STORED_BITMAP2, argToLog);
            break;
        default:
            printBitmap(pictureEl.getFileName(), pictureEl.getWidth(), translate(pictureEl.getAlignment()), argToLog);
            // A temporary picture is disposed only after it has been printed from its file; a
            // slotted picture must stay because the slot refers back to it.
            if (!argToLog && pictureEl instanceof RcptPictureElement.Temporary) {
                ((RcptPictureElement.Temporary) pictureEl).dispose();
            }
        }
    }

    /**
     * Printed a signature element.
     *
     * @param signatureEl
     *            The signature to print
     * @param argToLog
     *            Whether to print or log the signature
     * @throws PosPrinterException
     *             If there was an error printing the element
     */
    protected void printSignatureElement(ISignatureElement signatureEl, boolean argToLog) throws PosPrinterException {
        IPicturePrintCapable signatureStation = (IPicturePrintCapable) this;
        signatureStation.printSignature(signatureEl.getContent(), signatureEl.getAlignment(), argToLog);
    }

    /**
     * Print a text element.
     *
     * @param argElement
     *            The element
     * @param argReprint
     *            Whether this is a re-print
     * @param argToLog
     *            Whether to print or log the element
     * @throws PosPrinterException
     *             If there was an exception sending the text out to the station
     */
    protected void printTextElement(ITextElement argElement, boolean argReprint, boolean argToLog)
            throws PosPrinterException {
        printNormal(currentPrintParser_.parseTextElement(argElement, argReprint), argToLog);
    }

    /**
     * Process an {@link IPageBreakElement}.
     *
     * @param pagebreakEl
     *            The element to process
     * @param argToLog
     *            Whether to print or log
     * @throws PageBreakException
     *             If was not able to cut the paper
     */
    protected void processPageBreakElement(IPageBreakElement pagebreakEl, boolean argToLog)
            throws PageBreakException {
        // The configured percentage overrides the value carried by the element.
        int percentage = getConfig().get("dtvPaperCutPercentage", pagebreakEl.getPercentage(), false);
        if (argToLog) {
            hardwareMgr_.getRcptLogger().cutPaper(percentage);
        } else {
            IPageBreakCapable papercutStation = (IPageBreakCapable) this;
            // The feed before the cut happens even when cutting is not supported, and the page
            // break is then thrown so that print can resume after this element.
            lineFeed(paperCutFeedBefore_);
            if (!papercutStation.getCapPapercut()) {
                throw new PageBreakException(getParent());
            }
            papercutStation.cutPaper(percentage);
            lineFeed(paperCutFeedAfter_);
        }
    }

    /**
     * If there is a method for setting the line height this method should be overridden.
     *
     * @param argHeight
     *            The height of the characters
     */
    protected abstract void setLineHeight(int argHeight);

    /**
     * If there is a method for setting the line spacing this method should be overridden.
     *
     * @param argSpacing
     *            The spacing between the lines of text
     */
    protected abstract void setLineSpacing(int argSpacing);

    /**
     * Return a {@link JposException} for any {@link Throwable}. If the input was a {@link JposException} then it is
     * returned. If it was any other {@link Exception} then a new {@link JposException} is returned wrapping this one.
     *
     * @param argThrowable
     *            The {@link Throwable}
     * @return The same {@link Throwable} as a {@link JposException}
     */
    protected JposException toJposException(Throwable argThrowable) {
        // Other throwables are wrapped with error code 111. A non-Exception throwable is first
        // wrapped in an Exception, because the JposException constructor only accepts an
        // Exception.
        if (argThrowable instanceof JposException) {
            return (JposException) argThrowable;
        } else if (argThrowable instanceof Exception) {
            return new JposException(JposConst.JPOS_E_FAILURE, "CAUGHT EXCEPTION", (Exception) argThrowable);
        }
        return new JposException(JposConst.JPOS_E_FAILURE, "CAUGHT EXCEPTION", new Exception(argThrowable));
    }

    // Returns true if a remote service name is configured
    private boolean isRemote() {
        if (getConfig() != null) {
            // Any configured serviceName, of any value, marks the printer as remote.
            return getConfig().get("serviceName", null, false) != null;
        } else {
            return false;
        }
    }

    private void lineFeed(int argCount) {
        // A count of zero or less sends nothing. Feed errors are only logged, so a failed feed
        // never stops a cut or a resume.
        if (argCount > 0) {
            try {
                printNormal(StringUtils.fill('\n', argCount), false);
            } catch (PosPrinterException ex) {
                LOG.error("CAUGHT EXCEPTION", ex);
            }
        }
    }

    private final boolean setBitmap(int argBitmapNbr, String argFileName, int argWidth, AlignmentType argAlign,
            boolean argToLog) {
        int width;
        if (argWidth < 1) {
            width = POSPrinterConst.PTR_BM_ASIS;
        } else {
            width = argWidth;
        }
        if (argToLog) {
            hardwareMgr_.getRcptLogger().setBitmap(argBitmapNbr, getJposStationID(), argFileName, width,
                    argAlign.toJposEnum());
            // In logging mode storing always counts as successful, but the caller still ignores
            // the slot when logging.
            return true;
        } else {
            if (!(this instanceof IPicturePrintCapable)) {
                throw new UnsupportedOperationException("printBitmap is not supported on " + getName());
            }
            LOG.trace("Storing picture [" + argFileName + "] in slot " + argBitmapNbr);
            try {
                getPrinterControl().setBitmap(argBitmapNbr, getJposStationID(), argFileName, width,
                        argAlign.toJposEnum());
                return true;
            } catch (Throwable ex) {
                logJposException(this, toJposException(ex));
                return false;
            }
        }
    }

    /**
     * Any alignment not matched here gives null, which the bitmap calls then dereference.
     */
    private AlignmentType translate(DocBuilderAlignmentType argType) {
        if (DocBuilderAlignmentType.CENTERED.equals(argType)) {
            return AlignmentType.CENTER;
        } else if (DocBuilderAlignmentType.LEFT.equals(argType)) {
            return AlignmentType.LEFT;
        } else if (DocBuilderAlignmentType.RIGHT.equals(argType)) {
            return AlignmentType.RIGHT;
        }
        LOG.warn("No matching alignment for " + argType);
        return null;
    }

}

/*
 * Turns a remote print job into a receipt document by walking its serializable elements in order.
 * call hands each element to translateElement, which picks a builder by runtime type. Barcodes and
 * text go through the shared receipt element factory, bitmaps become temporary picture elements
 * over a file, and paper cuts become page break elements. Any other type, or a null element,
 * yields null and is dropped with a warning, so the receipt keeps the remaining elements in their
 * original order.
 */
package dtv.hardware.posprinting;

import dtv.barcode.BarcodeTextType;
import dtv.docbuilding.IDocElement;
import dtv.docbuilding.IDocElementFactory;
import dtv.hardware.rcptbuilding.IRcpt;
import dtv.hardware.rcptbuilding.Rcpt;
import dtv.hardware.rcptbuilding.RcptElementFactory;
import dtv.hardware.rcptbuilding.RcptPageBreakElement;
import dtv.hardware.rcptbuilding.RcptPictureElement;
import dtv.hardware.service.posprinter.RemotePrintJob;
import dtv.hardware.service.posprinter.jobelements.BarcodeElement;
import dtv.hardware.service.posprinter.jobelements.BitmapElement;
import dtv.hardware.service.posprinter.jobelements.PaperCutElement;
import dtv.hardware.service.posprinter.jobelements.TextElement;
import dtv.pos.iframework.hardware.AlignmentType;

import java.io.File;
import java.io.Serializable;
import java.util.concurrent.Callable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Translates a remote print job into a receipt document.
 */
public class RemotePrintJobTranslator implements Callable<IRcpt> {

    private static final Logger logger_ = LogManager.getLogger(RemotePrintJobTranslator.class);

    private final RemotePrintJob job_;
    private final IDocElementFactory elementFactory_ = RcptElementFactory.getInstance();

    public RemotePrintJobTranslator(RemotePrintJob argJob) {
        job_ = argJob;
    }

    @Override
    public IRcpt call() {
        Rcpt r = new Rcpt();
        for (Serializable o : job_.getJobElements()) {
            IDocElement element = translateElement(o);
            if (element == null) {
                logger_.warn("null element");
            }
            else {
                r.appendElement(element);
            }
        }
        return r;
    }

    private IDocElement translateBarcode(BarcodeElement e) {
        // Alignment and text position arrive as JavaPOS integer values and are mapped to the
        // receipt enums before the barcode element is built.
        return elementFactory_.makeBarcodeElement(
            e.getBarcode(),
            AlignmentType.forJposEnum(e.getAlignment()),
            BarcodeTextType.forJposValue(e.getTextPosition()),
            e.getWidth(),
            e.getHeight(),
            e.getPrefix());
    }

    private IDocElement translateBitmap(BitmapElement e) {
        e.loadImages();
        return new RcptPictureElement.Temporary(new File(e.getFileName()));
    }

    private IDocElement translateElement(Object o) {
        // Each element's class is logged first; the type checks below run in a fixed order, and a
        // null input fails every instanceof test and reaches the final null.
        if (null != o) {
            logger_.info("handling " + o.getClass());
        } else {
            logger_.info("null element");
        }
        if (o instanceof BarcodeElement) {
            return translateBarcode((BarcodeElement)o);
        }
        if (o instanceof BitmapElement) {
            return translateBitmap((BitmapElement)o);
        }
        if (o instanceof PaperCutElement) {
            return new RcptPageBreakElement();
        }
        if (o instanceof TextElement) {
            return translateText((TextElement)o);
        }
        return null;
    }

    private IDocElement translateText(TextElement e) {
        return elementFactory_.makeTextElement(e.getLines());
    }

}

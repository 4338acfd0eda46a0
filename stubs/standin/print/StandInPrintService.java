/*
 * A javax.print lookup whose only service is itself. Its jobs print nothing: each page of a
 * Pageable or Printable is drawn at 72 dpi onto a white image, and the images are stacked top to
 * bottom into one PNG file.
 */
package standin.print;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Destination;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.PrinterName;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * STAND-IN for an office printer (LaserPrinterService prints through javax.print): the print service
 * "Stand-in printer", found through the javax.print lookup (META-INF/services). Each job's pages are
 * rendered at 72 dpi, one under the other, into a PNG file: the job's Destination (a file: URI) or
 * log/standInPrinter.png.
 */
public class StandInPrintService extends PrintServiceLookup implements PrintService {
    private static final Logger LOG = LogManager.getLogger(StandInPrintService.class);
    private static final DocFlavor[] FLAVORS = {DocFlavor.SERVICE_FORMATTED.PAGEABLE,
        DocFlavor.SERVICE_FORMATTED.PRINTABLE};
    private static final int MAX_PAGES = 100;

    private final PrintServiceAttributeSet attributes_ = new HashPrintServiceAttributeSet(
            new PrintServiceAttribute[] {new PrinterName("Stand-in printer", null),
                PrinterIsAcceptingJobs.ACCEPTING_JOBS});

    @Override
    public PrintService[] getPrintServices(DocFlavor argFlavor, AttributeSet argAttributes) {
        boolean match = argFlavor == null || isDocFlavorSupported(argFlavor);
        for (Attribute a : argAttributes == null ? new Attribute[0] : argAttributes.toArray()) {
            match &= a.equals(attributes_.get(a.getCategory()));
        }
        return match ? new PrintService[] {this} : new PrintService[0];
    }

    @Override
    public PrintService[] getPrintServices() {
        return new PrintService[] {this};
    }

    @Override
    public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] argFlavors, AttributeSet argAttributes) {
        return new MultiDocPrintService[0];
    }

    @Override
    public PrintService getDefaultPrintService() {
        // This lookup names no default printer, so lookupDefaultPrintService does not return this
        // service through it.
        return null;
    }

    @Override
    public String getName() {
        return "Stand-in printer";
    }

    @Override
    public DocPrintJob createPrintJob() {
        return new Job();
    }

    @Override
    public PrintServiceAttributeSet getAttributes() {
        return new HashPrintServiceAttributeSet(attributes_);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends PrintServiceAttribute> T getAttribute(Class<T> argCategory) {
        return (T) attributes_.get(argCategory);
    }

    @Override
    public DocFlavor[] getSupportedDocFlavors() {
        return FLAVORS.clone();
    }

    @Override
    public boolean isDocFlavorSupported(DocFlavor argFlavor) {
        return List.of(FLAVORS).contains(argFlavor);
    }

    @Override
    public Class<?>[] getSupportedAttributeCategories() {
        return new Class<?>[] {Destination.class};
    }

    @Override
    public boolean isAttributeCategorySupported(Class<? extends Attribute> argCategory) {
        return argCategory == Destination.class;
    }

    @Override
    public Object getDefaultAttributeValue(Class<? extends Attribute> argCategory) {
        return null;
    }

    @Override
    public Object getSupportedAttributeValues(Class<? extends Attribute> argCategory, DocFlavor argFlavor,
            AttributeSet argAttributes) {
        return null;
    }

    @Override
    public boolean isAttributeValueSupported(Attribute argAttribute, DocFlavor argFlavor, AttributeSet argAttributes) {
        return argAttribute instanceof Destination;
    }

    @Override
    public AttributeSet getUnsupportedAttributes(DocFlavor argFlavor, AttributeSet argAttributes) {
        return null;
    }

    @Override
    public ServiceUIFactory getServiceUIFactory() {
        return null;
    }

    @Override
    public void addPrintServiceAttributeListener(PrintServiceAttributeListener argListener) {
        // the attributes never change
    }

    @Override
    public void removePrintServiceAttributeListener(PrintServiceAttributeListener argListener) {
        // the attributes never change
    }

    /** Renders the pages of a Pageable or Printable into the PNG file. */
    private static void render(Object argData, File argFile) throws PrinterException, IOException {
        Pageable pageable = argData instanceof Pageable ? (Pageable) argData : null;
        List<BufferedImage> pages = new ArrayList<>();
        int width = 1;
        int height = 0;
        // Unlike a real printer, this stops after MAX_PAGES pages; when the page count is unknown,
        // it stops at the first page that answers NO_SUCH_PAGE.
        for (int i = 0; i < MAX_PAGES; i++) {
            if (pageable != null && pageable.getNumberOfPages() != Pageable.UNKNOWN_NUMBER_OF_PAGES
                    && i >= pageable.getNumberOfPages()) {
                break;
            }
            // A bare Printable gets the default PageFormat, Letter paper at 72 dpi, so each page
            // is 612 by 792 pixels, and two such pages make a 612 by 1584 image.
            PageFormat format = pageable == null ? new PageFormat() : pageable.getPageFormat(i);
            Printable printable = pageable == null ? (Printable) argData : pageable.getPrintable(i);
            BufferedImage page = new BufferedImage((int) Math.ceil(format.getWidth()),
                    (int) Math.ceil(format.getHeight()), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = page.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, page.getWidth(), page.getHeight());
            g.setColor(Color.BLACK);
            int result = printable.print(g, format, i);
            g.dispose();
            if (result == Printable.NO_SUCH_PAGE) {
                break;
            }
            pages.add(page);
            width = Math.max(width, page.getWidth());
            height += page.getHeight();
        }
        BufferedImage out = new BufferedImage(width, Math.max(1, height), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        int y = 0;
        for (BufferedImage page : pages) {
            g.drawImage(page, 0, y, null);
            y += page.getHeight();
        }
        g.dispose();
        File dir = argFile.getAbsoluteFile().getParentFile();
        dir.mkdirs();
        ImageIO.write(out, "png", argFile);
        LOG.info("printed {} page(s) to {}", pages.size(), argFile);
    }

    /** One print job. */
    private final class Job implements DocPrintJob {
        @Override
        public PrintService getPrintService() {
            return StandInPrintService.this;
        }

        @Override
        public PrintJobAttributeSet getAttributes() {
            return new HashPrintJobAttributeSet();
        }

        @Override
        public void print(Doc argDoc, PrintRequestAttributeSet argAttributes) throws PrintException {
            Destination dest = argAttributes == null ? null : (Destination) argAttributes.get(Destination.class);
            try {
                render(argDoc.getPrintData(), dest == null ? new File("log/standInPrinter.png") : new File(dest.getURI()));
            } catch (PrinterException | IOException ex) {
                throw new PrintException(ex);
            }
        }

        @Override
        public void addPrintJobListener(PrintJobListener argListener) {
            // no job events
        }

        @Override
        public void removePrintJobListener(PrintJobListener argListener) {
            // no job events
        }

        @Override
        public void addPrintJobAttributeListener(PrintJobAttributeListener argListener, PrintJobAttributeSet argAttributes) {
            // no job events
        }

        @Override
        public void removePrintJobAttributeListener(PrintJobAttributeListener argListener) {
            // no job events
        }
    }
}

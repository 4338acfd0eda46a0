/*
 * Holds one document type's ordered section references and its output settings. build first copies
 * the locale, field separator flag and printer target onto printable documents, then lets each
 * section append to that same document. The email and priority flags are only stored and reported
 * here.
 */
package dtv.docbuilding;

import dtv.docbuilding.trace.ITracer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Default {@link IDocBuilder}: a printable document gets the builder's locale, field separator
 * setting and printer target, then each section adds its elements.
 *
 * @param <T> the type of the key naming the document type
 */
public class DocBuilder<T> implements IDocBuilder<T> {

    private final T docType_;
    /**
     * The order of this list is the order of the built document.
     */
    private final List<DocSectionRef> sections_ = new ArrayList<>();
    private String locale_;
    private boolean includeFieldSeparator_;
    private boolean emailDoc_;
    private boolean priority_;
    private IPrinterTargetInfo targetInfo_;

    public DocBuilder(T argDocType) {
        docType_ = argDocType;
    }

    @Override
    public void addSection(DocSectionRef argSection) {
        sections_.add(argSection);
    }

    /**
     * Settings go on before any section runs, so sections can read them. A non-printable document
     * only gets the sections. A null target leaves the document's own target in place, while a
     * null locale is copied as it is. Sections run in the order they were added, and the document
     * passed in is returned.
     */
    @Override
    public <D extends IPosDocument> D build(D argDoc, Object argSource, IDocElementFactory argFactory) throws IOException {
        if (argDoc instanceof IPrintablePosDocument) {
            IPrintablePosDocument doc = (IPrintablePosDocument) argDoc;
            doc.setLocale(locale_);
            doc.setIncludeFieldSeparator(includeFieldSeparator_);
            if (targetInfo_ != null) {
                doc.setPrinterTargetInfo(targetInfo_);
            }
        }
        for (DocSectionRef s : sections_) {
            s.buildDoc(argDoc, argSource, argFactory);
        }
        return argDoc;
    }

    @Override
    public T getDocType() {
        return docType_;
    }

    @Override
    public String getLocale() {
        return locale_;
    }

    @Override
    public IPrinterTargetInfo getPrinterTargetInfo() {
        return targetInfo_;
    }

    @Override
    public boolean getPriority() {
        return priority_;
    }

    @Override
    public boolean isEmailDoc() {
        return emailDoc_;
    }

    public void setEmailDoc(boolean argEmailDoc) {
        emailDoc_ = argEmailDoc;
    }

    @Override
    public void setIncludeFieldSeparator(boolean argIncludeFieldSeparator) {
        includeFieldSeparator_ = argIncludeFieldSeparator;
    }

    @Override
    public void setLocale(String argLocale) {
        locale_ = argLocale;
    }

    @Override
    public void setPrinterTargetInfo(IPrinterTargetInfo argTargetInfo) {
        targetInfo_ = argTargetInfo;
    }

    public void setPriority(boolean argPriority) {
        priority_ = argPriority;
    }

    /**
     * Adds the sections of this document to a structure trace.
     */
    public void trace(ITracer argTracer) {
        // The handle from startNode is what closes the node, so each section's nodes nest inside
        // this one.
        String node = argTracer.startNode("DOCUMENT " + docType_);
        for (DocSectionRef s : sections_) {
            s.trace(argTracer);
        }
        argTracer.endNode(node);
    }
}

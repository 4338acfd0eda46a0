/*
 * Keeps the built elements in order along with the locale, printer target and field-separator flag
 * of the document. Text is merged as it arrives: when the last element is a PrintableTextElement
 * and the new one says it is text-appendable, its lines are added to that element and no new
 * element is stored.
 */
package dtv.docbuilding;

import java.util.List;

/**
 * A printable document; text that follows a text element is merged into it.
 */
public class PrintablePosDocument extends AbstractPosDocument {

    private static final long serialVersionUID = 1L;

    /**
     * The setters store these values as given, null included.
     */
    private String locale_;
    private boolean includeFieldSeparator_;
    private IPrinterTargetInfo targetInfo_;

    @Override
    public void appendElement(IDocElement argElement) {
        List<IDocElement> els = getElementList();
        // On an empty list there is no last element, so the first element is always stored as it
        // is.
        IDocElement last = els.isEmpty() ? null : els.get(els.size() - 1);
        // Only a PrintableTextElement can take more lines; appendable text after any other element
        // type starts a new element.
        if (argElement.isTextAppendable() && (last instanceof PrintableTextElement)) {
            ((PrintableTextElement) last).appendLines(argElement.getLines());
        } else {
            els.add(argElement);
        }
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
    public boolean isIncludeFieldSeparator() {
        return includeFieldSeparator_;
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
}

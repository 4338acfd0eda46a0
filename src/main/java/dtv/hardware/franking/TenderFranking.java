/*
 * A POS document for franking a tender. It holds a line-item description, a printer target and a
 * locale. appendElement merges consecutive appendable text into the last PrintableTextElement
 * instead of adding a new element. Field separators are always reported as off.
 */
package dtv.hardware.franking;

import dtv.docbuilding.AbstractPosDocument;
import dtv.docbuilding.IDocElement;
import dtv.docbuilding.IPrinterTargetInfo;
import dtv.docbuilding.PrintableTextElement;
import dtv.i18n.IFormattable;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base class for tender franking.
 *
 */
public class TenderFranking
  extends AbstractPosDocument
  implements ITenderFranking {

  private static final long serialVersionUID = 1L;

  private static final Logger logger_ =
    LogManager.getLogger(TenderFranking.class);
  
  private final IFormattable lineItemDescription_;

  private IPrinterTargetInfo targetInfo_;

  /**
   * Empty until setLocale is called.
   */
  private String locale_ = "";

  /**
   *
   * @param argLineDescription
   * @param argTargetInfo  {@link IPrinterTargetInfo}
   */
  public TenderFranking(IFormattable argLineDescription,
                        IPrinterTargetInfo argTargetInfo) {
    lineItemDescription_ = argLineDescription;
    targetInfo_ = argTargetInfo;
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void appendElement(IDocElement argElement) {
    List<IDocElement> els = getElementList();
    IDocElement previousElement = null;
    if (els.size() > 0) {
      previousElement = els.get(els.size() - 1);
    }
    // Merges only when the new element is text-appendable and the last element is a
    // PrintableTextElement. For example, appending two text-appendable elements in a row after a
    // PrintableTextElement adds both sets of lines to that one element, and the list does not
    // grow. Otherwise the element is added as a new entry.
    if (argElement.isTextAppendable()
      && (previousElement != null)
      && (previousElement instanceof PrintableTextElement)) {
      PrintableTextElement previousTextElement =
        (PrintableTextElement) previousElement;
      List<? extends Object> lines = argElement.getLines();
      previousTextElement.appendLines(lines);
      if (logger_.isDebugEnabled()) {
        logger_.debug("appending receipt element to previous:'"
          + argElement
          + "'");
        // The joined-lines message is built only when debug logging is on.
        StringBuffer sb = new StringBuffer();
        sb.append("appended as '");
        for (int i = 0; i < lines.size(); i++) {
          sb.append(lines.get(i));
          sb.append("\n");
        }
        sb.append("'");
        logger_.debug(sb);
      }
    } else {
      els.add(argElement);
      if (logger_.isDebugEnabled()) {
        logger_.debug("adding receipt element:'" + argElement + "'");
      }
    }
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public boolean isIncludeFieldSeparator() {
    // Always false. setIncludeFieldSeparator ignores its argument, so this cannot be changed.
    return false;
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void setIncludeFieldSeparator(boolean argIncludeFieldSeparator) {
    // No operation.
  }

  @Override
  public IFormattable getLineItemDescription() {
    return lineItemDescription_;
  }

  @Override
  public String getLocale() {
    return locale_;
  }
  
  @Override
  public void setLocale(String argLocale) {
    locale_ = argLocale;
  }
  
  /**
   *
   * {@inheritDoc}
   */
  @Override
  public IPrinterTargetInfo getPrinterTargetInfo() {
    return targetInfo_;
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void setPrinterTargetInfo(IPrinterTargetInfo newValue) {
    targetInfo_ = newValue;
  }
}

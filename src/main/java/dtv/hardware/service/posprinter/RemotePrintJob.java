/*
 * Holds an ordered list of print job elements (text, barcode, bitmap and paper cut) and converts
 * it to and from UTF-8 XML whose root element is "job". A job made with the public constructor is
 * filled through appendText, printBarCode, printBitmap and cutPaper. A job made by make(byte[]) is
 * parsed from bytes and is immutable, so those same methods throw IllegalStateException on it.
 * getContents serializes through write, which has each element write its own XML;
 * RemotePrintSender sends that text over a socket.
 */
package dtv.hardware.service.posprinter;

import dtv.hardware.service.posprinter.jobelements.AbstractRemoteJobElement;
import dtv.hardware.service.posprinter.jobelements.BarcodeElement;
import dtv.hardware.service.posprinter.jobelements.BitmapElement;
import dtv.hardware.service.posprinter.jobelements.PaperCutElement;
import dtv.hardware.service.posprinter.jobelements.TextElement;
import dtv.util.xml.DomUtils;
import dtv.util.xmlexport.XmlExportWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class RemotePrintJob {
  private static final Logger LOG = LogManager.getLogger(RemotePrintJob.class);

  /**
   * The root element name, both checked when parsing and written when serializing.
   */
  private static final String TAG = "job";

  public static RemotePrintJob make(byte[] ba)
      throws IOException {
    // The bytes are decoded as UTF-8 before parsing. Parser configuration and SAX errors are
    // rethrown as IOException, so callers handle a single exception type.
    String xml = new String(ba, StandardCharsets.UTF_8);
    Element root;
    try {
      root = DomUtils.parseXml(xml, new DomUtils.ParseOption[] {
      }).getDocumentElement();
    } catch (ParserConfigurationException | SAXException ex) {
      throw new IOException(ex);
    }
    // Any root element other than "job" is rejected.
    if (!TAG.equals(root.getNodeName())) {
      throw new IOException("unexpected root [" + root.getNodeName() + "]");
    }
    List<AbstractRemoteJobElement> elements = new LinkedList<AbstractRemoteJobElement>();
    // Children are kept in document order; makeElement returns null for unknown tags, and those
    // are skipped after a warning.
    for (Element ele : DomUtils.getChildElements(root)) {
      AbstractRemoteJobElement jobElement = makeElement(ele);
      if (jobElement != null) {
        elements.add(jobElement);
      }
    }
    // Parsed jobs are immutable, so checkMutability rejects every later change.
    return new RemotePrintJob(elements, true);
  }

  /**
   * Maps one-letter tags to element types: b is a barcode, i a bitmap, c a paper cut and t text.
   */
  private static AbstractRemoteJobElement makeElement(Element argXmlElement) {
    String name = argXmlElement.getNodeName();
    switch (name) {
      case "b":
        return BarcodeElement.fromXml(argXmlElement);
      case "i":
        return BitmapElement.fromXml(argXmlElement);
      case "c":
        return PaperCutElement.fromXml(argXmlElement);
      case "t":
        return TextElement.fromXml(argXmlElement);
    }
    LOG.warn("unexpected element " + name);
    return null;
  }

  /**
   * The element order here is the print order and the order in which write serializes them.
   */
  private final List<AbstractRemoteJobElement> _jobElements = new ArrayList<AbstractRemoteJobElement>();
  private final boolean _immutable;

  public RemotePrintJob() {
    this._immutable = false;
  }

  /**
   * The elements are copied into this job's own list, so later changes to the caller's list do not
   * affect it.
   */
  protected RemotePrintJob(List<AbstractRemoteJobElement> argJobElements, boolean argImmutable) {
    for (AbstractRemoteJobElement o : argJobElements) {
      _jobElements.add(o);
    }
    _immutable = argImmutable;
  }

  /**
   * Appends text to the last element if it is a text element, otherwise to a new text element.
   */
  public void appendText(String data) {
    checkMutability();
    TextElement e = null;
    // Consecutive appendText calls add to the same TextElement. For example, appending "a" then
    // "b" gives one element holding "ab", but a cut added between them makes two text elements.
    if (_jobElements.size() > 0) {
      Object o = _jobElements.get(_jobElements.size() - 1);
      if (o instanceof TextElement) {
        e = (TextElement) o;
      }
    }
    if (e == null) {
      e = new TextElement();
      _jobElements.add(e);
    }
    e.append(data);
    LOG.debug("adding text");
  }

  public void cutPaper(int argPercentage) {
    checkMutability();
    PaperCutElement e = new PaperCutElement();
    e.setPercentage(argPercentage);
    _jobElements.add(e);
    LOG.debug("adding paper cut");

  }

  /**
   * The whole XML is built in memory; the 1024-byte buffer is only a starting size and grows as
   * needed.
   */
  public String getContents() {
    ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
    write(bos);
    return new String(bos.toByteArray(), StandardCharsets.UTF_8);
  }

  public List<AbstractRemoteJobElement> getJobElements() {
    // A new list is returned, so adding or removing through it does not change the job; the
    // elements in it are the same objects.
    return new ArrayList<AbstractRemoteJobElement>(_jobElements);
  }

  public void printBarCode(final String data,
                           final int symbology,
                           final int height,
                           final int width,
                           final int alignment,
                           final int textPosition) {
    checkMutability();
    BarcodeElement e = new BarcodeElement();
    e.setData(data);
    e.setSymbology(symbology);
    e.setHeight(height);
    e.setWidth(width);
    e.setAlignment(alignment);
    e.setTextPosition(textPosition);
    _jobElements.add(e);
    LOG.debug("adding barcode");
  }

  public void printBitmap(final String fileName, final int width, final int alignment) {
    checkMutability();
    BitmapElement e = new BitmapElement();
    e.loadDataFromFileName(fileName);
    e.setWidth(width);
    e.setAlignment(alignment);
    _jobElements.add(e);
    LOG.debug("adding bitmap");
  }

  protected void checkMutability() {
    if (_immutable) {
      throw new IllegalStateException("immutable");
    }
  }

  /**
   * An IOException is logged rather than thrown, so getContents then returns only the bytes
   * written before the failure.
   */
  private void write(OutputStream argStream) {
    try {
      XmlExportWriter w = new XmlExportWriter(new OutputStreamWriter(argStream, StandardCharsets.UTF_8), false);
      w.writeHeader(TAG);
      for (AbstractRemoteJobElement element : _jobElements) {
        element.writeXml(w);
      }
      w.writeFooter(TAG);
      w.flush();
      w.close();
    } catch (IOException ex) {
      LOG.error("CAUGHT EXCEPTION", ex);
    }
  }
}

/*
 * Reads a fiscal printer request from XML text or raw bytes and writes it back out as XML. The
 * root element must be named "fiscalprinterrequest". Its "devicetype" and "acquirelock" attributes
 * become the device type and lock flag. Each child element is turned into a command object by
 * matching its name, and the commands are kept in document order. Children with unknown names are
 * logged and dropped. getContents and writeXml produce the same layout: a header holding both
 * attributes, every stored command in order, then the footer.
 */
package dtv.hardware.fiscal.request;

import dtv.hardware.fiscal.elements.FiscalDocElementCommand;
import dtv.hardware.fiscal.elements.FiscalGetDataCommand;
import dtv.hardware.fiscal.elements.FiscalJposCommand;
import dtv.hardware.fiscal.elements.FiscalJposDirectIOCommand;
import dtv.hardware.fiscal.elements.FiscalTransBarcodeCommand;
import dtv.util.StringUtils;
import dtv.util.xml.DomUtils;
import dtv.util.xmlexport.IXmlExportable;
import dtv.util.xmlexport.XmlExportAttribute;
import dtv.util.xmlexport.XmlExportWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Fiscal Printer request/stream.
 */
public class FiscalPrinterRequest
  implements IXmlExportable {
    
  private static final Logger                         logger_ =
    LogManager.getLogger(FiscalPrinterRequest.class);
    
  private static final String                         TAG     =
    "fiscalprinterrequest";
  
  public static FiscalPrinterRequest fromXml(String argXml)
    throws IOException {
    // ESC (U+001B) is not a legal XML 1.0 character, so it is replaced by the text %ESC% before
    // parsing. Every line feed is then removed, including any inside attribute or text values. The
    // byte-array path in make does neither step.
    String xml = argXml.replaceAll("\u001b", "%ESC%");
    xml = xml.replaceAll("\n", "");
    Document doc;
    try {
      doc = DomUtils.parseXml(xml);
    }
    catch (Exception ex) {
      if (logger_.isDebugEnabled()) {
        logger_.debug("CAUGHT EXCEPTION with " + xml, ex);
      }
      // Any parse failure is rethrown as an IOException with no message, keeping the parser error
      // as its cause.
      IOException ioex = new IOException();
      ioex.initCause(ex);
      throw ioex;
    }
    Element root = doc.getDocumentElement();
    if (!root.getNodeName().equals(TAG)) {
      throw new IOException("unexpected root [" + root.getNodeName() + "]");
    }
    FiscalPrinterRequest request = new FiscalPrinterRequest();
    request.setDeviceType(StringUtils.nonNull(getStringAttribute(root,
      "devicetype")));
    // Only an attribute value of exactly "0" turns the lock off. DOM returns "" for an absent
    // attribute, so a missing attribute, "", "1" or "false" all leave acquireLock true.
    request.setAcquireLock(!"0".equals(StringUtils.nonNull(getStringAttribute(
      root, "acquirelock"))));
    processRequestElements(request, DomUtils.getChildElements(root));
    return request;
  }
  
  /**
   * Parses from bytes, letting the parser work out the encoding from the bytes themselves. The
   * try-with-resources block closes the stream whether parsing succeeds or fails.
   */
  public static FiscalPrinterRequest make(byte[] ba)
    throws IOException {
    Document doc;
    try (InputStream stream = new ByteArrayInputStream(ba)) {
      doc = DomUtils.parseXml(new InputSource(stream));
    }
    catch (Exception ex) {
      IOException ioex = new IOException();
      ioex.initCause(ex);
      throw ioex;
    }
    Element root = doc.getDocumentElement();
    if (!TAG.equals(root.getNodeName())) {
      throw new IOException("unexpected root [" + root.getNodeName() + "]");
    }
    FiscalPrinterRequest request = new FiscalPrinterRequest();
    request.setDeviceType(StringUtils.nonNull(
      getStringAttribute(root, "devicetype")
    ));
    request.setAcquireLock(
      !"0".equals(StringUtils.nonNull(
        getStringAttribute(root, "acquirelock")
      ))
    );
    processRequestElements(request, DomUtils.getChildElements(root));
    return request;
  }
  
  private static String getStringAttribute(Element argEl, String argName) {
    return argEl.getAttribute(argName);
  }
  
  /**
   * Matches the element name case-sensitively against the five known command tags. Returns null
   * for any other name, so the caller skips that element.
   */
  private static IXmlExportable makeElement(Element argXmlElement) {
    String name = argXmlElement.getNodeName();
    if ("fiscaljposcommand".equals(name)) {
      return FiscalJposCommand.fromXml(argXmlElement);
    }
    else if ("fiscaltransbarcodecommand".equals(name)) {
      return FiscalTransBarcodeCommand.fromXml(argXmlElement);
    }
    else if ("fiscaljposdirectiocommand".equals(name)) {
      return FiscalJposDirectIOCommand.fromXml(argXmlElement);
    }
    else if ("fiscaldocelementcommand".equals(name)) {
      return FiscalDocElementCommand.fromXml(argXmlElement);
    }
    else if ("fiscalgetdatacommand".equals(name)) {
      return FiscalGetDataCommand.fromXml(argXmlElement);
    }
    logger_.warn("unexpected element " + name);
    return null;
  }
  
  private static void processRequestElements(
    FiscalPrinterRequest argRequest,
    Collection<Element> argElements) {
    // Elements are appended in the order they appear in the XML, and writeXml later writes them in
    // that same order.
    for (Element xmlElement : argElements) {
      IXmlExportable element = makeElement(xmlElement);
      if (element != null) {
        argRequest.appendElement(element);
      }
    }
  }
  
  /**
   * Mutable list shared by appendElement, getElements and writeXml. Adding an element adds one
   * more command to the written output.
   */
  private List<IXmlExportable> elements_    =
    new ArrayList<IXmlExportable>();
  
  private String               deviceType_;
  
  /**
   * Defaults to true, so a request built in code asks for the lock unless setAcquireLock(false) is
   * called.
   */
  private boolean              acquireLock_ = true;
  
  public void appendElement(IXmlExportable argElement) {
    elements_.add(argElement);
  }
  
  /**
   * Returns the contents.
   *
   * @return Returns a String.
   */
  public String getContents() {
    // If writing fails, the error is logged and whatever bytes were already written are returned,
    // which may be an empty string.
    ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
    try {
      XmlExportWriter w =
        new XmlExportWriter(new OutputStreamWriter(bos,
          StandardCharsets.UTF_8), false);
      writeXml(w);
      // The OutputStreamWriter holds encoded characters until it is flushed, so the flush must
      // happen before bos is read.
      w.flush();
      w.close();
    }
    catch (IOException ex) {
      logger_.error("CAUGHT EXCEPTION", ex);
    }
    return new String(bos.toByteArray(), StandardCharsets.UTF_8);
  }
  
  public String getDeviceType() {
    return deviceType_;
  }
  
  /**
   * Returns the live list, so changes made by the caller show up in later getContents and writeXml
   * output.
   */
  public List<IXmlExportable> getElements() {
    return elements_;
  }
  
  public boolean isAcquireLock() {
    return acquireLock_;
  }
  
  public void setAcquireLock(boolean argAcquireLock) {
    acquireLock_ = argAcquireLock;
  }
  
  public void setDeviceType(String argDeviceType) {
    deviceType_ = argDeviceType;
  }
  
  @Override
  public void writeXml(XmlExportWriter w)
    throws IOException {
    List<XmlExportAttribute> l = new LinkedList<XmlExportAttribute>();
    // A null device type is written as an empty value, so after a round trip through fromXml or
    // make it comes back as "" rather than null.
    l.add(new XmlExportAttribute("devicetype", StringUtils
      .nonNull(deviceType_)));
    // Written as "1" or "0", which the readers map back to true or false, so the flag survives a
    // round trip.
    l.add(new XmlExportAttribute("acquirelock", acquireLock_ ? "1" : "0"));
    w.writeHeader(TAG, l.toArray(new XmlExportAttribute[l.size()]));
    for (IXmlExportable element : elements_) {
      element.writeXml(w);
    }
    w.writeFooter(TAG);
  }
}

/*
 * Reads a printer model's control sequences and capabilities from a DtvJposEntry once, in the
 * constructor, and serves lookups from the maps it builds. Each PrintCode is read from the key
 * "PC_" plus its name, and each BarcodeType from "BC_" plus its type name. Only keys that are
 * present are kept, after StringUtils.unescape. Both get methods return "" for anything not
 * configured, so callers can join the results without null checks. The double-size capabilities
 * follow from which size codes were found.
 */
package dtv.hardware.service.posprinter;

import dtv.barcode.BarcodeType;
import dtv.hardware.service.DtvJposEntry;
import dtv.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class PrinterModelInfo {

  public static enum PrintCode {
    INIT_PRINTER,
    UNDERLINE_BEGIN,
    UNDERLINE_END,
    ITALICS_BEGIN,
    ITALICS_END,
    BOLD_BEGIN,
    BOLD_END,
    REVERSE_VIDEO_BEGIN,
    REVERSE_VIDEO_END,
    PAPER_CUT_PARTIAL,
    PAPER_CUT_FULL,
    LINE_END,
    NORMAL,
    SIZE_NORMAL,
    SIZE_DOUBLEWIDE,
    SIZE_DOUBLEHIGH,
    SIZE_DOUBLEHIGH_DOUBLEWIDE,
    OPEN_CASHDRAWER,
    OPEN_SLIP_STATION,
    CLOSE_SLIP_STATION,
    QUERY_CASHDRAWER,
    DRAWER_OPEN_RESPONSE,
    DRAWER_CLOSED_RESPONSE;
  }

  private final Map<PrintCode, String> printerCodes_;
  private final Map<BarcodeType, String> barcodeCodes_;
  private final int rcptLineChars_;

  private final boolean capRecDoubleHighDoubleWide_;
  private final boolean capRecDoubleWide_;
  private final boolean capRecDoubleHigh_;
  private final boolean capRecBarCode_;

  public PrinterModelInfo(DtvJposEntry argJposEntry) {
    // If the key is absent, the width is 40.
    rcptLineChars_ = argJposEntry.get("rcptLineChars", Integer.valueOf(40), false);
    printerCodes_ = new HashMap<>();
    for (PrintCode code : PrintCode.values()) {
      // For example, BOLD_BEGIN is read from "PC_BOLD_BEGIN"; if the key is absent the code is
      // left out of the map.
      String s = argJposEntry.get("PC_" + code.name(), (String) null, false);
      if (s != null) {
        printerCodes_.put(code, StringUtils.unescape(s));
      }
    }
    barcodeCodes_ = new HashMap<>();
    for (BarcodeType type : BarcodeType.values()) {
      String s = argJposEntry.get("BC_" + type.getName(), (String) null, false);
      if (s != null) {
        barcodeCodes_.put(type, StringUtils.unescape(s));
      }
    }
    // By default this is true only when at least one BC_ key was found, but an explicit
    // capRecBarCode entry takes precedence.
    capRecBarCode_ = argJposEntry.get("capRecBarCode", Boolean.valueOf(!barcodeCodes_.isEmpty()), false);
    capRecDoubleHighDoubleWide_ = printerCodes_.containsKey(PrintCode.SIZE_DOUBLEHIGH_DOUBLEWIDE);
    // If the combined double-high-double-wide code is present, both single capabilities are
    // reported as true, even without their own codes.
    if (capRecDoubleHighDoubleWide_) {
      this.capRecDoubleWide_ = true;
      this.capRecDoubleHigh_ = true;
    } else {
      this.capRecDoubleWide_ = printerCodes_.containsKey(PrintCode.SIZE_DOUBLEWIDE);
      this.capRecDoubleHigh_ = printerCodes_.containsKey(PrintCode.SIZE_DOUBLEHIGH);
    }
  }

  public boolean capRecBarCode() {
    return capRecBarCode_;
  }

  public boolean capRecDoubleHigh() {
    return capRecDoubleHigh_;
  }

  public boolean capRecDoubleHighDoubleWide() {
    return capRecDoubleHighDoubleWide_;
  }

  public boolean capRecDoubleWide() {
    return capRecDoubleWide_;
  }

  public String get(BarcodeType argType, String argData) {
    // A null type or empty data gives "" even when a template exists for the type.
    if (argType == null || StringUtils.isEmpty(argData)) {
      return "";
    }
    String s = barcodeCodes_.get(argType);
    if (s == null) {
      return "";
    } else {
      // Every "$DATA$" in the template is replaced; for example, the template "A$DATA$B" with data
      // "123" gives "A123B".
      return s.replace("$DATA$", argData);
    }
  }

  public String get(PrintCode argCode) {
    String s = printerCodes_.get(argCode);
    if (s == null) {
      return "";
    } else {
      return s;
    }
  }

  public int getRecLineChars() {
    return rcptLineChars_;
  }

}

package dtv.hardware.service.fiscalprinter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

/**
 * Simulated fiscal printer output shown in a text area, and optionally mirrored to a log file.
 */
public class FiscalPrinterViewPanel extends JPanel {
  private static final long serialVersionUID = 1L;
  private static final String LINE_FEED = "\n";

  private final int lineChars_;
  private JTextArea printArea_ = null;
  private PrintWriter filePrinter_ = null;

  /**
   * Constructor
   * 
   * @param lineChars number of characters per printed line
   * @param width preferred width of the output area
   * @param height preferred height of the output area
   */
  public FiscalPrinterViewPanel(int lineChars, int width, int height) {
    this.setBorder(new TitledBorder("Fiscal Printer"));
    this.setLayout(new GridBagLayout());
    printArea_ = new JTextArea();
    printArea_.setFont(new Font("monospaced", Font.PLAIN, 12));
    printArea_.setEditable(false);
    printArea_.setLineWrap(true);
    // Setting the column count only sizes the area. printText itself breaks lines at lineChars_,
    // while line wrap covers longer text added through appendText directly.
    printArea_.setColumns(lineChars);
    lineChars_ = lineChars;

    JScrollPane scroll = new JScrollPane(printArea_,
        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scroll.setPreferredSize(new Dimension(width, height));

    this.add(scroll);
  }

  /**
   * Clear the output text
   */
  public void clearOutput() {
    // A null argument empties the text area. This does not touch the log file.
    printArea_.setText(null);
  }

  public void closeFileOutput() {
    try {
      // If openFileOutput was never called or failed, filePrinter_ is null. The resulting
      // NullPointerException is swallowed by the catch below.
      filePrinter_.close();
    } catch (Exception ex) {
      // failures while closing the output file are ignored
    }
  }

  public void openFileOutput() {
    try {
      // The file is opened in append mode with autoflush, so each println reaches the file at
      // once. If opening fails, filePrinter_ stays null and output goes to the panel only.
      filePrinter_ = new PrintWriter(new FileWriter(new File(
          "log/fiscalPrinter.out"), true), true);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Print text to the device
   * 
   * @param text
   */
  public void printText(String text) {
    // Text that is empty after trimming prints nothing, and null text throws. Every chunk is
    // trimmed, so spaces at a break point are dropped. With lineChars 10, a 25-character text
    // prints lines of 10, 10 and 5.
    if (text.trim().length() > 0) {
      if (text.trim().length() > lineChars_) {
        appendText(text.trim().substring(0, lineChars_));
        // The line feed goes to the panel only, because println already ends each line in the
        // file.
        appendText(LINE_FEED, false);
        // recursively output the text
        printText(text.trim().substring(lineChars_));
      } else {
        appendText(text.trim());
        appendText(LINE_FEED, false);
      }
    }
  }

  /**
   * Add text to the output area control
   * 
   * @param text
   */
  protected void appendText(String text) {
    appendText(text, true);
  }

  /**
   * Add text to the output area control
   * 
   * @param text
   */
  protected void appendText(String text, boolean printToFile) {
    printArea_.append(text);
    if (filePrinter_ != null && printToFile) {
      filePrinter_.println(text);
    }
  }
}

package dtv.util;

/**
 * Builds an HTML table for the diagnostic reports. Cell texts are written as given (callers
 * escape them where needed); a null cell is left empty.
 */
public class HtmlReportHelper {

    private final StringBuilder html_ = new StringBuilder();

    /**
     * Each openTable needs a matching closeTable, and the pairing is not checked.
     */
    public void openTable() {
        html_.append("<table border=\"1\" cellspacing=\"0\" cellpadding=\"2\">\n");
    }

    public void createTableHeader(String[] argHeadings) {
        appendRow(argHeadings, null, "th");
    }

    public void createTableRow(String[] argCells) {
        appendRow(argCells, null, "td");
    }

    /** A row with the background colour, e.g. "#F0F0FF". */
    public void createTableRow(String[] argCells, String argBgColor) {
        appendRow(argCells, argBgColor, "td");
    }

    public void closeTable() {
        html_.append("</table>\n");
    }

    /** The HTML built so far. */
    @Override
    public String toString() {
        return html_.toString();
    }

    private void appendRow(String[] argCells, String argBgColor, String argCellTag) {
        html_.append("<tr");
        if (argBgColor != null) {
            // The colour is written into the attribute exactly as given.
            html_.append(" bgcolor=\"").append(argBgColor).append('"');
        }
        html_.append('>');
        for (String cell : argCells) {
            // Cells are not escaped, so text with '<' or '&' becomes markup. Example: {"a", null}
            // gives "<tr><td>a</td><td></td></tr>".
            html_.append('<').append(argCellTag).append('>').append((cell == null) ? "" : cell)
                .append("</").append(argCellTag).append('>');
        }
        html_.append("</tr>\n");
    }
}

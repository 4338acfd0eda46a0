package dtv.ui.layout;

/**
 * Where a component goes in a {@link TableLayout}: the cells from (col1, row1) to (col2, row2),
 * both inclusive, and its alignment in them (0 left/top, 1 center, 2 full, 3 right/bottom).
 */
public class TableLayoutConstraints extends info.clearthought.layout.TableLayoutConstraints {

    /** The top left cell, filled. */
    public TableLayoutConstraints() {
        super();
    }

    /**
     * @param argCol the first column
     * @param argRow the first row
     * @param argColumns how many columns the component spans
     * @param argRows how many rows the component spans
     * @param argHAlign the horizontal alignment
     * @param argVAlign the vertical alignment
     */
    public TableLayoutConstraints(int argCol, int argRow, int argColumns, int argRows, int argHAlign, int argVAlign) {
        // A span below 1 counts as 1. e.g. column 2 with a span of 3 covers columns 2 to 4,
        // inclusive.
        super(argCol, argRow, argCol + Math.max(argColumns, 1) - 1, argRow + Math.max(argRows, 1) - 1, argHAlign,
                argVAlign);
    }
}

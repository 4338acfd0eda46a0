package dtv.ui.layout;

import java.util.Arrays;

/**
 * A table layout: column widths and row heights are given in pixels (1 or more), as a share of
 * the free space (0 to 1), or as -1 (fill the rest) or -2 (preferred size). Components are placed
 * with {@link TableLayoutConstraints}.
 */
public class TableLayout extends info.clearthought.layout.TableLayout {
    private static final long serialVersionUID = 1L;

    /** False by default, so rows stretch, also while the superclass constructor sets them. */
    private boolean noVerticalStretch_;

    /** One filling column and one filling row. */
    public TableLayout() {
        super();
    }

    /** The given number of columns and rows, all filling. */
    public TableLayout(int argColumns, int argRows) {
        super(fill(argColumns), fill(argRows));
    }

    /**
     * Sets whether rows may stretch to fill the height of the container. When they may not,
     * filling rows (-1) are given their preferred height instead.
     */
    public void setVerticalStretch(boolean argStretch) {
        noVerticalStretch_ = !argStretch;
        // The current rows are applied again, so the new setting reaches rows that are already
        // set.
        setRow(getRow());
    }

    @Override
    public void setRow(double[] argRows) {
        // Copied so the caller's array keeps its -1 entries.
        double[] rows = argRows.clone();
        if (noVerticalStretch_) {
            for (int i = 0; i < rows.length; i++) {
                if (rows[i] == FILL) {
                    rows[i] = PREFERRED;
                }
            }
        }
        super.setRow(rows);
    }

    private static double[] fill(int argCount) {
        // Always at least one entry, so a count of 0 or less still gives one filling column or
        // row.
        double[] sizes = new double[Math.max(argCount, 1)];
        Arrays.fill(sizes, FILL);
        return sizes;
    }
}

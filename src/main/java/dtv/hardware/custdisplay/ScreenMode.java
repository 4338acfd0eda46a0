package dtv.hardware.custdisplay;

/**
 * Typically displays may support one or more pairs of rows/columns. Since there seems to be no immutable 
 * "Dimension" class type, this class was created perhaps leaving off properties not found to be commonly used. 
 * 
 * For GUI-based rendering implementations, you may wish to string multiple lines into a larger String buffer in
 * order to correct for the display's tendency to do line scrolling.
 * 
 *
 */
public class ScreenMode {
    private final int rows_;
    private final int columns_;
    private final int index_;
    
    public ScreenMode(int argRows, int argColumns) {
        // An index of -1 marks a mode that did not come from the device's mode list.
        this(argRows, argColumns, -1);
    }

    public ScreenMode(int argRows, int argColumns, int argIndex) {
        super();
        if (argColumns <= 0) {
            throw new IllegalArgumentException("columns must be greater than zero");
        }
        if (argRows <= 0) {
            throw new IllegalArgumentException("rows must be greater than zero");
        }
        rows_ = argRows;
        columns_ = argColumns;
        index_ = argIndex;
    }
    
    /**
     * Parses "rowsxcolumns" with x or X, for example "4X20" gives 4 rows and 20 columns. Unlike
     * the numeric constructor it does not reject zero or negative sizes, and any parse failure
     * becomes an IllegalArgumentException.
     */
    public ScreenMode(String argRowsByColumns, int argIndex) throws IllegalArgumentException {
        try {
            final String[] dimensions = argRowsByColumns.split("[xX]"); 
            rows_ = Integer.parseInt(dimensions[0]); 
            columns_ = Integer.parseInt(dimensions[1]);
            index_ = argIndex;
        } catch (Exception ex) {
            throw new IllegalArgumentException(ex.toString()); 
        }
    }


    /**
     * Equality ignores the index, so a device mode equals a default mode of the same size.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ScreenMode)) {
            return false;
        }
        ScreenMode otherMode = (ScreenMode)other;
        return (otherMode.rows_ == this.rows_) && (otherMode.columns_ == this.columns_);
    }

    public int getColumns() {
        return columns_;
    }

    public int getIndex() {
        return index_;
    }

    public int getRows() {
        return rows_;
    }
    
    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // Uses only rows and columns, in line with equals; for example 2x20 gives 37*(37*17+2)+20
        // = 23367.
        int result = 17;
        result = 37 * result + rows_;
        result = 37 * result + columns_;
        return result;
    }
}

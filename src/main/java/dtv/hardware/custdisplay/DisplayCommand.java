/*
 * Immutable holder for one queued text write (row, column and text), built by
 * CustDisplayWriter.displayTextAt and read back by its writer thread.
 */
package dtv.hardware.custdisplay;

class DisplayCommand {
    private final int row_;
    private final int column_;
    private final String data_;
    
    public DisplayCommand(int row, int column, String data) {
        super();
        row_ = row;
        column_ = column;
        data_ = data;
    }

    public int getColumn() {
        return column_;
    }

    public String getData() {
        return data_;
    }

    public int getRow() {
        return row_;
    }
    

}

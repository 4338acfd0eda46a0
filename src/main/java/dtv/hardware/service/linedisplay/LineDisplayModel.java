/*
 * In-memory character grid of a line display with a write cursor. displayText puts each character
 * at the cursor and moves right. A newline, or running past the last column, moves to the next
 * row; past the last row the cursor either wraps to row 0 or stays beyond the grid, and later
 * characters are dropped. Double-wide characters, judged by CharWidth unless disabled, fill two
 * cells, and getText reads them back once.
 */
package dtv.hardware.service.linedisplay;

import dtv.hardware.custdisplay.ScreenMode;
import dtv.util.CharWidth;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LineDisplayModel {
    private static final Logger LOG = LogManager.getLogger(LineDisplayModel.class);

    // shared CharWidth object
    private static final CharWidth cw_ = new CharWidth();

    private final int rows_;
    private final int columns_;
    private final boolean wrapPastEnd_;
    /**
     * Indexed [row][column], rows_ by columns_, filled with spaces by the constructor and by
     * clear.
     */
    private final char[][] characters_;
    /**
     * Without wrapping this can pass rows_ - 1, after which writes leave the grid unchanged.
     */
    private int cursorRow_;
    private int cursorColumn_;
    private boolean ignoreDoubleWideCharacters_ = false;

    public LineDisplayModel(int argRows,
            int argColumns,
            boolean argWrapPastEnd) {
        wrapPastEnd_ = argWrapPastEnd;

        rows_ = argRows;
        columns_ = argColumns;

        // Zero rows or columns give an empty grid; a negative size throws
        // NegativeArraySizeException.
        characters_ = new char[rows_][];

        for (int i = 0; i < rows_; i++) {
            characters_[i] = new char[columns_];

            for (int j = 0; j < columns_; j++) {
                characters_[i][j] = ' ';
            }
        }
    }

    public LineDisplayModel(ScreenMode argMode, boolean argWrapPastEnd) {
        this(argMode.getRows(), argMode.getColumns(), argWrapPastEnd);
    }

    /**
     * returns the character value at the specified row and column.
     */
    public char charAt(int argRow, int argColumn) {
        // No bounds check; indices outside the grid throw ArrayIndexOutOfBoundsException.
        return characters_[argRow][argColumn];
    }

    /**
     * clear all characters in the line display.
     */
    public void clear() {
        LOG.debug(() -> "clearing...");

        cursorRow_ = 0;
        cursorColumn_ = 0;

        for (int i = 0; i < rows_; i++) {
            for (int j = 0; j < columns_; j++) {
                characters_[i][j] = ' ';
            }
        }
    }

    public void displayText(int argValue) {
        this.displayText(String.valueOf(argValue));
    }

    public void displayText(Object argValue) {
        this.displayText(String.valueOf(argValue));
    }

    public void displayText(String argText) {
        LOG.debug(() -> "displaying '" + argText + "'");

        for (int i = 0; i < argText.length(); i++) {
            char c = argText.charAt(i);

            if (c == '\n') {
                advanceRow();
            } else {
                setNextChar(c);
            }
        }
    }

    public void displayTextAt(int argRow, int argColumn, String argText) {
        LOG.debug(() -> "displaying at (" + argRow + "," + argColumn + ")");

        // Row is set before column, so an invalid row throws before the column changes.
        this.setCursorRow(argRow);
        this.setCursorColumn(argColumn);
        this.displayText(argText);
    }

    public int getColumnCount() {
        return columns_;
    }

    public int getCursorColumn() {
        return cursorColumn_;
    }

    public int getCursorRow() {
        return cursorRow_;
    }

    public int getRowCount() {
        return rows_;
    }

    public String getText() {
        return this.getText("|");
    }

    public String getText(String lineSeperator) {
        // Rows are joined with the separator only between them; for example rows ab and cd give
        // ab|cd.
        StringBuffer sb = new StringBuffer(rows_ * columns_);

        for (int i = 0; i < rows_; i++) {
            for (int j = 0; j < columns_; j++) {
                char c = charAt(i, j);
                sb.append(c);

                // The next cell holds the wide character's copy, so it is skipped; a wide W in
                // columns 0 and 1 followed by x reads as Wx.
                if (isDoubleWideCharacter(c)) {
                    j++;
                }
            }

            if (i < rows_ - 1) {
                sb.append(lineSeperator);
            }
        }

        return sb.toString();
    }

    public void setCursorColumn(int newValue) {
        LOG.debug(() -> "setting column=" + newValue);

        if (newValue >= 0 && newValue < columns_) {
            cursorColumn_ = newValue;
        } else {
            throw new IllegalArgumentException();
        }
    }

    public void setCursorRow(int newValue) {
        LOG.debug(() -> "setting row=" + newValue);

        if (newValue >= 0 && newValue < rows_) {
            cursorRow_ = newValue;
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * if this is true, no character is treated as double-wide; each one takes
     * up a single position.
     */
    public void setIgnoreDoubleWideCharacters(boolean argIgnoreDoubleWideCharacters) {
        ignoreDoubleWideCharacters_ = argIgnoreDoubleWideCharacters;
    }

    protected void advanceRow() {
        LOG.debug(() -> "advancing row...");

        cursorRow_++;
        cursorColumn_ = 0;

        if (wrapPastEnd_ && (cursorRow_ >= rows_)) {
            cursorRow_ = 0;
        }
    }

    /**
     * @param argCharacter
     * @return true if it is a double wide character
     */
    protected boolean isDoubleWideCharacter(char argCharacter) {
        if (ignoreDoubleWideCharacters_) {
            return false;
        }

        return cw_.isWide(argCharacter);
    }

    protected void nextCharImpl(char argValue) {
        // A full row moves on before writing. For example, a 2 by 3 grid without wrap given
        // abcdefg keeps abc and def and drops g, because the row then reaches 2.
        if (cursorColumn_ >= columns_) {
            advanceRow();
        }

        if (cursorRow_ < rows_) {
            characters_[cursorRow_][cursorColumn_++] = argValue;
        }
    }

    /**
     * put a character in the next available display position. If the argValue
     * is a double wide char it will be put in two cursor positions.
     */
    protected void setNextChar(char argValue) {
        this.nextCharImpl(argValue);

        // The copy is written only when the first write leaves an odd column: a wide character at
        // column 0 fills columns 0 and 1, while one at column 1 fills only column 1.
        if (isDoubleWideCharacter(argValue) && (cursorColumn_ % 2 == 1)) {
            nextCharImpl(argValue);
        }
    }
}

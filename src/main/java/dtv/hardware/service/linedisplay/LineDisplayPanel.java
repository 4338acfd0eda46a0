/*
 * Shows a line display model as a Swing panel of LCD cell components, one per grid position,
 * coloured by the given background and pixel colours.
 */
package dtv.hardware.service.linedisplay;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JPanel;

class LineDisplayPanel
	extends JPanel {
	/** Version identifier */
	private static final long serialVersionUID = 1L;

	private final LcdCellMatrix lcdCells_;
	private final GridLayout layout_;

	/**
	 * Constructor
	 */
	public LineDisplayPanel(final LineDisplayModel argModel,
	    final Color backgroundColor, final Color pixelOnColor,
	    final Color pixelOffColor) {
		super();
		lcdCells_ = new LcdCellMatrix(argModel, backgroundColor,
		    pixelOnColor, pixelOffColor);
		layout_ = new GridLayout(argModel.getRowCount(), argModel.getColumnCount());
		setLayout(layout_);
		// GridLayout fills left to right, then top to bottom, so adding cells row by row puts each
		// cell at its own row and column.
		for (int row = 0; row < lcdCells_.getRowCount(); row++) {
			for (int col = 0; col < lcdCells_.getColumnCount(); col++) {
				add(lcdCells_.getCellAt(row, col));
			}
		}
		setBackground(backgroundColor);
	}
}

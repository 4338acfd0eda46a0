package dtv.hardware.service.linedisplay;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

public class LcdCell
    extends JComponent
{
    private static final long serialVersionUID = 1L;

    /**
     * Each character is a 5 by 7 dot grid.
     */
    private static final int CELL_WIDTH = 5;
    private static final int CELL_HEIGHT = 7;

    // Define some useful dimensions
    // These units are pixel sizes
    private static final int PIXEL_WIDTH = 2;
    private static final int PIXEL_HEIGHT = 3;
    private static final int TOP_BORDER = 1;
    private static final int BOTTOM_BORDER = 1;
    private static final int LEFT_BORDER = 1;
    private static final int RIGHT_BORDER = 1;
    private static final int HORIZONTAL_PIXEL_SPACING = 1;
    private static final int VERTICAL_PIXEL_SPACING = 1;
    /**
     * Width is 1 + 5 * (2 + 1) = 16 and height is 1 + 7 * (3 + 1) = 29, so the right and bottom
     * borders are filled by the trailing spacing.
     */
    private static final int CANVAS_WIDTH = 16;
    private static final int CANVAS_HEIGHT = 29;

    private final Color backgroundColor_;

    private final Color pixelOnColor_;
    private final Color pixelOffColor_;

    private int[] currentLcdCharArray_;

    private int[] nowArray_;

    private int[] pixelMasks_;

    public LcdCell(Color argBackgroundColor,
                   Color argPixelOnColor,
                   Color argPixelOffColor)
    {

        backgroundColor_ = argBackgroundColor;

        pixelOnColor_ = argPixelOnColor;
        pixelOffColor_ = argPixelOffColor;

        // initialize
        calculateCharacterArrays();
        calculatePixelMasks();

        setSize(CANVAS_WIDTH, CANVAS_HEIGHT);
        Dimension size = new Dimension(CANVAS_WIDTH, CANVAS_HEIGHT);
        setMinimumSize(size);
        setPreferredSize(size);
    }

    public Color getCellBackgroundColor()
    {
        return backgroundColor_;
    }

    @Override
    public void paintComponent(Graphics g)
    {

        if (g == null)
        {
            return;
        }

        int onIndex = 0;
        int offIndex = 0;
        int totalWidth = PIXEL_WIDTH + HORIZONTAL_PIXEL_SPACING;
        int totalHeight = PIXEL_HEIGHT + VERTICAL_PIXEL_SPACING;
        // Two ints per dot for its x,y pair, so 35 dots need 70 entries in each array.
        int size = (CELL_HEIGHT * CELL_WIDTH * 2);
        int[] onArray = new int[size];
        int[] offArray = new int[size];

        // paint background
        g.setColor(backgroundColor_);
        g.fillRect(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);

        // Calculate all the arrays
        for (int y = 0; y < CELL_HEIGHT; y++)
        {
            // nowArray_ is rebuilt from scratch on every paint to mirror the bits just drawn.
            nowArray_[y] = 0;
        }
        for (int y = 0; y < CELL_HEIGHT; y++)
        {
            int startY = TOP_BORDER + (y * totalHeight);
            int scanline = currentLcdCharArray_[y];
            for (int x = 0; x < CELL_WIDTH; x++)
            {
                int mask = pixelMasks_[x];
                if ((scanline & mask) != 0)
                {
                    nowArray_[y] |= mask;
                    // Dot positions step by pixel size plus spacing, so column 2 starts at x = 1 +
                    // 2 * 3 = 7.
                    onArray[onIndex++] = LEFT_BORDER + (x * totalWidth);
                    onArray[onIndex++] = startY;
                }
                else
                {
                    nowArray_[y] &= ~mask;
                    offArray[offIndex++] = LEFT_BORDER + (x * totalWidth);
                    offArray[offIndex++] = startY;
                }
            }
        }

        // Now paint the pixels; the arrays hold x,y pairs
        //
        // Draw the 'off' pixels
        if (offIndex > 0)
        {
            g.setColor(pixelOffColor_);
            int index = 0;
            while (index < offIndex)
            {
                // The two increments run left to right, reading x first and then y.
                g.fillRect(offArray[index++], offArray[index++], PIXEL_WIDTH,
                    PIXEL_HEIGHT);
            }
        }

        // Draw the 'on' pixels
        if (onIndex > 0)
        {
            g.setColor(pixelOnColor_);
            int index = 0;
            while (index < onIndex)
            {
                g.fillRect(onArray[index++], onArray[index++], PIXEL_WIDTH,
                    PIXEL_HEIGHT);
            }
        }
    }

    public void setCurrentLcdChar(LcdChar argLcdChar)
    {
        if (argLcdChar != null)
        {
            int[] tempArray = argLcdChar.getAllScanLines();
            // The scan lines are copied, so later changes to the LcdChar do not reach this cell;
            // the source must hold no more than 7 entries.
            System.arraycopy(tempArray, 0, currentLcdCharArray_, 0,
                (tempArray).length);
        }
        else
        {
            // A null character clears the cell to all dots off.
            blankCell();
        }

        repaint();
    }

    private void blankCell()
    {
        for (int index = 0; index < CELL_HEIGHT; index++)
        {
            currentLcdCharArray_[index] = 0;
        }
    }

    private void calculateCharacterArrays()
    {
        // Define the arrays that identify the state of the current character

        // Contains the pixel value for each pixel in this char
        currentLcdCharArray_ = new int[CELL_HEIGHT];
        // A temp copy of the current pixel values
        nowArray_ = new int[CELL_HEIGHT];
        for (int index = 0; index < CELL_HEIGHT; index++)
        {
            currentLcdCharArray_[index] = 0;
            nowArray_[index] = 0;
        }
    }

    private void calculatePixelMasks()
    {
        // Define the masks to be used in each scanline to isolate
        // the given element.
        pixelMasks_ = new int[CELL_WIDTH];

        // Calculate the Masks we will use on each horizontal line to
        // determine if a pixel is 'on' or 'off'.
        int mask = 1; // Start at the least significant bit
        // The leftmost column uses the highest bit: column 0 gets 0x10 and column 4 gets 0x01.
        for (int index = CELL_WIDTH - 1; index >= 0; index--)
        {
            pixelMasks_[index] = mask;
            mask <<= 1;// Shift the 'on' bit to the next position to the left
        }
    }
}

package dtv.hardware.service.linedisplay;

public class LcdChar
{
    // Defines the number of scan lines in a character
    private static final int SCAN_LINE_COUNT = 7;

    // Define the array that identifies the pixels of the current character
    // Contains the pixel value for each scan line
    private final int[] scanLines_;

    public LcdChar(int[] argScanLines)
    {
        // The array is kept, not copied, so changes through setScanLine affect the caller's array
        // too.
        scanLines_ = argScanLines;
    }

    public final int[] getAllScanLines()
    {
        return scanLines_;
    }

    public final int getScanLine(int argScan)
    {
        // Indexes of 7 and above read as 0 and are ignored on write; negative indexes are not
        // checked.
        if (argScan < SCAN_LINE_COUNT)
        {
            return scanLines_[argScan];
        }
        return 0;
    }

    public final void setScanLine(int argScan, int argValue)
    {
        if (argScan < SCAN_LINE_COUNT)
        {
            scanLines_[argScan] = argValue;
        }
    }
}

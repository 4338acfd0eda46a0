package dtv.hardware.posprinting;

import dtv.pos.iframework.hardware.AlignmentType;

/**
 * Optional capability for stations that can print bitmaps and signatures.
 */
public interface IPicturePrintCapable {

    /**
     * Gets the capBitmap
     * 
     * @return <code>true</code> if this printer can print bitmaps.
     */
    public boolean getCapBitmap();
    
    /**
     * Prints the specified bitmap. The bitmap can be printed when the printing area is opened for data in the
     * following Control Sequence.
     * 
     * @param fileName the name of the file containing the bitmap to print.
     * @param width the width at which to print the bitmap, in dots if the Map Mode is PTR_MM_DOTS; otherwise, in
     * 		  twips (1/1440 of an inch).
     * @param alignment the alignment to use when the width is less than the width of the paper (see {@link dtv.pos.iframework.hardware.AlignmentType})
     * @param wait wait for print completion. if this parameter is zero (false), control is returned to the caller
     *            immediately.
     * 
     * @throws PosPrinterException
     */
    public void printBitmap(String fileName, int width, AlignmentType alignment, boolean wait) throws PosPrinterException;

    /**
     * Prints the specified signature on the receipt. Calls {@link #printBitmap(String, int, AlignmentType, boolean)}
     * in order to do the actual printing of the signature image.  Don't call this from the Swing EDT unless you 
     * have specified 'false' for the wait argument.
     * 
     * @param signature the signature
     * @param alignment the horizontal alignment to use when the signature image width is less than the paper width. 
     * @param wait if false, this method return control immediately to the caller.  Otherwise, the 
     * signature will be printed and then this routine returns control to the caller.
     * 
     * @throws PosPrinterException
     */
    public void printSignature(String signature, AlignmentType alignment, boolean wait) throws PosPrinterException;

}

package dtv.hardware.posprinting;

import dtv.hardware.types.PosPrintMarkFeedType;

/**
 * Optional capability for stations that can cut paper or feed to a mark; the journal station does
 * not implement it.
 */
public interface IPageBreakCapable {

    /**
     * The percentage states how far across the paper the cut goes.
     */
    public void cutPaper(int percentage);
    
    /**
     * Gets the capMarkFeedToCurrentTopOfForm
     * 
     * @return <code>true</code> if paper feed can be marked to current top of form.
     */
    public boolean getCapMarkFeedToCurrentTopOfForm();

    /**
     * Gets the capMarkFeedToCutter
     * 
     * @return <code>true</code> if paper feed can be marked to cutter position.
     */
    public boolean getCapMarkFeedToCutter();

    /**
     * Gets the capMarkFeedToNextTopOfForm
     * 
     * @return <code>true</code> if paper feed can be marked to next top of form.
     */
    public boolean getCapMarkFeedToNextTopOfForm();


    /**
     * Gets the capMarkFeedToTakeUp
     * 
     * @return <code>true</code> if paper feed can be marked to take-up position.
     */
    public boolean getCapMarkFeedToTakeUp();
    
    /**
     * Indicates whether the printer has a device for automatically cutting paper that has been printed.
     * 
     * @return 'true' if the printer has a paper cutter; 'false' if there is no paper cutter.
     */
    public boolean getCapPapercut();
    
    /**
     * Gets the linesToPaperCut setting value
     * 
     * @return the number of lines that need to be presented after a paper cut
     *         before the customer can tear off the paper, or 0 if this information is not known.
     */
    public int getLinesToPaperCut();

    /**
     * Advances paper feed until the mark has moved to a predetermined position.
     * 
     * @param feedType the type of feed, indicating a particular position to which the paper is advanced to make
     *        printing resume at that location.
     * @throws PosPrinterException if the printer is not present, if the typeIndex parameter is invalid, or if an error
     *         occurred while controlling the device
     */
    public void markFeed(PosPrintMarkFeedType feedType) throws PosPrinterException;
    
}

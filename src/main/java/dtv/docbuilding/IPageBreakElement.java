package dtv.docbuilding;

/**
 * Ends a page: the paper is cut.
 */
public interface IPageBreakElement extends IDocElement {

    /**
     * @return how far to cut, 100 for a full cut
     */
    int getPercentage();
}

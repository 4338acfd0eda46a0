/*
 * Signals that printing stopped at a page break, for example when paper must be reloaded, and
 * records the device, copy and element where printing should resume.
 */
package dtv.hardware.posprinting;

import dtv.hardware.IDtvDevice;

public class PageBreakException extends Exception {
    private static final long serialVersionUID = 1L;

    private final IDtvDevice source_;
    private final int copyIndex_;
    private final int elementIndex_;

    /**
     * A fresh break has no location yet, so both indexes are 0 until forLocation is called.
     */
    public PageBreakException(IDtvDevice argSource) {
        super();
        source_ = argSource;
        copyIndex_ = 0;
        elementIndex_ = 0;
    }

    private PageBreakException(IDtvDevice argSource, String argMessage, PageBreakException argCause,
            int argCopyIndex, int argElementIndex) {
        super(argMessage, argCause);
        source_ = argSource;
        copyIndex_ = argCopyIndex;
        elementIndex_ = argElementIndex;
    }

    /**
     * Wraps this exception as the cause and keeps its device and message. For example,
     * forLocation(1, 7) on a device-level break gives a new exception with copy 1 and element 7,
     * which print methods can then rethrow.
     */
    public PageBreakException forLocation(int argCopyIndex, int argElementIndex) {
        return new PageBreakException(source_, this.getMessage(), this, argCopyIndex, argElementIndex);
    }

    /**
     * @return the copyIndex_.
     */
    public int getCopyIndex() {
        return copyIndex_;
    }

    /**
     * @return the elementIndex_.
     */
    public int getElementIndex() {
        return elementIndex_;
    }
   
    /**
     * @return the source_.
     */
    public IDtvDevice getSource() {
        return source_;
    }


}

package dtv.hardware.custdisplay;

import jpos.JposException;
import jpos.events.DirectIOListener;
import jpos.events.StatusUpdateListener;

/**
 * Runnable whose run method services queued text writes; the other calls go straight to the
 * wrapped LineDisplay on the caller's thread and may block.
 */
public interface ICustDisplayWriter extends Runnable {

    /**
     * @param newListener
     * @see jpos.LineDisplay#addDirectIOListener(jpos.events.DirectIOListener)
     */
    void addDirectIOListener(DirectIOListener newListener);

    /**
     * @param newListener
     * @see jpos.LineDisplay#addStatusUpdateListener(jpos.events.StatusUpdateListener)
     */
    void addStatusUpdateListener(StatusUpdateListener newListener);

    /**
     * @param timeout
     * @throws JposException
     * @see jpos.LineDisplay#claim(int)
     */
    void claim(int timeout) throws JposException;

    /**
     * @throws JposException
     * @see jpos.LineDisplay#clearText()
     */
    void clearText() throws JposException;

    /**
     * @throws JposException
     * @see jpos.LineDisplay#close()
     */
    void close() throws JposException;

    /**
     * Preferred method to perform remote text display work from the service thread. When operating in debug mode,
     * blocking operations are not desirable. Display operations are performed asynchronously, in order.
     * @param row
     * @param column
     * @param data
     */
    void displayTextAt(int row, int column, String data);

    /**
     * @return the number of device columns
     * @throws JposException
     * @see jpos.LineDisplay#getDeviceColumns()
     */
    int getDeviceColumns() throws JposException;

    /**
     * @return the number of device rows
     * @throws JposException
     * @see jpos.LineDisplay#getDeviceRows()
     */
    int getDeviceRows() throws JposException;

    /**
     * @param argKey
     * @throws JposException
     * @see jpos.LineDisplay#open(java.lang.String)
     */
    void open(String argKey) throws JposException;

    /**
     * @throws JposException
     * @see jpos.LineDisplay#release()
     */
    void release() throws JposException;

    /**
     * @param newListener
     * @see jpos.LineDisplay#removeDirectIOListener(jpos.events.DirectIOListener)
     */
    void removeDirectIOListener(DirectIOListener newListener);

    /**
     * @param newListener
     * @see jpos.LineDisplay#removeStatusUpdateListener(jpos.events.StatusUpdateListener)
     */
    void removeStatusUpdateListener(StatusUpdateListener newListener);

    /**
     * Request that this writer thread stop servicing commands.
     */
    void requestStop();

    /**
     * @param newValue
     * @throws JposException
     * @see jpos.LineDisplay#setDeviceEnabled(boolean)
     */
    void setDeviceEnabled(boolean newValue) throws JposException;

    /**
     * @param newValue
     * @see jpos.LineDisplay#setScreenMode(int)
     */
    void setScreenMode(ScreenMode newValue);

}

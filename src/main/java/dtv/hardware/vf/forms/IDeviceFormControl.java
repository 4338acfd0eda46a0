package dtv.hardware.vf.forms;

import dtv.hardware.vf.statelevel.IVfStateLevelCallback;

import jpos.JposException;

//// interface
public interface IDeviceFormControl {

    /**
     * LedControl always returns 0.
     */
    int getControlId();

    /**
     * Restores the control to its initial state before the form is shown.
     */
    void init();

    boolean isVisible();

    void setCallback(IVfStateLevelCallback argCallback);

    /**
     * Answer <code>true</code> if the visibility was changed as a result of
     * this method invocation, <code>false</code> otherwise.
     * @param argVisible
     */
    boolean setVisible(boolean argVisible)
    throws JposException;

}

package dtv.hardware.vf.forms;

import dtv.hardware.vf.statelevel.IVfStateLevelCallback;

import jpos.JposException;

/**
 * This is the implementation of  {@link AbstractControl} for a text area control.
 */
public class TextControl
    extends AbstractControl {

    // The form that owns this control.
    private final IDeviceForm parent_;

    /**
     * Constructor.
     * 
     * @param argParent The parent for this control.
     * @param argControlId The control id associated with this TextControl
     * @param argInitiallyVisible This controls what the initial visibility is
     */
    public TextControl(IDeviceForm argParent, int argControlId, boolean argInitiallyVisible) {
        // The parent is also kept here because every command sent for this control is addressed
        // through its owning form.
        super(argParent, argControlId, argInitiallyVisible);
        parent_ = argParent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setCaptionImpl(String argCaption) throws JposException {
        // Two commands are needed: the first makes the control a text area, the second sets its
        // text, and each waits for validation within the callback timeout.
        IVfStateLevelCallback callback = getCallback();

        // Set as a text area.
        callback.sendCommandAndValidate(parent_,
                new String[] {"XCTT", "" + getControlId()},
                callback.getTimeout());

        // Set as caption for this.
        callback.sendCommandAndValidate(parent_,
                new String[] {"XATT", "" + getControlId(), argCaption},
                callback.getTimeout());
    }
}

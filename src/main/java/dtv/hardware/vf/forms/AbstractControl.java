/*
 * Base for controls placed on a terminal form. Each control registers itself with its parent form
 * when it is built. The form later passes in the callback that carries device commands. Caption
 * and visibility changes become "XSPV" set-property commands sent through that callback. The
 * control caches its last caption and its visibility so that it can skip sending a value that is
 * unchanged. init() restores those caches to their initial values each time the form is shown.
 */
package dtv.hardware.vf.forms;

import dtv.hardware.vf.statelevel.IVfStateLevelCallback;
import dtv.i18n.IFormattable;
import dtv.util.StringUtils;

import java.io.UnsupportedEncodingException;

import jpos.JposException;

import org.apache.log4j.Logger;

/**
 * This class is an abstraction of a VF device UI element.
 */

//// class body
public abstract class AbstractControl
implements IDeviceFormControl {

    ////////////////////////////////////////////////////////////////////////////
    private static final Logger _logger = Logger.getLogger(AbstractControl.class);


    ////////////////////////////////////////////////////////////////////////////
    private final IDeviceForm parent_;

    /**
     * Sent as the second field of every XSPV command to address this control on the form.
     */
    private final int controlId_;

    private final boolean initiallyVisible_;

    private final String initialCaption_;

    private boolean isVisible_;

    /**
     * Holds the last caption in device encoding, used to skip repeated sends; null means the next
     * caption is always sent.
     */
    private String previousCaption_ = null;

    /**
     * When it is 0 or more, captions are cut to this many characters before they are sent.
     */
    private int maxCaptionLength_ = -1;

    /**
     * Set by the parent form's setCallback; it is null until then, so property setters must not
     * run before the form gets its callback.
     */
    private IVfStateLevelCallback callback_;


    ////////////////////////////////////////////////////////////////////////////
    protected AbstractControl(IDeviceForm argParent, int argControlId,
            boolean argInitiallyVisible) {
        // Passing no initial caption means init() clears the cached caption and the first
        // setCaption always sends.
        this(argParent, argControlId, argInitiallyVisible, (String)null);
    }

    /**
     * The parent must be an AbstractDeviceForm; the constructor casts to it so that the control
     * joins the form's list and later receives the callback and init() calls.
     */
    protected AbstractControl(IDeviceForm argParent, int argControlId,
            boolean argInitiallyVisible, String argInitialCaption) {
        parent_ = argParent;
        controlId_ = argControlId;
        isVisible_ = argInitiallyVisible;
        initiallyVisible_ = argInitiallyVisible;
        initialCaption_ = argInitialCaption;

        ((AbstractDeviceForm)parent_).addControl(this);
    }


    ////////////////////////////////////////////////////////////////////////////
    @Override
    public final int getControlId() {
        return controlId_;
    }

    @Override
    public void init() {
        isVisible_ = initiallyVisible_;
        // Treats the initial caption as already on the device, so setting that same caption after
        // a show sends nothing.
        previousCaption_ = initialCaption_;
    }

    @Override
    public final boolean isVisible() {
        return isVisible_;
    }

    /**
     * Return the maximum caption length, or <code>-1</code> if caption values have
     * no maximum length.
     */
    public final int maxCaptionLength() {
        return maxCaptionLength_;
    }

    /**
     * Set the maximum caption length (use <code>-1</code> to represent "no maximum length".)
     * @param argValue
     */
    public final void maxCaptionLength(int argValue) {
        maxCaptionLength_ = argValue;
    }

    @Override
    public void setCallback(IVfStateLevelCallback argCallback) {
        callback_ = argCallback;
    }

    public boolean setCaption(IFormattable argCaption)
    throws JposException {
        IFormattable caption = (argCaption == null ? IFormattable.EMPTY : argCaption);
        // The callback's output context selects how the formattable is rendered; the callback must
        // already be set.
        return setCaption(caption.toString(getCallback().getOutputContextType()));
    }

    public boolean setCaption(String argCaption)
    throws JposException {
        // For example, with a maximum of 5, "Welcome" becomes "Welco"; with -1 the text is sent
        // whole.
        String caption = (maxCaptionLength_ >= 0 ? StringUtils.left(argCaption, maxCaptionLength_)
                                                : argCaption);
        if (StringUtils.isEmpty(caption)) {
            // An empty or null caption is replaced by one space, so clearing a control still sends
            // a real value.
            caption = " ";
        }
        caption = toDeviceString(caption);
        // The comparison is made after truncation and encoding, so it matches exactly what would
        // reach the device; a match returns false and sends nothing.
        if (previousCaption_ != null && previousCaption_.equals(caption)) {
            return false;
        }
        previousCaption_ = caption;
        setCaptionImpl(caption);
        return true;
    }

    /**
     * If <code>argCaption</code> is <code>null</code> or empty, the caption is blanked
     * and the control is hidden; otherwise the caption is set as described for the
     * {@link #setCaption(String)} method and the control is shown.
     * Returns <code>true</code> if the caption or the visibility changed.
     * @param argCaption
     */
    public boolean setCaptionAndVisibility(IFormattable argCaption)
    throws JposException {
        IFormattable caption = (argCaption == null ? IFormattable.EMPTY : argCaption);
        return setCaptionAndVisibility(caption.toString(getCallback().getOutputContextType()));
    }

    @Override
    public boolean setVisible(boolean argVisible)
    throws JposException {
        boolean changed = false;
        // The VISIBLE property is sent only when the requested state differs from the cached one;
        // the cache is updated in either case.
        if (isVisible_ != argVisible) {
            setProperty("VISIBLE", argVisible);
            changed = true;
        }
        isVisible_ = argVisible;
        return changed;
    }


    ////////////////////////////////////////////////////////////////////////////
    protected IVfStateLevelCallback getCallback() {
        return callback_;
    }

    protected IDeviceForm getParent() {
        return parent_;
    }

    protected boolean setCaptionAndVisibility(String argCaption)
    throws JposException {
        boolean changed = false;
        // Uses |= rather than || so that both the caption call and the visibility call always run,
        // even after one reports a change.
        if (StringUtils.isEmpty(argCaption)) {
            changed |= setCaption(" ");
            changed |= setVisible(false);
        } else {
            changed |= setCaption(argCaption);
            changed |= setVisible(true);
        }
        return changed;
    }

    /**
     * Sends the caption to the device; called by {@link #setCaption(String)}.
     * @param argCaption
     */
    protected void setCaptionImpl(String argCaption)
    throws JposException {
        setProperty("CAPTION", argCaption);
    }

    protected void setProperty(String argPropName, boolean argValue)
    throws JposException {
        // Booleans travel as "1" or "0" under the BOOL type tag; shorts go as decimal text under
        // SHORT.
        setProperty(argPropName, "BOOL", (argValue ? "1" : "0"));
    }

    protected void setProperty(String argPropName, short argValue)
    throws JposException {
        setProperty(argPropName, "SHORT", ""+argValue);
    }

    protected void setProperty(String argPropName, String argValue)
    throws JposException {
        setProperty(argPropName, "STRING", argValue);
    }

    protected void setProperty(String argPropName, String argPropType, String argValue)
    throws JposException {
        IVfStateLevelCallback callback = getCallback();
        // The command fields are XSPV, the control id, the property name, the type tag and the
        // value, sent with the callback's standard timeout.
        callback.sendCommandAndValidate(parent_,
                new String[] { "XSPV", "" + getControlId(),
                        argPropName, argPropType, argValue },
                callback.getTimeout());
    }

    /**
     * Encodes the text as UTF-8 and reads those bytes back as ISO-8859-1, giving one char per
     * UTF-8 byte; "é" becomes the two chars "Ã©". If the encoding is unsupported, the text is
     * returned unchanged.
     */
    protected String toDeviceString(String s) {
        String results = s;
        try {
            byte[] bytes = s.getBytes("UTF-8");
            results = new String(bytes, "ISO8859_1");
        } catch (UnsupportedEncodingException ex) {
            _logger.debug("CAUGHT EXCEPTION", ex);
        }
        return results;
    }

}

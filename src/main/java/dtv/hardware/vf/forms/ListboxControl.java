/*
 * List box control that adds and removes single items on the terminal list by item index. Each
 * change comes in as an item state change and is sent as a validated XALI or XRLI command that
 * names this control. Whether the terminal caches lines is decided once for all list boxes from a
 * JVM system property.
 */
package dtv.hardware.vf.forms;

import dtv.hardware.sigcap.state.IItemStateChange;
import dtv.hardware.vf.statelevel.IVfStateLevelCallback;

import jpos.JposException;

//// class body
public class ListboxControl
extends AbstractControl {

    ////////////////////////////////////////////////////////////////////////////
    private static boolean useDeviceLineCaching_ = Boolean.getBoolean("dtv.hardware.vf.forms.ListboxControl.useDeviceLineCaching");

    public static boolean useDeviceLineCaching() {
        return useDeviceLineCaching_;
    }


    ////////////////////////////////////////////////////////////////////////////
    public ListboxControl(IDeviceForm argParent, int argControlId,
            boolean argInitiallyVisible, int argOnSelectHotspotId,
            int argOnUpArrowHotspotId, int argOnDownArrowHotspotId) {
        // The three hotspot ids are accepted but not stored.
        super(argParent, argControlId, argInitiallyVisible);
    }


    ////////////////////////////////////////////////////////////////////////////
    public void handleAddItem(IItemStateChange argChange)
    throws JposException {
        IVfStateLevelCallback callback = getCallback();
        // Fields are control id, item index, the item text in device encoding and the caching flag
        // "1" or "0"; for example, item 2 with caching off sends index "2" and flag "0".
        callback.sendCommandAndValidate(getParent(),
                // Add a List Item
                new String[] {
                        "XALI", String.valueOf(getControlId()),
                        String.valueOf(argChange.getItemIndex()),
                        toDeviceString(argChange.getNewText()),
                        useDeviceLineCaching() ? "1" : "0" },
                callback.getTimeout());
    }

    public void handleRemoveItem(IItemStateChange argChange)
    throws JposException {
        IVfStateLevelCallback callback = getCallback();
        // Removal needs only the control id and the item index; the text is not sent.
        callback.sendCommandAndValidate(getParent(),
                // Remove Single List Item
                new String[] {
                        "XRLI", String.valueOf(getControlId()),
                        String.valueOf(argChange.getItemIndex()) },
                callback.getTimeout());
    }

}

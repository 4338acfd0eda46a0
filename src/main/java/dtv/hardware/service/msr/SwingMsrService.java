/*
 * Simulates an MSR with a Swing panel instead of hardware. doOpen reads the config entry for card
 * strings and a title, which the panel reads back through getCards and getUiTitle. doClaim builds
 * the panel with this service as its callback and adds it to the shared service frame, and
 * doRelease removes it again. Each swipe from the panel arrives in swipeOccurred, which either
 * fires an error or stores the pipe-separated tracks and completes the read.
 */
package dtv.hardware.service.msr;

import dtv.hardware.service.DtvJposEntry;
import dtv.hardware.service.JposServiceFrame;

import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;

import jpos.config.JposEntry;
import jpos.services.EventCallbacks;

/**
 * This implementation of a MSR provides a simulated MSR service implementation, meant for use during development
 * with no actual hardware.
 *
 * @see dtv.hardware.service.msr.AbstractMsrService
 */
public class SwingMsrService extends AbstractMsrService
implements ISwingMsrCallback {

    private MsrViewPanel panel_;

    private final JposServiceFrame frame_ = JposServiceFrame.getInstance();
    private String uiTitle_ = null;
    /**
     * Stays an empty list until doOpen swaps in a sorted set.
     */
    private Collection<String> cardList_ = Collections.emptyList();

	  /**
     * Constructs a SwingMsrService.
     *
     * @param argEntry a DtvJposEntry object
     */
    public SwingMsrService(DtvJposEntry argEntry) {
        super(argEntry);
    }

    /** {@inheritDoc} */
    public Collection<String> getCards() {
        return cardList_;
    }

    /** {@inheritDoc} */
    public String getUiTitle() {
        return uiTitle_;
    }

    /** {@inheritDoc} */
    public void swipeOccurred(String argSwipeData) {
        clearInput();
        // The match ignores case, so text such as "read error" anywhere in the swipe fires an
        // error and stores no tracks.
        if (argSwipeData.toUpperCase().indexOf("ERROR") > -1) {
            fireError();
        } else {
            // Element 0 is never stored, so "x|B123|456" sets track 1 to "B123" and track 2 to
            // "456". split drops trailing empty strings, so "x|B123|" sets only track 1.
            String[] tracks = argSwipeData.split("\\|");
            for (int i=1; i<tracks.length; i++) {
                setTrackString(i, tracks[i].toCharArray());
            }
            readComplete();
        }
    }

    /** {@inheritDoc} */
    protected void doClaim(int argTime) {
        this.panel_ = new MsrViewPanel(SwingMsrService.this);
        frame_.addComponent(this.panel_);
    }

    /** {@inheritDoc} */
    protected void doDeviceEnabled(boolean argValue) {
        // panel_ exists only between doClaim and doRelease, so this needs a claimed device.
        this.panel_.setEnabled(argValue);
    }

    /** {@inheritDoc} */
    protected String getActualHardwareDescription() {
        return "ORXPOS Virtual MSR Service";
    }

    /** {@inheritDoc} */
    protected String getActualHardwareName() {
        return "ORXPOS Virtual MSR";
    }

    /** {@inheritDoc} */
    protected String getActualServiceDescription() {
        return "ORXPOS Virtual MSR Service";
    }

    /** {@inheritDoc} */
    protected void doOpen(String argLogicalDeviceName, EventCallbacks argEventCallbacks) {
        // The TreeSet keeps the cards sorted and stores each distinct value once.
        cardList_ = new TreeSet<String>();
        for (JposEntry.Prop item : getJposEntry()) {
            String name = item.getName();
            if ((name == null) || !item.isOfType(String.class)) {
                continue;
            }
            // Any string property whose name begins with "card", such as "card1", adds its value
            // unless that value is empty.
            if (name.startsWith("card")) {
                String value = item.getValueAsString();
                if ((value != null) && (value.length() > 0)) {
                    cardList_.add(value);
                }
            } else if ("title".equals(name)) {
                uiTitle_ = item.getValueAsString();
            }
        }
    }

    /** {@inheritDoc} */
    protected void doRelease() {
        this.frame_.removeComponent(this.panel_);
        this.panel_ = null;
    }
}

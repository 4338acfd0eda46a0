package dtv.pos.ui.event;

import java.util.EventObject;

/**
 * The UI became responsive to the operator again, or stopped being so.
 */
public class UIResponsivenessChangeEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final boolean responsive_;

    /**
     * The source must not be null: EventObject rejects it with an IllegalArgumentException.
     */
    public UIResponsivenessChangeEvent(Object argSource, boolean argResponsive) {
        super(argSource);
        responsive_ = argResponsive;
    }

    public boolean isResponsive() {
        return responsive_;
    }
}

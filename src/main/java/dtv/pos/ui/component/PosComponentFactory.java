package dtv.pos.ui.component;

/**
 * Makes the components of the POS UI.
 */
public class PosComponentFactory {
    /**
     * One shared instance, created when the class loads; the factory holds no other state.
     */
    private static final PosComponentFactory INSTANCE = new PosComponentFactory();

    public static PosComponentFactory getInstance() {
        return INSTANCE;
    }

    /** @return a label whose text wraps */
    public PosLabel createWrappingLabel() {
        return new PosWrappingLabel();
    }

    /** @return a label with smoothed text */
    public PosLabel createPrettyLabel() {
        // Starts without an image; one can be set later with setIcon.
        return new PosPrettyLabel(null);
    }
}

package dtv.pos.iframework.assistance;

/**
 * Tells whether the POS runs in training mode.
 */
public interface ITrainingModeHelper {

    boolean isTrainingMode();
}

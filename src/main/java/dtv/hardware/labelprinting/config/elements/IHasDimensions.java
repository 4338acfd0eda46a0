package dtv.hardware.labelprinting.config.elements;

/**
 * Denotes an object that can be set or retrieved as having dimensions.
 */
public interface IHasDimensions {

    /**
     * @return the height
     */
    public Integer getHeight();

    /**
     * @return the width
     */
    public Integer getWidth();
}

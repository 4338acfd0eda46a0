package dtv.hardware.labelprinting.config.elements;

/**
 * Denotes an object that can be set or retrieved as having coordinates based on
 * a grid of pixels.
 */
public interface IHasCoordinates {

    /**
     * @return the x coordinate
     */
    public Integer getX();

    /**
     * @return the y coordinate
     */
    public Integer getY();
}

package dtv.hardware.posprinting;

/**
 * There are cases when IPosPrintStation implementations
 * cannot find their corresponding device station
 * without external direction. This component provides
 * that locator capability.
 */
public interface IPrintStationFactory {
    /**
     * The description names the station to locate.
     */
    public IPosPrintStation getPrintStation(String desc);
}

package dtv.hardware.jposservice.protocol;

/**
 * Constant sets to ease construction of messages to JPOS.
 * <p>
 * Defines commands for cash drawers.
 */
public interface ICashDrawer {

    // METHODS
    String COMMAND_GETCAPSTATUS = "GetCapStatus";
    String COMMAND_GETDRAWEROPENED = "GetDrawerOpened";
    String COMMAND_OPENDRAWER = "OpenDrawer";
    String COMMAND_WAITFORDRAWERCLOSE = "WaitForDrawerClose";
    /**
     * A prefix test for GetCapStatus would also accept this value, so compare whole strings.
     */
    String COMMAND_GETCAPSTATUSMULTIDRAWERDETECT = "GetCapStatusMultiDrawerDetect";

}

package dtv.hardware.jposservice.protocol;

/**
 * Constant sets to ease construction of messages to JPOS.
 * <p>
 * Defines subjects, commands, and message keys for subject "CONTROL".
 */
public interface IControl {

    // Subject
    String SUBJECT = "CONTROL";

    // Message keys
    String KEY_DEVICES = "Devices";
    /**
     * Device and Devices differ only by the trailing "s".
     */
    String KEY_DEVICE = "Device";

    // Commands
    String COMMAND_LIST_AVAILABLE = "ListAvailable";
    String COMMAND_LIST_OPEN = "ListOpen";
    String COMMAND_LIST_REGISTRY = "ListRegistry";

    /**
     * The Start value is a prefix of StartJPOS, so a prefix test on Start would match both.
     */
    String COMMAND_START = "Start";
    String COMMAND_START_JPOS = "StartJPOS";
    String COMMAND_STOP = "Stop";

    String COMMAND_CLOSE = "Close";
    String COMMAND_DISABLE_DEVICE = "DisableDevice";
    String COMMAND_ENABLE_DEVICE = "EnableDevice";
    /**
     * Override values drop the "Config" of the constant name: DeleteOverride and SaveOverride.
     */
    String COMMAND_DELETE_CONFIG_OVERRIDE = "DeleteOverride";
    String COMMAND_SAVE_CONFIG_OVERRIDE = "SaveOverride";
    String COMMAND_REINIT_ENABLED_STATES = "ReinitEnabledStates";

    // Messages
    public static final String MSG_HSCLIENT_STARTUP = "HSClientStartup";
}

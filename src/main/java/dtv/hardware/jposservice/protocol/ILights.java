package dtv.hardware.jposservice.protocol;

// ILights implements the RPC specification that matches the JavaPOS standard definition.
// See the JavaPOS specification class definition.
public interface ILights {

    // Capabilities in the POS for Lights device
    public static final String COMMAND_GETCAPALARM = "GetCapAlarm";
    /**
     * "GetCapBlink" is also the value of ILineDisplay.COMMAND_GETCAPBLINK. A receiver that sees
     * only the command text cannot tell a Lights request from a LineDisplay one without other
     * context.
     */
    public static final String COMMAND_GETCAPBLINK = "GetCapBlink";
    public static final String COMMAND_GETCAPCOLOR = "GetCapColor";
    // Public properties for Lights device
    public static final String COMMAND_GETMAXLIGHTS = "GetMaxLights";
    // Methods of Lights device
    public static final String COMMAND_SWITCHOFF = "SwitchOff";
    /**
     * SwitchOn and SwitchOff are the only action commands for Lights. Everything else here is a
     * capability or a property read.
     */
    public static final String COMMAND_SWITCHON = "SwitchOn";
}

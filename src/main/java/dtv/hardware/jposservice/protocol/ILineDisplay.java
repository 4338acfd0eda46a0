/*
 * Defines the command names, as String constants, for a JavaPOS line display: its capabilities,
 * properties and methods, the extended members, and the members of its window interface. Values
 * follow the JavaPOS member names: Get for capability and property reads, Set for property writes,
 * and no prefix for methods. There are no methods and no state. The fields are compile-time
 * constants, so classes that use them hold copies of the values and must be recompiled when a
 * value changes.
 */
package dtv.hardware.jposservice.protocol;

// ILineDisplay implements the RPC specification that matches the JavaPOS standard definition.
// See the JavaPOS specification class definition.
public interface ILineDisplay {

    // Capabilities of LineDisplay device
    public static final String COMMAND_GETCAPBLINK = "GetCapBlink";
    /**
     * COMMAND_GETCAPBLINK, just above, has the same value as ILights.COMMAND_GETCAPBLINK, so the
     * text GetCapBlink alone does not say which device a request is for.
     */
    public static final String COMMAND_GETCAPBRIGHTNESS = "GetCapBrightness";
    public static final String COMMAND_GETCAPCHARACTERSET = "GetCapCharacterSet";
    public static final String COMMAND_GETCAPDESCRIPTORS = "GetCapDescriptors";
    public static final String COMMAND_GETCAPHMARQUEE = "GetCapHMarquee";
    /**
     * ICharWait in this capability name is the short form of the InterCharacterWait property,
     * whose Get and Set commands spell it out in full.
     */
    public static final String COMMAND_GETCAPICHARWAIT = "GetCapICharWait";
    public static final String COMMAND_GETCAPVMARQUEE = "GetCapVMarquee";
    // Public properties of LineDisplay device
    public static final String COMMAND_GETCHARACTERSET = "GetCharacterSet";
    public static final String COMMAND_SETCHARACTERSET = "SetCharacterSet";
    /**
     * A property with a Set command can be written. CharacterSetList, Columns, Rows,
     * DeviceColumns, DeviceDescriptors, DeviceRows and DeviceWindows have only a Get command here,
     * so they can only be read.
     */
    public static final String COMMAND_GETCHARACTERSETLIST = "GetCharacterSetList";
    public static final String COMMAND_GETCOLUMNS = "GetColumns";
    public static final String COMMAND_GETCURRENTWINDOW = "GetCurrentWindow";
    public static final String COMMAND_SETCURRENTWINDOW = "SetCurrentWindow";
    public static final String COMMAND_GETCURSORCOLUMN = "GetCursorColumn";
    public static final String COMMAND_SETCURSORCOLUMN = "SetCursorColumn";
    public static final String COMMAND_GETCURSORROW = "GetCursorRow";
    public static final String COMMAND_SETCURSORROW = "SetCursorRow";
    public static final String COMMAND_GETCURSORUPDATE = "GetCursorUpdate";
    public static final String COMMAND_SETCURSORUPDATE = "SetCursorUpdate";
    public static final String COMMAND_GETDEVICEBRIGHTNESS = "GetDeviceBrightness";
    public static final String COMMAND_SETDEVICEBRIGHTNESS = "SetDeviceBrightness";
    public static final String COMMAND_GETDEVICECOLUMNS = "GetDeviceColumns";
    public static final String COMMAND_GETDEVICEDESCRIPTORS = "GetDeviceDescriptors";
    public static final String COMMAND_GETDEVICEROWS = "GetDeviceRows";
    public static final String COMMAND_GETDEVICEWINDOWS = "GetDeviceWindows";
    public static final String COMMAND_GETINTERCHARACTERWAIT = "GetInterCharacterWait";
    public static final String COMMAND_SETINTERCHARACTERWAIT = "SetInterCharacterWait";
    /**
     * Each of the four marquee properties (format, repeat wait, type and unit wait) has a Get and
     * a Set pair.
     */
    public static final String COMMAND_GETMARQUEEFORMAT = "GetMarqueeFormat";
    public static final String COMMAND_SETMARQUEEFORMAT = "SetMarqueeFormat";
    public static final String COMMAND_GETMARQUEEREPEATWAIT = "GetMarqueeRepeatWait";
    public static final String COMMAND_SETMARQUEEREPEATWAIT = "SetMarqueeRepeatWait";
    public static final String COMMAND_GETMARQUEETYPE = "GetMarqueeType";
    public static final String COMMAND_SETMARQUEETYPE = "SetMarqueeType";
    public static final String COMMAND_GETMARQUEEUNITWAIT = "GetMarqueeUnitWait";
    public static final String COMMAND_SETMARQUEEUNITWAIT = "SetMarqueeUnitWait";
    public static final String COMMAND_GETROWS = "GetRows";
    // Methods of LineDisplay device
    public static final String COMMAND_CLEARDESCRIPTORS = "ClearDescriptors";
    /**
     * The method commands below have no prefix except SetDescriptor, which is a method despite its
     * Set prefix and has no matching Get command. ClearDescriptors acts on all descriptors at
     * once.
     */
    public static final String COMMAND_CLEARTEXT = "ClearText";
    public static final String COMMAND_CREATEWINDOW = "CreateWindow";
    public static final String COMMAND_DESTROYWINDOW = "DestroyWindow";
    public static final String COMMAND_DISPLAYTEXT = "DisplayText";
    public static final String COMMAND_DISPLAYTEXTAT = "DisplayTextAt";
    public static final String COMMAND_REFRESHWINDOW = "RefreshWindow";
    public static final String COMMAND_SCROLLTEXT = "ScrollText";
    public static final String COMMAND_SETDESCRIPTOR = "SetDescriptor";
    // Capabilities of LineDisplay device EXTENDED
    public static final String COMMAND_GETCAPBLINKRATE = "GetCapBlinkRate";
    public static final String COMMAND_GETCAPCURSORTYPE = "GetCapCursorType";
    public static final String COMMAND_GETCAPCUSTOMGLYPH = "GetCapCustomGlyph";
    public static final String COMMAND_GETCAPREADBACK = "GetCapReadBack";
    public static final String COMMAND_GETCAPREVERSE = "GetCapReverse";

    // Public properties and methods of LineDisplay device EXTENDED
    public static final String COMMAND_GETBLINKRATE = "GetBlinkRate";
    public static final String COMMAND_SETBLINKRATE = "SetBlinkRate";
    public static final String COMMAND_GETCURSORTYPE = "GetCursorType";
    public static final String COMMAND_SETCURSORTYPE = "SetCursorType";
    /**
     * GetCustomGlyphList, GetGlyphHeight and GetGlyphWidth have no Set form. DefineGlyph is a
     * method, and ReadCharacterAtCursor is a method that reads back from the display.
     */
    public static final String COMMAND_GETCUSTOMGLYPHLIST = "GetCustomGlyphList";
    public static final String COMMAND_GETGLYPHHEIGHT = "GetGlyphHeight";
    public static final String COMMAND_GETGLYPHWIDTH = "GetGlyphWidth";
    public static final String COMMAND_DEFINEGLYPH = "DefineGlyph";
    public static final String COMMAND_READCHARACTERATCURSOR = "ReadCharacterAtCursor";
    // Capabilities of LineDisplayWindow device
    public static final String COMMAND_GETCAPBITMAP = "GetCapBitmap";
    public static final String COMMAND_GETCAPMAPCHARACTERSET = "GetCapMapCharacterSet";
    public static final String COMMAND_GETCAPSCREENMODE = "GetCapScreenMode";
    // Public properties of LineDisplayWindow device
    public static final String COMMAND_GETMAPCHARACTERSET = "GetMapCharacterSet";
    public static final String COMMAND_SETMAPCHARACTERSET = "SetMapCharacterSet";
    /**
     * MaximumX, MaximumY and ScreenModeList can only be read here, while MapCharacterSet and
     * ScreenMode have Get and Set pairs.
     */
    public static final String COMMAND_GETMAXIMUMX = "GetMaximumX";
    public static final String COMMAND_GETMAXIMUMY = "GetMaximumY";
    public static final String COMMAND_GETSCREENMODE = "GetScreenMode";
    public static final String COMMAND_SETSCREENMODE = "SetScreenMode";
    public static final String COMMAND_GETSCREENMODELIST = "GetScreenModeList";
    // Methods of LineDisplayWindow device
    public static final String COMMAND_DISPLAYBITMAP = "DisplayBitmap";
    /**
     * SetBitmap is a method despite its Set prefix, and there is no GetBitmap command.
     * DisplayBitmap is the other bitmap method.
     */
    public static final String COMMAND_SETBITMAP = "SetBitmap";
}

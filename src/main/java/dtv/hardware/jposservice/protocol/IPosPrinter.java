/*
 * Names one device's commands as String constants and has no behaviour of its own. The names fall
 * into three kinds: capability queries starting with GetCap, Get and Set forms of values, and
 * action names such as PrintNormal or CutPaper. Many of them come in three variants, prefixed Jrn,
 * Rec or Slp. The kinds are not kept in separate blocks: GetCap names appear again after the
 * action names, so gathering every name of one kind takes a search by prefix rather than reading
 * one run of fields.
 */
package dtv.hardware.jposservice.protocol;

/**
 * This interface defines a set of command name constants used by the
 * service.
 */
public interface IPosPrinter {

    /**
     * Capability queries start here and run through GetCapTransaction. No GetCap name in this
     * interface has a matching SetCap form.
     */
    public static final String COMMAND_GETCAPCHARACTERSET = "GetCapCharacterSet";
    /**
     * These three concurrency capabilities cover each pair of the prefixes Jrn, Rec and Slp once.
     * GetCapConcurrentPageMode further down is a separate name, not a fourth pair.
     */
    public static final String COMMAND_GETCAPCONCURRENTJRNREC = "GetCapConcurrentJrnRec";
    public static final String COMMAND_GETCAPCONCURRENTJRNSLP = "GetCapConcurrentJrnSlp";
    public static final String COMMAND_GETCAPCONCURRENTRECSLP = "GetCapConcurrentRecSlp";
    public static final String COMMAND_GETCAPCOVERSENSOR = "GetCapCoverSensor";
    /**
     * The Jrn capability run has ten names, against seventeen for Rec and sixteen for Slp.
     * BarCode, Bitmap and the rotation names exist only for Rec and Slp, so code that builds a
     * name from a prefix and a suffix cannot assume every combination has a constant.
     */
    public static final String COMMAND_GETCAPJRN2COLOR = "GetCapJrn2Color";
    public static final String COMMAND_GETCAPJRNBOLD = "GetCapJrnBold";
    public static final String COMMAND_GETCAPJRNDHIGH = "GetCapJrnDhigh";
    public static final String COMMAND_GETCAPJRNDWIDE = "GetCapJrnDwide";
    public static final String COMMAND_GETCAPJRNDWIDEDHIGH = "GetCapJrnDwideDhigh";
    public static final String COMMAND_GETCAPJRNEMPTYSENSOR = "GetCapJrnEmptySensor";
    public static final String COMMAND_GETCAPJRNITALIC = "GetCapJrnItalic";
    public static final String COMMAND_GETCAPJRNNEARENDSENSOR = "GetCapJrnNearEndSensor";
    public static final String COMMAND_GETCAPJRNPRESENT = "GetCapJrnPresent";
    public static final String COMMAND_GETCAPJRNUNDERLINE = "GetCapJrnUnderline";
    public static final String COMMAND_GETCAPREC2COLOR = "GetCapRec2Color";
    public static final String COMMAND_GETCAPRECBARCODE = "GetCapRecBarCode";
    public static final String COMMAND_GETCAPRECBITMAP = "GetCapRecBitmap";
    public static final String COMMAND_GETCAPRECBOLD = "GetCapRecBold";
    public static final String COMMAND_GETCAPRECDHIGH = "GetCapRecDhigh";
    public static final String COMMAND_GETCAPRECDWIDE = "GetCapRecDwide";
    public static final String COMMAND_GETCAPRECDWIDEDHIGH = "GetCapRecDwideDhigh";
    public static final String COMMAND_GETCAPRECEMPTYSENSOR = "GetCapRecEmptySensor";
    public static final String COMMAND_GETCAPRECITALIC = "GetCapRecItalic";
    public static final String COMMAND_GETCAPRECLEFT90 = "GetCapRecLeft90";
    public static final String COMMAND_GETCAPRECNEARENDSENSOR = "GetCapRecNearEndSensor";
    /**
     * Papercut and, a few lines below, Stamp appear only in the Rec run, and Fullslip appears only
     * in the Slp run; none of the three has a Jrn counterpart.
     */
    public static final String COMMAND_GETCAPRECPAPERCUT = "GetCapRecPapercut";
    public static final String COMMAND_GETCAPRECPRESENT = "GetCapRecPresent";
    public static final String COMMAND_GETCAPRECRIGHT90 = "GetCapRecRight90";
    public static final String COMMAND_GETCAPRECROTATE180 = "GetCapRecRotate180";
    public static final String COMMAND_GETCAPRECSTAMP = "GetCapRecStamp";
    public static final String COMMAND_GETCAPRECUNDERLINE = "GetCapRecUnderline";
    public static final String COMMAND_GETCAPSLP2COLOR = "GetCapSlp2Color";
    public static final String COMMAND_GETCAPSLPBARCODE = "GetCapSlpBarCode";
    public static final String COMMAND_GETCAPSLPBITMAP = "GetCapSlpBitmap";
    public static final String COMMAND_GETCAPSLPBOLD = "GetCapSlpBold";
    public static final String COMMAND_GETCAPSLPDHIGH = "GetCapSlpDhigh";
    public static final String COMMAND_GETCAPSLPDWIDE = "GetCapSlpDwide";
    public static final String COMMAND_GETCAPSLPDWIDEDHIGH = "GetCapSlpDwideDhigh";
    public static final String COMMAND_GETCAPSLPEMPTYSENSOR = "GetCapSlpEmptySensor";
    public static final String COMMAND_GETCAPSLPFULLSLIP = "GetCapSlpFullslip";
    public static final String COMMAND_GETCAPSLPITALIC = "GetCapSlpItalic";
    public static final String COMMAND_GETCAPSLPLEFT90 = "GetCapSlpLeft90";
    public static final String COMMAND_GETCAPSLPNEARENDSENSOR = "GetCapSlpNearEndSensor";
    public static final String COMMAND_GETCAPSLPPRESENT = "GetCapSlpPresent";
    public static final String COMMAND_GETCAPSLPRIGHT90 = "GetCapSlpRight90";
    public static final String COMMAND_GETCAPSLPROTATE180 = "GetCapSlpRotate180";
    public static final String COMMAND_GETCAPSLPUNDERLINE = "GetCapSlpUnderline";
    public static final String COMMAND_GETCAPTRANSACTION = "GetCapTransaction";
    /**
     * Value names begin here. A name with both a Get and a Set constant, such as AsyncMode, has a
     * name for writing, while a name with only a Get constant, such as CharacterSetList or
     * CoverOpen just below, has no Set name at all.
     */
    public static final String COMMAND_GETASYNCMODE = "GetAsyncMode";
    public static final String COMMAND_SETASYNCMODE = "SetAsyncMode";
    public static final String COMMAND_GETCHARACTERSET = "GetCharacterSet";
    public static final String COMMAND_SETCHARACTERSET = "SetCharacterSet";
    public static final String COMMAND_GETCHARACTERSETLIST = "GetCharacterSetList";
    public static final String COMMAND_GETCOVEROPEN = "GetCoverOpen";
    public static final String COMMAND_GETERRORLEVEL = "GetErrorLevel";
    public static final String COMMAND_GETERRORSTATION = "GetErrorStation";
    public static final String COMMAND_GETERRORSTRING = "GetErrorString";
    public static final String COMMAND_GETFLAGWHENIDLE = "GetFlagWhenIdle";
    public static final String COMMAND_SETFLAGWHENIDLE = "SetFlagWhenIdle";
    public static final String COMMAND_GETFONTTYPEFACELIST = "GetFontTypefaceList";
    /**
     * The Jrn value run mirrors the Rec and Slp runs below it. LetterQuality, LineChars,
     * LineHeight and LineSpacing have Get and Set forms, while Empty, NearEnd, LineCharsList and
     * LineWidth are Get-only. Rec and Slp each add names that Jrn lacks, such as the sideways
     * maximums.
     */
    public static final String COMMAND_GETJRNEMPTY = "GetJrnEmpty";
    public static final String COMMAND_GETJRNLETTERQUALITY = "GetJrnLetterQuality";
    public static final String COMMAND_SETJRNLETTERQUALITY = "SetJrnLetterQuality";
    public static final String COMMAND_GETJRNLINECHARS = "GetJrnLineChars";
    public static final String COMMAND_SETJRNLINECHARS = "SetJrnLineChars";
    public static final String COMMAND_GETJRNLINECHARSLIST = "GetJrnLineCharsList";
    public static final String COMMAND_GETJRNLINEHEIGHT = "GetJrnLineHeight";
    public static final String COMMAND_SETJRNLINEHEIGHT = "SetJrnLineHeight";
    public static final String COMMAND_GETJRNLINESPACING = "GetJrnLineSpacing";
    public static final String COMMAND_SETJRNLINESPACING = "SetJrnLineSpacing";
    public static final String COMMAND_GETJRNLINEWIDTH = "GetJrnLineWidth";
    public static final String COMMAND_GETJRNNEAREND = "GetJrnNearEnd";
    /**
     * MapMode, like the RotateSpecial pair further down, has no Jrn, Rec or Slp prefix and exists
     * only once.
     */
    public static final String COMMAND_GETMAPMODE = "GetMapMode";
    public static final String COMMAND_SETMAPMODE = "SetMapMode";
    /**
     * Field names here follow the pattern COMMAND_ plus the value in upper case, for example
     * COMMAND_GETOUTPUTID for GetOutputID. Keeping that pattern lets a value be found from its
     * field name, but two values differing only in case would map to the same field name.
     */
    public static final String COMMAND_GETOUTPUTID = "GetOutputID";
    /**
     * GetRecBarCodeRotationList pairs with GetSlpBarCodeRotationList below and with the Bitmap
     * rotation lists near the end; none of them has a Jrn form.
     */
    public static final String COMMAND_GETRECBARCODEROTATIONLIST = "GetRecBarCodeRotationList";
    public static final String COMMAND_GETRECEMPTY = "GetRecEmpty";
    public static final String COMMAND_GETRECLETTERQUALITY = "GetRecLetterQuality";
    public static final String COMMAND_SETRECLETTERQUALITY = "SetRecLetterQuality";
    public static final String COMMAND_GETRECLINECHARS = "GetRecLineChars";
    public static final String COMMAND_SETRECLINECHARS = "SetRecLineChars";
    public static final String COMMAND_GETRECLINECHARSLIST = "GetRecLineCharsList";
    public static final String COMMAND_GETRECLINEHEIGHT = "GetRecLineHeight";
    public static final String COMMAND_SETRECLINEHEIGHT = "SetRecLineHeight";
    public static final String COMMAND_GETRECLINESPACING = "GetRecLineSpacing";
    public static final String COMMAND_SETRECLINESPACING = "SetRecLineSpacing";
    /**
     * GetRecLinesToPaperCut exists only for Rec, just as GetSlpLinesNearEndToEnd and
     * GetSlpMaxLines exist only for Slp.
     */
    public static final String COMMAND_GETRECLINESTOPAPERCUT = "GetRecLinesToPaperCut";
    public static final String COMMAND_GETRECLINEWIDTH = "GetRecLineWidth";
    public static final String COMMAND_GETRECNEAREND = "GetRecNearEnd";
    public static final String COMMAND_GETRECSIDEWAYSMAXCHARS = "GetRecSidewaysMaxChars";
    public static final String COMMAND_GETRECSIDEWAYSMAXLINES = "GetRecSidewaysMaxLines";
    public static final String COMMAND_GETROTATESPECIAL = "GetRotateSpecial";
    public static final String COMMAND_SETROTATESPECIAL = "SetRotateSpecial";
    public static final String COMMAND_GETSLPBARCODEROTATIONLIST = "GetSlpBarCodeRotationList";
    public static final String COMMAND_GETSLPEMPTY = "GetSlpEmpty";
    public static final String COMMAND_GETSLPLETTERQUALITY = "GetSlpLetterQuality";
    public static final String COMMAND_SETSLPLETTERQUALITY = "SetSlpLetterQuality";
    public static final String COMMAND_GETSLPLINECHARS = "GetSlpLineChars";
    public static final String COMMAND_SETSLPLINECHARS = "SetSlpLineChars";
    public static final String COMMAND_GETSLPLINECHARSLIST = "GetSlpLineCharsList";
    public static final String COMMAND_GETSLPLINEHEIGHT = "GetSlpLineHeight";
    public static final String COMMAND_SETSLPLINEHEIGHT = "SetSlpLineHeight";
    public static final String COMMAND_GETSLPLINESNEARENDTOEND = "GetSlpLinesNearEndToEnd";
    public static final String COMMAND_GETSLPLINESPACING = "GetSlpLineSpacing";
    public static final String COMMAND_SETSLPLINESPACING = "SetSlpLineSpacing";
    public static final String COMMAND_GETSLPLINEWIDTH = "GetSlpLineWidth";
    public static final String COMMAND_GETSLPMAXLINES = "GetSlpMaxLines";
    public static final String COMMAND_GETSLPNEAREND = "GetSlpNearEnd";
    public static final String COMMAND_GETSLPSIDEWAYSMAXCHARS = "GetSlpSidewaysMaxChars";
    public static final String COMMAND_GETSLPSIDEWAYSMAXLINES = "GetSlpSidewaysMaxLines";
    /**
     * Action names start here and carry no Get or Set prefix. The four insertion and removal names
     * repeat those in IMicr field for field. A class implementing both interfaces has to qualify
     * them by interface name, or the compiler reports an ambiguous reference.
     */
    public static final String COMMAND_BEGININSERTION = "BeginInsertion";
    public static final String COMMAND_BEGINREMOVAL = "BeginRemoval";
    public static final String COMMAND_CLEAROUTPUT = "ClearOutput";
    public static final String COMMAND_CUTPAPER = "CutPaper";
    public static final String COMMAND_ENDINSERTION = "EndInsertion";
    public static final String COMMAND_ENDREMOVAL = "EndRemoval";
    public static final String COMMAND_PRINTBARCODE = "PrintBarCode";
    public static final String COMMAND_PRINTBITMAP = "PrintBitmap";
    public static final String COMMAND_PRINTIMMEDIATE = "PrintImmediate";
    public static final String COMMAND_PRINTNORMAL = "PrintNormal";
    public static final String COMMAND_PRINTTWONORMAL = "PrintTwoNormal";
    public static final String COMMAND_ROTATEPRINT = "RotatePrint";
    /**
     * SetBitmap and SetLogo begin with Set yet have no Get form, so the prefix alone does not mark
     * one half of a Get and Set pair.
     */
    public static final String COMMAND_SETBITMAP = "SetBitmap";
    public static final String COMMAND_SETLOGO = "SetLogo";
    public static final String COMMAND_TRANSACTIONPRINT = "TransactionPrint";
    public static final String COMMAND_VALIDATEDATA = "ValidateData";
    /**
     * A second run of GetCap names starts here, after the action names. A reader collecting
     * capabilities from the first run alone would miss these, and the order of fields has no
     * effect on any value.
     */
    public static final String COMMAND_GETCAPJRNCARTRIDGESENSOR = "GetCapJrnCartridgeSensor";
    public static final String COMMAND_GETCAPJRNCOLOR = "GetCapJrnColor";
    public static final String COMMAND_GETCAPRECCARTRIDGESENSOR = "GetCapRecCartridgeSensor";
    public static final String COMMAND_GETCAPRECCOLOR = "GetCapRecColor";
    public static final String COMMAND_GETCAPRECMARKFEED = "GetCapRecMarkFeed";
    public static final String COMMAND_GETCAPSLPBOTHSIDESPRINT = "GetCapSlpBothSidesPrint";
    public static final String COMMAND_GETCAPSLPCARTRIDGESENSOR = "GetCapSlpCartridgeSensor";
    public static final String COMMAND_GETCAPSLPCOLOR = "GetCapSlpColor";
    /**
     * CartridgeNotify has Get and Set forms. For each prefix, CartridgeState is Get-only, while
     * CurrentCartridge has both a Get and a Set name.
     */
    public static final String COMMAND_GETCARTRIDGENOTIFY = "GetCartridgeNotify";
    public static final String COMMAND_SETCARTRIDGENOTIFY = "SetCartridgeNotify";
    public static final String COMMAND_GETJRNCARTRIDGESTATE = "GetJrnCartridgeState";
    public static final String COMMAND_GETJRNCURRENTCARTRIDGE = "GetJrnCurrentCartridge";
    public static final String COMMAND_SETJRNCURRENTCARTRIDGE = "SetJrnCurrentCartridge";
    public static final String COMMAND_GETRECCARTRIDGESTATE = "GetRecCartridgeState";
    public static final String COMMAND_GETRECCURRENTCARTRIDGE = "GetRecCurrentCartridge";
    public static final String COMMAND_SETRECCURRENTCARTRIDGE = "SetRecCurrentCartridge";
    public static final String COMMAND_GETSLPCARTRIDGESTATE = "GetSlpCartridgeState";
    public static final String COMMAND_GETSLPCURRENTCARTRIDGE = "GetSlpCurrentCartridge";
    public static final String COMMAND_SETSLPCURRENTCARTRIDGE = "SetSlpCurrentCartridge";
    /**
     * GetSlpPrintSide has only a Get form. ChangePrintSide is a separate action name, not a Set
     * form of it.
     */
    public static final String COMMAND_GETSLPPRINTSIDE = "GetSlpPrintSide";
    public static final String COMMAND_CHANGEPRINTSIDE = "ChangePrintSide";
    public static final String COMMAND_MARKFEED = "MarkFeed";
    /**
     * MapCharacterSet follows the triple of a GetCap query, a Get and a Set, with field names
     * built the same way as the rest.
     */
    public static final String COMMAND_GETCAPMAPCHARACTERSET = "GetCapMapCharacterSet";
    public static final String COMMAND_GETMAPCHARACTERSET = "GetMapCharacterSet";
    public static final String COMMAND_SETMAPCHARACTERSET = "SetMapCharacterSet";
    public static final String COMMAND_GETRECBITMAPROTATIONLIST = "GetRecBitmapRotationList";
    public static final String COMMAND_GETSLPBITMAPROTATIONLIST = "GetSlpBitmapRotationList";
    /**
     * Page-mode value names run from here to SetPageModeVerticalPosition. The GetCap queries cover
     * Concurrent, Rec and Slp; Area and Descriptor are Get-only. HorizontalPosition, PrintArea,
     * PrintDirection, Station and VerticalPosition each have Get and Set forms.
     */
    public static final String COMMAND_GETCAPCONCURRENTPAGEMODE = "GetCapConcurrentPageMode";
    public static final String COMMAND_GETCAPRECPAGEMODE = "GetCapRecPageMode";
    public static final String COMMAND_GETCAPSLPPAGEMODE = "GetCapSlpPageMode";
    public static final String COMMAND_GETPAGEMODEAREA = "GetPageModeArea";
    public static final String COMMAND_GETPAGEMODEDESCRIPTOR = "GetPageModeDescriptor";
    public static final String COMMAND_GETPAGEMODEHORIZONTALPOSITION = "GetPageModeHorizontalPosition";
    public static final String COMMAND_SETPAGEMODEHORIZONTALPOSITION = "SetPageModeHorizontalPosition";
    public static final String COMMAND_GETPAGEMODEPRINTAREA = "GetPageModePrintArea";
    public static final String COMMAND_SETPAGEMODEPRINTAREA = "SetPageModePrintArea";
    public static final String COMMAND_GETPAGEMODEPRINTDIRECTION = "GetPageModePrintDirection";
    public static final String COMMAND_SETPAGEMODEPRINTDIRECTION = "SetPageModePrintDirection";
    public static final String COMMAND_GETPAGEMODESTATION = "GetPageModeStation";
    public static final String COMMAND_SETPAGEMODESTATION = "SetPageModeStation";
    public static final String COMMAND_GETPAGEMODEVERTICALPOSITION = "GetPageModeVerticalPosition";
    public static final String COMMAND_SETPAGEMODEVERTICALPOSITION = "SetPageModeVerticalPosition";
    /**
     * ClearPrintArea, CompareFirmwareVersion, PageModePrint and PrintMemoryBitmap are action names
     * with no Get or Set prefix.
     */
    public static final String COMMAND_CLEARPRINTAREA = "ClearPrintArea";
    public static final String COMMAND_COMPAREFIRMWAREVERSION = "CompareFirmwareVersion";
    public static final String COMMAND_PAGEMODEPRINT = "PageModePrint";
    public static final String COMMAND_PRINTMEMORYBITMAP = "PrintMemoryBitmap";
    /**
     * Ruled lines follow the same split as BarCode and Bitmap: GetCap names exist for Rec and Slp
     * only, plus the action DrawRuledLine with no prefix.
     */
    public static final String COMMAND_GETCAPRECRULEDLINE = "GetCapRecRuledLine";
    public static final String COMMAND_GETCAPSLPRULEDLINE = "GetCapSlpRuledLine";
    public static final String COMMAND_DRAWRULEDLINE = "DrawRuledLine";

}

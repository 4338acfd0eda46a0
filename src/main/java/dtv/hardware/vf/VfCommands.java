package dtv.hardware.vf;

/**
 * Interface containing the various COM Low Level commands supported by
 * verifone.
 * <p>
 * All constants prefixed with CMD_ define full COM commands.
 *
 */
public interface VfCommands {

    /** command to clear screen */
    public static final String CMD_CLEAR_SCREEN = "XCLS";
    
    /** command to initializing form on the device */
    public static final String CMD_INIT_FORM = "XIFM";
    
    /** command to show a form on the device */
    public static final String CMD_SHOW_FORM = "XSFM";
    
    /** command to change the font file */
    public static final String CMD_CHANGE_FONT_FILE = "XCFF";
    
    /** command to store a low level verifone file */
    public static final String CMD_STORE_FILE = "SFL";
    
    /** command to dynamically load a file */
    public static final String CMD_DOWNLOAD_FILE = "XDLD";
    
    /** command to remove a dynamically-loaded file file */
    public static final String CMD_REMOVE_FILE = "XRFL";
    
    /** command to display text at a particular location */
    public static final String CMD_DISPLAY_TEXT = "XDTX";
    
    /** command to change a property */
    public static final String CMD_SET_PROPERTY = "XSPV";
    
    /** command to add an item to a dynamically created list */
    public static final String CMD_ADD_LIST_ITEM = "XALI";
    
    /** command to remove from a dynamically created list */
    public static final String CMD_REMOVE_LIST_ITEM = "XRLI";
    
    /** command to restore a list to a set of repeating buttons */
    public static final String CMD_RESTORE_LIST = "XLRS";
    
    /** command to clear a list */
    public static final String CMD_CLEAR_LIST = "XLCS";
    
    /** command to show message box */
    public static final String CMD_SHOW_MESSAGE_BOX = "XMBX";
    
    /** command to hide message box */
    public static final String CMD_HIDE_MESSAGE_BOX = "XMBH";
    
    /** command to bring up transarmor admin menu*/
    public static final String CMD_TR_ADMIN = "XVCL";
    
    /** command to bring up manual entry screen */
    public static final String CMD_TR_MANUAL_CARD_ENTRY = "XGCD";

    /** command to turn LED on/off; use the 0/1 commands to pass on/off arg */
    public static final String CMD_LED = "XLED";
    
    /** command to turn LED off*/
    public static final String CMD_LED_OFF = CMD_LED + "\u001c" + "0";
    
    /** command to turn LED on*/
    public static final String CMD_LED_ON = CMD_LED + "\u001c" + "1";
    
    /** command to reset device; resets followed by restart */
    public static final String CMD_RESET_DEVICE = "72";
    
    /** command to restart device */
    public static final String CMD_RESTART_DEVICE = "XRST";
    
    /** command to restart the application */
    public static final String CMD_RESTART_APP = "XRSTAPP";
    
    /** command to obtain version information */
    public static final String CMD_VERSION = "XVER";
    
    /** command to perform a batch */
    public static final String CMD_BATCH = "XBATCH";
   
    /** command to receive a summary containing software versions and encryption 
     * key slots */
    public static final String CMD_GET_KEY_STATUS = "XGKS";

    /** TransArmor registration command */
    public static final String CMD_TR_REGISRATION = "DEVICE_REG";
    
    /** TransArmor DDK command */
    public static final String CMD_TR_DDK = "ADVANCE_DDK";
    
    /** TransArmor binary file update command */
    public static final String CMD_TR_UPDATE_BIN = "UPDATE_SETTINGS";
       
    /** TransArmor switch key command */
    public static final String CMD_TR_SWITCH_UKPD= "SWITCH_UKPD";    
    
    /**
     * command to enable the MSR
     */
    public static final String CMD_ENABLE_MSR = "Q12";

    
   
}

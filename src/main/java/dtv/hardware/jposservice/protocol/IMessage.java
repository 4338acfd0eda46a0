/*
 * Names the keys, the single command and the result values used in messages exchanged with a
 * socket client, and sets MAX_MESSAGE_SIZE to 1024 * 1024 = 1,048,576. Only constants are
 * declared, so each is copied into the classes that use it at compile time.
 */
package dtv.hardware.jposservice.protocol;

// IMessage is used for sending receiving messages from connecting socket client (for example, 
// the point of sale).
public interface IMessage {

    // Maximum message size : 1MB
    public static final int MAX_MESSAGE_SIZE = 1024 * 1024;

    // KEYS
    public static final String KEY_SUBJECT = "Subject";
    public static final String KEY_COMMAND = "Command";
    public static final String KEY_RESULT = "Result";
    public static final String KEY_ID = "Id";
    public static final String KEY_REQUEST_ID = "RequestId";
    public static final String KEY_DATA = "Data";
    /**
     * KEY_DATA1 has the same value as KEY_DATA, so both address one entry. The numbered keys then
     * run from Data2 to Data10, nine more.
     */
    public static final String KEY_DATA1 = "Data";
    public static final String KEY_DATA2 = "Data2";
    public static final String KEY_DATA3 = "Data3";
    public static final String KEY_DATA4 = "Data4";
    public static final String KEY_DATA5 = "Data5";
    public static final String KEY_DATA6 = "Data6";
    public static final String KEY_DATA7 = "Data7";
    public static final String KEY_DATA8 = "Data8";
    public static final String KEY_DATA9 = "Data9";
    public static final String KEY_DATA10 = "Data10";
    public static final String KEY_MESSAGE = "Message";
    public static final String KEY_EXCEPTION_CLASS = "ExceptionClass";
    public static final String KEY_ERRORCODE = "ErrorCode";
    public static final String KEY_ERRORCODE_EXTENDED = "ErrorCodeExtended";
    
    // COMMANDS
    public static final String COMMAND_ERROR = "Error"; 
    
    // RESULTS
    public static final String RESULT_SUCCESS = "Success";
    /**
     * RESULT_ERROR and COMMAND_ERROR are both Error, so a reader can only tell them apart by
     * whether the value sits under the Command key or the Result key.
     */
    public static final String RESULT_ERROR = "Error";
    public static final String RESULT_EXCEPTION = "Exception";
    public static final String RESULT_JPOSEXCEPTION = "JPOSException";
    public static final String RESULT_INTERRUPTED = "InterruptedException";
}

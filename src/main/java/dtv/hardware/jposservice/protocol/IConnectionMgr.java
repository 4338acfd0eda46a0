/*
 * Names the CONNECTION subject together with its commands and the keys for values carried in its
 * messages. The interface is marked deprecated, so any reference to these constants draws compiler
 * deprecation warnings.
 */
package dtv.hardware.jposservice.protocol;

/**
 * Constant sets to ease construction of messages to JPOS.
 * <p>
 * Defines subjects, commands, and message keys for subject "CONNECTION".
 */
@Deprecated
public interface IConnectionMgr {

    // Subject
    String SUBJECT = "CONNECTION";

    // Commands
    String COMMAND_HANDSHAKE = "Handshake";
    String COMMAND_CONNECT = "Connect";
    String COMMAND_PING = "Ping";
    String COMMAND_AUTHENTICATE = "Authenticate";
    String COMMAND_CHECK_UPDATE = "CheckUpdate";
    String COMMAND_CHECK_JRE_UPDATE = "CheckJreUpdate";

    // Keys
    String KEY_RETAIL_LOCATION_ID = "RetailLocationId";
    String KEY_WORKSTATION_ID = "WorkstationId";
    String KEY_TOKEN = "Token";
    /**
     * The key string is ServerUrl rather than the constant's own suffix, so a text search for the
     * value will not find the constant name.
     */
    String KEY_URL = "ServerUrl";
    String KEY_LOCATION = "Location";
    String KEY_HASH = "Hash";
    String KEY_HASH_TYPE = "HashType";
    String KEY_SECRET = "Secret";
    /**
     * The version keys put the qualifier first in the string, as in BaseVersion and CustVersion,
     * opposite to the order in the constant names.
     */
    String KEY_VERSION_BASE = "BaseVersion";
    String KEY_VERSION_CUSTOMER = "CustVersion";
    String KEY_VERSION_PATCH = "PatchVersion";
    String KEY_VERSION_JRE = "JreVersion";
    String KEY_EXTENSION_STORE = "ExtensionStore";
    String KEY_DOWNLOAD_USERNAME = "DownloadUsername";
    String KEY_DOWNLOAD_PASSWORD = "DownloadPassword";
}

package dtv.hardware.cashdrawer.ip;

import dtv.data2.access.DataFactory;
import dtv.data2.access.IQueryKey;
import dtv.data2.access.QueryKey;
import dtv.pos.common.ConfigurationMgr;
import dtv.pos.iframework.security.StationState;
import dtv.util.RandomTextGenerator;
import dtv.util.crypto.DtvDecrypter;
import dtv.util.crypto.DtvEncrypter;
import dtv.xst.dao.ctl.IIpCashDrawerDevice;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;
import javax.xml.bind.DatatypeConverter;

import org.apache.log4j.Logger;

public class ApgCashdrawerUtils {
    private static final Logger _logger
            = Logger.getLogger(ApgCashdrawerUtils.class);
    private static final String DRAWER_KUP_PROPERTY
            = "dtv.hardware.cashdrawer.networked.credentials";
    private static final char LF = 10;          // line feed
    private static final int HASH_AND_KEY_SIZE = 32;  // bytes
    private static final int IV_AND_NONCE_SIZE = 16;  // bytes
    private static final int PASSWORD_AND_USER_SIZE = 100;  // bytes
    private static final int TCP_SINGLE_FRAME_SIZE = 2048; // bytes
    private static final int TIME_STAMP_SIZE = 23; // bytes
    // !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
    // All these messages are case sensitive.
    private static final String DISABLE_AUDIBLE_ALERT = "killbuzz";
    private static final String ENABLE_AUDIBLE_ALERT_LONG_OPEN = "enablelobuzz";
    private static final String ENABLE_AUDIBLE_ALERT_STD = "enablebuzz";
    private static final String GET_STATUS = "querystatus";
    private static final String NONCE_REQUEST = "NRequest";
    private static final String OPEN_DRAWER = "opendrawer";
    private static final String SET_CLOCK = "timeset";
    /**
     * Drawer replies end with a line feed, so comparisons include it.
     */
    private static final String DRAWER_OPENED = "OPEN" + LF;
    private static final String DRAWER_CLOSED = "CLOSED" + LF;
    private static final String ALERT_PACKET = "<PacketType>Alert</PacketType>";
    private static final String DISCOVER_PACKET = "<XML><ProductName>APG Atwood"
            + "</ProductName><PacketType>Request</PacketType></XML>" + LF;
    // !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
    private static final String BROADCAST_ADDRESS = "255.255.255.255";
    private static final int RECEIVE_SOCKET_TIMEOUT = 5000; // millis
    /**
     * Wait after any command that makes the drawer restart.
     */
    private static final int REBOOT_TIME = 30000; // about 30 seconds
    private static final int CONNECT_RETRIES = 3;
    private static final int CONNECT_RETRY_INTERVAL = 500; // millis
    private static final IQueryKey<IIpCashDrawerDevice> CASHDRAWER_LIST_BY_LOCATION
            = new QueryKey<>("IP_CASH_DRAWER_DEVICE_ACCESS_LIST_BY_LOCATION",
            IIpCashDrawerDevice.class);
    private String _broadcastAddress = BROADCAST_ADDRESS;
    private int _udpPort = 10004;
    private long _millisToWaitForResponses = 5000L;
    private long _maxLatencyMillis = 2000L;
    @Inject
    private StationState _stationState;

    public List<IIpCashDrawerDevice> discover() {
        List<IIpCashDrawerDevice> drawers = new ArrayList<>();
        DatagramSocket clientSocket = null;
        try {
            // set up the socket connection to send discovery packets
            clientSocket = new DatagramSocket();
            // Each receive waits at most 50 ms, so the loop can recheck the overall deadline
            // often.
            clientSocket.setSoTimeout(50);
            InetAddress IPAddress = InetAddress.getByName(_broadcastAddress);
            byte[] receiveData = new byte[1024];
            // create a discovery packet
            byte[] sendData = DISCOVER_PACKET.getBytes();
            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length,
                    IPAddress, _udpPort);
            // send the discovery packet
            clientSocket.send(sendPacket);
            // see if any devices discover themselves
            DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
            long timeout = System.currentTimeMillis()
                    + _millisToWaitForResponses;
            while (System.currentTimeMillis() < timeout) {
                try {
                    // wait a few milliseconds for an answer
                    receivePacket.setLength(receiveData.length);
                    clientSocket.receive(receivePacket);
                    // a response has been received, add it to the drawer list
                    drawers.add(createDeviceModel(new String(receivePacket.getData(),
                            0, receivePacket.getLength())));
                    // reset timer, to give a response a chance to make it here
                    timeout = System.currentTimeMillis() + _maxLatencyMillis;
                } catch (NumberFormatException ex) {
                    _logger.error("Invalid cash drawer discovery reply", ex);
                } catch (SocketTimeoutException ex) {
                    // no response in the last 50 milliseconds,
                    // keep waiting until the overall timer runs out
                }
            }
        } catch (IOException ex) {
            _logger.error("Error occurred during cash drawer discovery", ex);
        } finally {
            if (clientSocket != null) {
                clientSocket.close();
            }
        }
        // return the list of discovered devices
        return drawers;
    }

    public IIpCashDrawerDevice discoverByDrawerId(String argDrawerId) {
        // Runs a full discovery on each call, which can take up to 5 s or more. argDrawerId must
        // not be null, and drawers without a barcode never match.
        List<IIpCashDrawerDevice> discoveredDrawers = discover();
        for (IIpCashDrawerDevice discoveredDrawer : discoveredDrawers) {
            if (argDrawerId.equals(discoveredDrawer.getCashDrawerId())) {
                return discoveredDrawer;
            }
        }
        return null;
    }

    public List<IIpCashDrawerDevice> getIpCashdrawerList() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("argRetailLocationId", _stationState.getRetailLocationId());
        params.put("argDrawerStatus", "ACTIVE");
        return DataFactory.getObjectByQueryNoThrow(CASHDRAWER_LIST_BY_LOCATION,
                params);
    }

    public int getUdpPort() {
        return _udpPort;
    }

    public boolean isDrawerOpen(IIpCashDrawerDevice argDevice) {
        String reply = sendCommand(argDevice, GET_STATUS, true);
        // The reply includes its trailing line feed. A null, alert or rejected reply reads as
        // closed.
        return DRAWER_OPENED.equals(reply);
    }

    public boolean isDrawerPresent(IIpCashDrawerDevice argDevice) {
        String reply = sendCommand(argDevice, GET_STATUS, true);
        // Any reply other than OPEN or CLOSED, including no reply, counts as not present.
        return DRAWER_OPENED.equals(reply)
                || DRAWER_CLOSED.equals(reply);
    }

    public void openDrawer(IIpCashDrawerDevice argDevice) {
        String reply = sendCommand(argDevice, OPEN_DRAWER, true);
        if (!DRAWER_OPENED.equals(reply)) {
            _logger.warn("Tried to open the cash drawer,"
                    + " but the drawer does not signal that it opened.");
        }
    }

    /** The address the discovery request goes to (default the limited broadcast address). */
    public void setBroadcastAddress(String argBroadcastAddress) {
        _broadcastAddress = argBroadcastAddress;
    }

    public void setUdpPort(int argUdpPort) {
        _udpPort = argUdpPort;
    }

    /**
     * The order matters. New keys are sent under the old kup, and then the drawer reboots. It is
     * found again by barcode because its address may have changed. Its clock and buzzer are set
     * using the new kup. Only then is the static address pushed.
     */
    public void updateDrawer(IIpCashDrawerDevice argDevice,
            String argOldIpAddress, long argOldTcpPort) {
        // set a new key
        setCredentials(argDevice, argOldIpAddress, argOldTcpPort);
        // find the drawer so that the new ip address can be acquired
        IIpCashDrawerDevice afterBoot = discoverByDrawerId(argDevice.getCashDrawerId());
        if (afterBoot != null) {
            // set the new credential
            afterBoot.setKup(argDevice.getKup());
            // set the clock before setting the ip address
            setClock(afterBoot);
            // disable buzzer
            sendCommand(afterBoot, DISABLE_AUDIBLE_ALERT, false);
            // re-enable the buzzer settings that are configured
            if (argDevice.getBeepOnOpen()) {
                sendCommand(afterBoot, ENABLE_AUDIBLE_ALERT_STD, false);
            }
            if (argDevice.getBeepLongOpen()) {
                sendCommand(afterBoot, ENABLE_AUDIBLE_ALERT_LONG_OPEN, false);
            }
            // update the IP address
            setStaticIp(argDevice, afterBoot.getIpAddress(), afterBoot.getTcpPort());
        } else {
            // set static IP address back to what it was
            setStaticIp(argDevice, argOldIpAddress, argOldTcpPort);
        }
    }

    // the message format is:
    // HMACSHA256(IV | AESE(USER | PASS | NONCE | TIMESTAMP | COMMAND)) | IV
    // | AESE(USER | PASS | NONCE | TIMESTAMP | COMMAND)
    // "USER" is the username portion of the key, should be the same value
    // that the register side has.
    // "PASS" is the password portion of the key, should be the same value
    // that the register side has.
    // "NONCE" is a 16 byte value exchanged with the cash drawer.
    // "TIMESTAMP" is the client's current time.
    // "IV" is the Initialization Vector used for the hash and encryption
    protected byte[] assembleMessage(String argCredentials, byte[] argNonce,
            byte[] argCommand, boolean argEncrypted) {
        String credentials = argCredentials;
        // get the initialization vector that is randomly generated
        // each time communication with the drawer is started
        byte[] oneTimeClientIV = RandomTextGenerator.getInstance().
                nextRandom(IV_AND_NONCE_SIZE).getBytes();
        // get the client's username portion of the group shared key
        byte[] username = getUser(credentials);
        // get the client's password portion of the group shared key
        byte[] password = getPass(credentials);
        // get the client's current time stamp
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // 19 formatted characters + ".00Z" = 23 bytes, which equals TIME_STAMP_SIZE. getReply
        // slices the drawer's stamp by that same length, so changing this pattern shifts every
        // field after it.
        byte[] timestamp = (sdf.format(new Date()) + ".00Z").getBytes(StandardCharsets.US_ASCII);
        // get the data to be encrypted
        byte[] unEncrypted = new byte[username.length + password.length
                + argNonce.length + timestamp.length + argCommand.length];
        int loc = 0;
        System.arraycopy(username, 0, unEncrypted, loc, username.length);
        loc += username.length;
        System.arraycopy(password, 0, unEncrypted, loc, password.length);
        loc += password.length;
        System.arraycopy(argNonce, 0, unEncrypted, loc, argNonce.length);
        loc += argNonce.length;
        System.arraycopy(timestamp, 0, unEncrypted, loc, timestamp.length);
        loc += timestamp.length;
        System.arraycopy(argCommand, 0, unEncrypted, loc, argCommand.length);
        // encrypt the data
        byte[] encrypted = (argEncrypted)
                ? drawerEncrypt(getAese(credentials), oneTimeClientIV, unEncrypted)
                : unEncrypted.clone();
        // get the data to be hashed
        byte[] forHmacHash = new byte[oneTimeClientIV.length + encrypted.length];
        // The HMAC covers the IV plus the ciphertext, not the plaintext. The receiver can
        // therefore check it before decrypting, as getReply does.
        System.arraycopy(oneTimeClientIV, 0, forHmacHash, 0,
                oneTimeClientIV.length);
        System.arraycopy(encrypted, 0, forHmacHash, oneTimeClientIV.length,
                encrypted.length);
        // create the hash
        byte[] hmacHash = generateHMACSHA256(getHmac(credentials),
                forHmacHash);
        // get the message to send
        byte[] messageOut = new byte[hmacHash.length + oneTimeClientIV.length
                + encrypted.length];
        loc = 0;
        System.arraycopy(hmacHash, 0, messageOut, loc, hmacHash.length);
        loc += hmacHash.length;
        System.arraycopy(oneTimeClientIV, 0, messageOut, loc,
                oneTimeClientIV.length);
        loc += oneTimeClientIV.length;
        System.arraycopy(encrypted, 0, messageOut, loc, encrypted.length);
        return messageOut;
    }

    protected Socket connectTcp(String argIpAddress, int argPort) {
        Socket cdSocket = null;
        int retries = CONNECT_RETRIES;
        // Up to 3 attempts, with a 500 ms pause after each failure, including the last one. An
        // interrupt stops retrying and leaves null.
        while (cdSocket == null && retries > 0) {
            try {
                retries--;
                cdSocket = new Socket(argIpAddress, argPort);
            } catch (Exception e) {
                if (retries == 0) {
                    _logger.error("Socket Connection failed", e);
                }
                try {
                    Thread.sleep(CONNECT_RETRY_INTERVAL);
                } catch (InterruptedException ie) {
                    break;
                }
            }
        }
        return cdSocket;
    }

    protected String createCredentials() {
        // 32 + 32 + 100 + 100 = 264 bytes, in the order getCredential reads them. Each random part
        // must supply at least its listed size or the copy throws.
        byte[] concated = new byte[HASH_AND_KEY_SIZE + HASH_AND_KEY_SIZE
                + PASSWORD_AND_USER_SIZE + PASSWORD_AND_USER_SIZE];
        byte[] aese = RandomTextGenerator.getInstance().
                nextRandom(HASH_AND_KEY_SIZE).getBytes();
        byte[] hmac = RandomTextGenerator.getInstance().
                nextRandom(HASH_AND_KEY_SIZE).getBytes();
        byte[] user = RandomTextGenerator.getInstance().
                nextRandom(PASSWORD_AND_USER_SIZE).getBytes();
        byte[] pass = RandomTextGenerator.getInstance().
                nextRandom(PASSWORD_AND_USER_SIZE).getBytes();

        int destOffset = 0;
        System.arraycopy(aese, 0, concated, destOffset, HASH_AND_KEY_SIZE);
        destOffset += HASH_AND_KEY_SIZE;
        System.arraycopy(hmac, 0, concated, destOffset, HASH_AND_KEY_SIZE);
        destOffset += HASH_AND_KEY_SIZE;
        System.arraycopy(user, 0, concated, destOffset, PASSWORD_AND_USER_SIZE);
        destOffset += PASSWORD_AND_USER_SIZE;
        System.arraycopy(pass, 0, concated, destOffset, PASSWORD_AND_USER_SIZE);

        return DtvEncrypter.getInstance("config").encryptToString(concated);
    }

    protected IIpCashDrawerDevice createDeviceModel(String argXml) {
        IIpCashDrawerDevice device
                = DataFactory.createObject(IIpCashDrawerDevice.class);
        device.setOrganizationId(ConfigurationMgr.getOrganizationId());
        device.setRetailLocationId(_stationState.getRetailLocationId());
        device.setCashDrawerId(getValue("Barcode", argXml));
        device.setProductName(getValue("ProductName", argXml));
        device.setSerialNumber(getValue("SerialNum", argXml));
        device.setMacAddress(getValue("MacAddr", argXml));
        device.setIpAddress(getValue("IPAddr", argXml));
        // A missing CMDPort gives null here, and Long.parseLong throws NumberFormatException.
        // Other missing tags just leave null fields.
        device.setTcpPort(Long.parseLong(getValue("CMDPort", argXml)));
        device.setSubnetMask(getValue("SubnetMask", argXml));
        device.setGateway(getValue("Gateway", argXml));
        String dhcp = getValue("DHCP", argXml);
        device.setDhcp("Enabled".equalsIgnoreCase(dhcp));
        // get the dns hostname
        device.setDnsHostName(getValue("DNSHostName", argXml));
        device.setFirmwareVersion(getValue("FirmWareVer", argXml));
        String factoryKup = getFactoryKup();
        // Every discovered drawer starts with the factory kup, whatever keys it really holds.
        device.setKup(factoryKup);
        device.setKupUpdateDate(new Date());
        device.setDrawerStatus("NEW");
        // Status stays NEW unless the drawer reports ClientConfigured as Enabled.
        if ("Enabled".equalsIgnoreCase(getValue("ClientConfigured", argXml))) {
            device.setDrawerStatus("CONFIGURED");
        }
        return device;
    }

    protected void createTag(StringBuilder argSb, String argTag, Object argValue) {
        // A null value leaves out the whole tag, so absent device fields are simply not sent.
        if (argValue != null) {
            argSb.append("<" + argTag + ">");
            argSb.append(argValue);
            argSb.append("</" + argTag + ">");
            argSb.append(LF);
        }
    }

    protected void createXmlEndTag(StringBuilder argSb) {
        argSb.append("</XML>");
        argSb.append(LF);
    }

    protected void createXmlStartTag(StringBuilder argSb) {
        argSb.append(LF);
        argSb.append("<XML>");
        argSb.append(LF);
    }

    protected byte[] drawerDecrypt(byte[] key, byte[] iv, byte[] inBound) {
        byte[] outBound = null;
        byte[] paddedInBound = (inBound.length % 16 == 0) ? inBound.clone()
                : pad(inBound);
        try {
            // create an IV to use to decrypt
            IvParameterSpec IV;
            IV = new IvParameterSpec(iv);
            // create a key reference
            SecretKeySpec secretkeyspec;
            secretkeyspec = new SecretKeySpec(key, "AES");
            // create a cipher
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            // set it into decryption mode with the key and IV
            cipher.init(Cipher.DECRYPT_MODE, secretkeyspec, IV);
            // decypt
            outBound = unpad(cipher.doFinal(paddedInBound));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException
                | InvalidKeyException | InvalidAlgorithmParameterException
                | IllegalBlockSizeException | BadPaddingException ex) {
            _logger.error("Exception decrypting message.", ex);
        }
        return outBound;
    }

    protected byte[] drawerEncrypt(byte[] key, byte[] iv, byte[] inBound) {
        byte[] outBound = null;
        // pad the data if needs be
        byte[] paddedInBound = (inBound.length % 16 == 0) ? inBound.clone()
                : pad(inBound);
        try {
            // create an IV to use to encrypt
            IvParameterSpec IV;
            IV = new IvParameterSpec(iv);
            // create a key reference
            SecretKeySpec secretkeyspec;
            secretkeyspec = new SecretKeySpec(key, "AES");
            // create a cipher
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            // set it into encryption mode with the key and IV
            cipher.init(Cipher.ENCRYPT_MODE, secretkeyspec, IV);
            // encrypt
            outBound = cipher.doFinal(paddedInBound);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException
                | InvalidKeyException | InvalidAlgorithmParameterException
                | IllegalBlockSizeException | BadPaddingException ex) {
            _logger.error("Error encrypting message.", ex);
        }
        return outBound;
    }

    protected byte[] generateHMACSHA256(byte[] key, byte[] iv) {
        byte[] result = null;
        try {
            // create a SecretKeySpec based on bytes
            SecretKeySpec secretkeyspec;
            secretkeyspec = new SecretKeySpec(key, "HmacSHA256");
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            sha256_HMAC.init(secretkeyspec);
            // Yields 32 bytes, matching HASH_AND_KEY_SIZE, or null on failure.
            result = sha256_HMAC.doFinal(iv);
        } catch (NoSuchAlgorithmException | InvalidKeyException ex) {
            _logger.error("Error generating HMACSHA256", ex);
        }
        return result;
    }

    protected byte[] getAese(String argCredentials) {
        return getCredential("AESE", argCredentials);
    }

    protected byte[] getCredential(String argElement, String argCredentials) {
        byte[] result = null;
        // decrypt the drawer kup
        byte[] creds = DtvDecrypter.getInstance("config").
                decryptToBytes(argCredentials);
        switch (argElement) {
            case "AESE": // 32 bytes
                // Credential layout: AESE at 0-31, HMAC at 32-63, USER at 64-163, PASS at 164-263,
                // 264 bytes in all. createCredentials and getFactoryKup must build exactly this
                // layout. Unknown element names return null.
                int size = HASH_AND_KEY_SIZE;
                result = new byte[size];
                System.arraycopy(creds, 0, result, 0, size);
                break;
            case "HMAC": // 32 bytes
                size = HASH_AND_KEY_SIZE;
                int offset = HASH_AND_KEY_SIZE;
                result = new byte[size];
                System.arraycopy(creds, offset, result, 0, size);
                break;
            case "USER": // 100 bytes
                size = PASSWORD_AND_USER_SIZE;
                offset = HASH_AND_KEY_SIZE + HASH_AND_KEY_SIZE;
                result = new byte[size];
                System.arraycopy(creds, offset, result, 0, size);
                break;
            case "PASS": // 100 bytes
                size = PASSWORD_AND_USER_SIZE;
                offset = HASH_AND_KEY_SIZE + HASH_AND_KEY_SIZE
                        + PASSWORD_AND_USER_SIZE;
                result = new byte[size];
                System.arraycopy(creds, offset, result, 0, size);
                break;
            default:
                _logger.error("Internal Error, element, "
                        + argElement + ", is not valid.");
                break;
        }
        return result;
    }

    protected String getFactoryKup() {
        // key, user and password are stuffed in this byte array.
        // aese key: 0-31
        // hmac key: 32-63
        // user: 64-163
        // pass: 164-263
        // factory key material goes here
        final byte[] binKey = new byte[HASH_AND_KEY_SIZE + HASH_AND_KEY_SIZE
                + PASSWORD_AND_USER_SIZE + PASSWORD_AND_USER_SIZE];
        // Uses the same encrypted form as createCredentials, so getCredential reads either kind of
        // kup.
        return DtvEncrypter.getInstance("config").encryptToString(binKey);
    }

    protected byte[] getHmac(String argCredentials) {
        return getCredential("HMAC", argCredentials);
    }

    protected byte[] getPass(String argCredentials) {
        return getCredential("PASS", argCredentials);
    }

    protected byte[] getReply(String argCredentials,
            byte[] argMessage, byte[] argExpectedNonce) {
        String credentials = argCredentials;
        // Alert frames arrive as readable text and are caught before any unpacking. An alert never
        // reaches HMAC or decryption.
        if (argMessage == null || isAlertReturned(argMessage)) {
            return null;
        }
        // get the client side hash from the message that was received.
        // the first 32 bytes are this hash from the cash drawer
        byte[] inCdHmacHash = new byte[HASH_AND_KEY_SIZE];
        System.arraycopy(argMessage, 0, inCdHmacHash, 0, inCdHmacHash.length);
        int loc = inCdHmacHash.length;
        // get the client side iv from the message that was received.
        // the next 16 bytes are the iv from the cash drawer
        byte[] inCdIv = new byte[IV_AND_NONCE_SIZE];
        System.arraycopy(argMessage, loc, inCdIv, 0, inCdIv.length);
        loc += inCdIv.length;
        // get the client side encrypted message from the message that was
        // received. the rest of the message are the encrypted contents from
        // the cash drawer
        byte[] inCdEncrMsg = new byte[argMessage.length - (inCdHmacHash.length
                + inCdIv.length)];
        System.arraycopy(argMessage, loc, inCdEncrMsg, 0, inCdEncrMsg.length);
        // calculate the client side hmac for the IV and encrypted message
        // combination
        byte[] inCdIv_inCdEncrMsg = new byte[inCdIv.length + inCdEncrMsg.length];
        System.arraycopy(inCdIv, 0, inCdIv_inCdEncrMsg, 0, inCdIv.length);
        System.arraycopy(inCdEncrMsg, 0, inCdIv_inCdEncrMsg,
                inCdIv.length, inCdEncrMsg.length);
        byte[] computedInHmacHash = generateHMACSHA256(getHmac(credentials),
                inCdIv_inCdEncrMsg);
        // decrypt the in bound message portion
        byte[] inDecryptedMsg = drawerDecrypt(getAese(credentials), inCdIv,
                inCdEncrMsg);
        // Checks run in a fixed order: HMAC, then user, then password, then nonce. Any mismatch
        // returns null. A clock mismatch only logs a warning.
        if (!Arrays.equals(inCdHmacHash, computedInHmacHash)) {
            // not a match
            _logger.error("Error. Invalid credentials.");
            return null;
        }
        // get the user in the in bound message and compare it to
        // the one used
        loc = 0;
        byte[] incUserName = new byte[PASSWORD_AND_USER_SIZE];
        System.arraycopy(inDecryptedMsg, loc, incUserName, 0,
                incUserName.length);
        loc += incUserName.length;
        if (!Arrays.equals(incUserName, getUser(credentials))) {
            _logger.error("Error. Invalid credentials.");
            return null;
        }
        // get the password in the in bound message and compare it to
        // the one used
        byte[] incPassWord = new byte[PASSWORD_AND_USER_SIZE];
        System.arraycopy(inDecryptedMsg, loc, incPassWord, 0,
                incPassWord.length);
        loc += incPassWord.length;
        if (!Arrays.equals(incPassWord, getPass(credentials))) {
            _logger.error("Error. Invalid credentials.");
            return null;
        }
        // get the nonce in the in bound message and compare it to
        // the one used
        byte[] messageInNONCE = new byte[IV_AND_NONCE_SIZE];
        System.arraycopy(inDecryptedMsg, loc, messageInNONCE, 0,
                messageInNONCE.length);
        loc += messageInNONCE.length;
        if (!Arrays.equals(messageInNONCE, argExpectedNonce)) {
            _logger.error("Error. Invalid credentials.");
            return null;
        }
        // get the timestamp
        byte[] inTimeStamp = new byte[TIME_STAMP_SIZE];
        System.arraycopy(inDecryptedMsg, loc, inTimeStamp, 0,
                inTimeStamp.length);
        loc += inTimeStamp.length;
        // determine if the drawer and this client's clocks agree,
        // and warn if not
        if (!isTimeStampClose(new String(inTimeStamp))) {
            _logger.warn("Invalid cash drawer date and time."
                    + " The cash drawer date and time need to be set.");
        }
        // the rest of this message, after the leading line feed, is the response
        int replyStartLocation = PASSWORD_AND_USER_SIZE
                + PASSWORD_AND_USER_SIZE + IV_AND_NONCE_SIZE
                + TIME_STAMP_SIZE + 1;
        byte[] reply = new byte[inDecryptedMsg.length - replyStartLocation];
        System.arraycopy(inDecryptedMsg, replyStartLocation, reply,
                0, reply.length);
        return reply;
    }

    protected String getReplyString(String argKup, byte[] argEncrypted, byte[] argOneTimeNonce) {
        byte[] reply = getReply(argKup, argEncrypted, argOneTimeNonce);
        return (reply == null) ? null : new String(reply);
    }

    protected byte[] getUdpNonce(IIpCashDrawerDevice argCd, String argOldIpAddress, long argOldTcpPort) {
        byte[] nonce = null;
        byte[] oneTimeNonce = RandomTextGenerator.getInstance().
                nextRandom(IV_AND_NONCE_SIZE).getBytes();
        // set up a command to get a nonce that will be used to
        // communicate securely with the cash drawer
        StringBuilder sb = new StringBuilder();
        createXmlStartTag(sb);
        createTag(sb, "PacketType", NONCE_REQUEST);
        createTag(sb, "ProductName", argCd.getProductName());
        createTag(sb, "SerialNum", argCd.getSerialNumber());
        createTag(sb, "MacAddr", argCd.getMacAddress());
        createXmlEndTag(sb);
        byte[] command = sb.toString().getBytes(StandardCharsets.US_ASCII);
        // assemble the outgoing message so that a nonce can be gotten
        byte[] message = assembleMessage(argCd.getKup(), oneTimeNonce,
                command, true);
        // send the nonce request to the cash drawer using UDP
        byte[] encrypted = udpSendReceive(message, argOldIpAddress, argOldTcpPort);
        // decrypt the in bound message
        String decrypted = getReplyString(argCd.getKup(),
                encrypted, oneTimeNonce);

        if (decrypted != null) {
            String response = getValue("Nonce", decrypted);
            // getValue yields null, not an empty string, when the tag is absent.
            if (!response.isEmpty()) {
                // the nonce is returned as a hex string, store it in the nonce
                nonce = DatatypeConverter.parseHexBinary(response);
            }
        } else {
            _logger.error("Get UDP nonce failed.");
        }
        return nonce;
    }

    protected byte[] getUser(String argCredentials) {
        return getCredential("USER", argCredentials);
    }

    protected String getValue(String argTag, String argXml) {
        String value = null;
        String startTag = "<" + argTag + ">";
        String endTag = "</" + argTag + ">";
        int begin = argXml.indexOf(startTag);
        if (begin != -1) {
            // The end tag is searched from the start of the text, and only the first occurrence of
            // each tag counts. A missing tag yields null and is logged.
            int end = argXml.indexOf(endTag);
            if (end != -1) {
                value = argXml.substring(begin + startTag.length(), end);
            }
        }
        if (value == null) {
            _logger.error("Tag, " + argTag + " not found in: " + argXml);
        }
        return value;
    }

    protected String hexString(byte[] input) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < input.length; i++) {
            // Two lowercase hex digits per byte: a 32-byte key gives 64 characters, a 100-byte
            // user gives 200.
            sb.append(String.format("%02x", input[i]));
        }
        return sb.toString();
    }

    protected boolean isAlertReturned(byte[] argBytes) {
        boolean alertReturned = false;
        if (new String(argBytes).contains(ALERT_PACKET)) {
            String s = new String(argBytes);
            _logger.error("An alert response was received from the cash drawer: " + s);
            alertReturned = true;
        }
        return alertReturned;
    }

    protected boolean isTimeStampClose(String argTimeStamp) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
            Date nowdatetime = sdf.parse(sdf.format(new Date()));
            // get the time stamp
            Date userdatetime = sdf.parse(argTimeStamp.substring(0,
                    10) + argTimeStamp.substring(11, 19));
            long diff = Math.abs((nowdatetime.getTime()
                    - userdatetime.getTime()));
            long diffDays = diff / (24 * 60 * 60 * 1000);
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffMinutes = diff / (60 * 1000) % 60;
            // Accepted only when the gap is under one hour and its minute part is at most 10. A
            // gap of 10 min 59 s passes; a gap of 11 min fails.
            if (diffDays != 0 || diffHours != 0 || diffMinutes > 10) {
                return false;
            }
        } catch (ParseException ex) {
            return false;
        }
        return true;
    }

    protected byte[] pad(byte[] b) {
        // needs to be 16 byte length boundary
        int len = b.length;
        int mod = len % 16;
        // Rounds up to the next 16-byte block. For 250 bytes: mod 10, size 256, byte 250 = 0x80,
        // bytes 251-255 = 0. Callers only pad lengths that are not multiples of 16; a multiple of
        // 16 would gain a whole extra block here.
        int size = len + (16 - mod);
        byte[] padded = new byte[size];
        System.arraycopy(b, 0, padded, 0, len);
        // end the value to be encrypted with 0x80
        // value based on the cash drawers encrypt/decrypt implementation
        padded[len] = (byte) 0x80;
        // the remaining bytes should be zeros, which is default
        return padded;
    }

    protected String sendCommand(IIpCashDrawerDevice argCd,
            String argInput, boolean argIsResponse) {
        String reply = null;
        byte[] nonceFromCashDrawer = new byte[IV_AND_NONCE_SIZE];
        // get the one-time client nonce that is randomly generated
        // each time communication with the drawer is started
        byte[] oneTimeClientNonce = RandomTextGenerator.getInstance().
                nextRandom(IV_AND_NONCE_SIZE).getBytes();
        // set up the command to get a nonce from the cash drawer
        String drawerCommand = LF + NONCE_REQUEST + LF;
        byte[] bDrawerCommand = drawerCommand.getBytes(StandardCharsets.US_ASCII);
        // set up the communication with the cash drawer
        Socket cdSocket = connectTcp(argCd.getIpAddress(),
                Integer.parseInt(String.valueOf(argCd.getTcpPort())));
        
        if (cdSocket == null) {
            return null;
        }
        
        // The first frame carries the client's random nonce. The drawer must echo it inside its
        // authenticated reply, which ties the returned drawer nonce to this exchange.
        byte[] messageOut = assembleMessage(argCd.getKup(),
                oneTimeClientNonce, bDrawerCommand, true);
        try {
            // Frames are small and each must go out at once, because the drawer answers per frame.
            cdSocket.setTcpNoDelay(true);
            // Closing this stream also closes the socket. The close in finally then has no further
            // effect.
            try (OutputStream cdWriter = cdSocket.getOutputStream()) {
                BufferedInputStream cdReader = new BufferedInputStream(cdSocket.getInputStream());
                cdWriter.write(messageOut);
                cdWriter.flush();
                // get the initial nonce
                byte[] buffer = new byte[TCP_SINGLE_FRAME_SIZE];
                // Each reply is taken from a single read of at most 2048 bytes. Anything beyond
                // that first read is not used.
                int bytesRead = cdReader.read(buffer);
                if (bytesRead == -1) {
                    _logger.error("No response received from drawer.");
                    return null;
                }
                byte[] messageIn = new byte[bytesRead];
                System.arraycopy(buffer, 0, messageIn, 0, messageIn.length);
                if (isAlertReturned(messageIn)) {
                    cdWriter.close();
                    return null;
                }
                byte[] nonceReply = getReply(argCd.getKup(), messageIn,
                        oneTimeClientNonce);
                // "NResponse" is 9 characters, plus 1 separator, so the drawer nonce starts at
                // byte 10 of the reply and runs for 16 bytes. If getReply rejected the frame it
                // returned null; the copy then throws, the catch below logs it, and null is
                // returned.
                int nonceStartLocation = "NResponse".length() + 1;
                System.arraycopy(nonceReply, nonceStartLocation,
                        nonceFromCashDrawer, 0, nonceFromCashDrawer.length);
                String outCommand = argInput;
                drawerCommand = LF + outCommand + LF;
                bDrawerCommand = drawerCommand.getBytes(StandardCharsets.US_ASCII);
                // The real command is protected with the drawer's nonce, not the client's. The
                // drawer's reply must echo that same nonce, which is why getReplyString below
                // checks against nonceFromCashDrawer.
                messageOut = assembleMessage(argCd.getKup(),
                        nonceFromCashDrawer, bDrawerCommand, true);
                cdWriter.write(messageOut);
                cdWriter.flush();
                // With argIsResponse false the command is written and the socket closed without
                // waiting for an answer.
                if (argIsResponse) {
                    buffer = new byte[TCP_SINGLE_FRAME_SIZE];
                    bytesRead = cdReader.read(buffer);
                    if (bytesRead == -1) {
                        _logger.error("No response received from IP cash drawer.");
                        return null;
                    }
                    messageIn = new byte[bytesRead];
                    System.arraycopy(buffer, 0, messageIn, 0, messageIn.length);
                    if (isAlertReturned(messageIn)) {
                        return null;
                    }
                    reply = getReplyString(argCd.getKup(),
                            messageIn, nonceFromCashDrawer);
                }
            }
        } catch (Exception ex) {
            _logger.error("Error occurred communicating with the cash drawer.", ex);
        } finally {
            if (cdSocket != null) {
                try {
                    cdSocket.close();
                } catch (IOException ioe) {
                    _logger.error("Error occurred closing the cash drawer socket", ioe);
                }
            }
        }
        return reply;
    }

    protected void setClock(IIpCashDrawerDevice argCd) {
        StringBuilder sb = new StringBuilder(SET_CLOCK);
        // Formats as "HH:mm:ss" LF "MMddyyyy". The time is characters 0-7 and the date starts
        // after the line feed at index 8.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss" + LF + "MMddyyyy");
        String dateTime = sdf.format(new Date());
        sb.append(LF);
        sb.append(dateTime.substring(0, 8));
        sb.append(LF);
        sb.append(dateTime.substring(9));
        sendCommand(argCd, sb.toString(), false);
    }

    protected void setCredentials(IIpCashDrawerDevice argCd, String argOldIpAddress, long argOldTcpPort) {
        // The nonce and the change message are both protected with the kup the drawer currently
        // holds.
        byte[] nonce = getUdpNonce(argCd, argOldIpAddress, argOldTcpPort);
        if (nonce != null) {
            String creds = createCredentials();
            StringBuilder sb = new StringBuilder();
            createXmlStartTag(sb);
            createTag(sb, "PacketType", "TLSChange");
            createTag(sb, "ProductName", argCd.getProductName());
            createTag(sb, "SerialNum", argCd.getSerialNumber());
            createTag(sb, "MacAddr", argCd.getMacAddress());
            createTag(sb, "AESKey", hexString(getAese(creds)));
            createTag(sb, "MACKey", hexString(getHmac(creds)));
            createTag(sb, "USER", hexString(getUser(creds)));
            createTag(sb, "PASS", hexString(getPass(creds)));
            createXmlEndTag(sb);
            byte[] command = sb.toString().getBytes(StandardCharsets.US_ASCII);
            byte[] message = assembleMessage(argCd.getKup(),
                    nonce, command, true);
            udpSend(message, argOldIpAddress, argOldTcpPort);
            // The local kup is replaced only after the change has been sent under the old one.
            // Nothing confirms that the drawer applied it.
            argCd.setKup(creds);
            argCd.setKupUpdateDate(new Date());
            // wait for reboot
            waitForReboot();
        } else {
            _logger.error("Error setting credentials, the nonce is null,"
                    + " check that cash drawer "
                    + argCd.getCashDrawerId() + " is in the proper state.");
        }
    }

    protected void setStaticIp(IIpCashDrawerDevice argCd, String argOldIpAddress, long argOldTcpPort) {
        byte[] nonce = getUdpNonce(argCd, argOldIpAddress, argOldTcpPort);
        if (nonce == null) {
            _logger.error("Error setting credentials, the nonce is null,"
                    + " check that cash drawer "
                    + argCd.getCashDrawerId() + " is in the proper state.");
            return;
        }
        StringBuilder sb = new StringBuilder();
        createXmlStartTag(sb);
        createTag(sb, "PacketType", "Change");
        createTag(sb, "ProductName", argCd.getProductName());
        createTag(sb, "SerialNum", argCd.getSerialNumber());
        createTag(sb, "MacAddr", argCd.getMacAddress());
        createTag(sb, "IPAddr", argCd.getIpAddress());
        createTag(sb, "CMDPort", argCd.getTcpPort());
        createTag(sb, "SubnetMask", argCd.getSubnetMask());
        createTag(sb, "Gateway", argCd.getGateway());
        createTag(sb, "DNSHostName", argCd.getDnsHostName());
        // Static addressing is always forced, whatever DHCP state was discovered.
        createTag(sb, "DHCP", "Disable");
        createXmlEndTag(sb);
        byte[] command = sb.toString().getBytes(StandardCharsets.US_ASCII);
        byte[] message = assembleMessage(argCd.getKup(),
                nonce, command, true);
        // send the static ip address change to the drawer at its old address
        udpSend(message, argOldIpAddress, argOldTcpPort);
        // wait for reboot
        waitForReboot();
    }

    protected void udpSend(byte[] argCommand, String argOldIpAddress, long argOldTcpPort) {
        DatagramSocket datagramSocket = null;
        try {
            // set up the socket connection to send message to the cash drawer
            datagramSocket = new DatagramSocket();
            InetAddress ipAddress = InetAddress.getByName(argOldIpAddress);
            // send the message to the cash drawer
            datagramSocket.send(new DatagramPacket(argCommand, argCommand.length,
                    ipAddress, _udpPort));
        } catch (Exception ioe) {
            _logger.error("Error occurred sending a message.", ioe);
        } finally {
            if (datagramSocket != null) {
                datagramSocket.close();
            }
        }
    }

    protected byte[] udpSendReceive(byte[] argCommand, String argOldIpAddress, long argOldTcpPort) {
        DatagramPacket datagramPacket = null;
        DatagramSocket datagramSocket = null;
        byte[] response = null;
        try {
            // set up the socket connection to send message to the cash drawer
            datagramSocket = new DatagramSocket();
            InetAddress ipAddress = InetAddress.getByName(argOldIpAddress);
            // send the message to the cash drawer
            datagramSocket.send(new DatagramPacket(argCommand, argCommand.length,
                    ipAddress, _udpPort));
            // wait for a certain period time for the socket to respond
            datagramSocket.setSoTimeout(RECEIVE_SOCKET_TIMEOUT);
            // receive the cash drawer's response
            byte[] buffer = new byte[1024];
            datagramPacket = new DatagramPacket(buffer, buffer.length);
            datagramSocket.receive(datagramPacket);
            response = new byte[datagramPacket.getLength()];
            System.arraycopy(buffer, 0, response, 0, response.length);
        } catch (Exception ioe) {
            _logger.error("Error occurred sending/receiving a message.", ioe);
        } finally {
            if (datagramSocket != null) {
                datagramSocket.close();
            }
        }
        return response;
    }

    protected byte[] unpad(byte[] b) {
        // remove the padding of 0's and 0x80
        // index is at end of encrypted byte array
        int i = b.length - 1;
        int separatorFound = 0;
        // start with no separators in-hand
        if (b[i] == 0 || b[i] == (byte) 0x80) {
            // skip the padding of 0's and the 0x80
            while (separatorFound < 1) {
                if (b[i] == (byte) 0x80) {
                    separatorFound = 1;
                } else if (b[i] == 0 && i > 0) {
                    i--;
                } else {
                    // no 0x80 separator, the byte array was not padded, take it all
                    separatorFound = 1;
                    i = b.length;
                }
            }
        } else {
            // the byte array was not padded, take it all
            separatorFound = 1;
            i = b.length;
        }
        // An empty input reaches b[-1] above and throws. Callers pass whole cipher blocks.
        byte[] unpadded = new byte[i];
        System.arraycopy(b, 0, unpadded, 0, unpadded.length);
        return unpadded;
    }

    protected void waitForReboot() {
        // give the drawer about 30 seconds to reboot
        try {
            // An interrupt ends the wait early, and the caller continues as if the reboot were
            // done.
            Thread.sleep(REBOOT_TIME);
        } catch (InterruptedException ex) {
            // continue on
        }
    }
}

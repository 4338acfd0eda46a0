/*
 * Turns keystroke bursts from a keyboard-wedge scanner into JavaPOS scan data. The injected
 * dispatcher delivers key arrays to handleKeys once doClaim registers this handler, until
 * doRelease removes it. doOpen must run first: it builds the sentinel pair (failing if either
 * sentinel is empty), the bad-scan text, the timeout, the symbology list and the caps-lock option.
 * handleKeys drops bad or too-short scans, then strips the sentinels, stores the bytes and hands
 * them to the base class to decode and fire a data event.
 */
package dtv.hardware.service.scanner;

import dtv.hardware.keyboard.DefaultKeySentinalPair;
import dtv.hardware.keyboard.IKeySentinalPair;
import dtv.hardware.keyboard.IKeyStreamHandler;
import dtv.hardware.keyboard.IPosKeyEventDispatcher;
import dtv.hardware.service.DtvJposEntry;
import dtv.util.temp.InjectionHammer;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.nio.charset.StandardCharsets;

import javax.inject.Inject;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.EventCallbacks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WedgeScannerService extends AbstractScannerService implements IKeyStreamHandler {
    private static final Logger LOG = LogManager.getLogger(WedgeScannerService.class);
    private static final Toolkit TOOLKIT = Toolkit.getDefaultToolkit();
    
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Data members
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private String badScanText_ = "";
    
    /**
     * Returned by getStreamTimeout; doOpen replaces it with the streamTimeout property, again
     * defaulting to 1000.
     */
    private int streamTimeout_ = 1000;
    
    /**
     * When true and Caps Lock is on, capsToggle flips the case of ASCII letters before they are
     * compared or stored.
     */
    private boolean capsLockOnToggle_ = true;
    
    /**
     * Null before doOpen and after doClose; handleKeys, copyBytes and isBadScan all dereference
     * it.
     */
    private IKeySentinalPair sentinals_;
    
    /**
     * Used only by doClaim and doRelease, so it must be populated before the device is claimed.
     */
    @Inject
    private IPosKeyEventDispatcher _mainDispatcher;
    
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public WedgeScannerService (DtvJposEntry argEntry) {
        super(argEntry);
        InjectionHammer.forceAtInjectProcessing(this);
    }

    @Override
    public IKeySentinalPair getSentinals() {
        return sentinals_;
    }

    @Override
    public int getStreamTimeout() {
        return streamTimeout_;
    }

    @Override
    public void handleKeys(KeyEvent[] argKeys) {
        try {
            if (isBadScan(argKeys)) {
                LOG.debug("bad scan");
                return;
            }

            // A scan needs at least one key beyond both sentinels; with one-key sentinels each,
            // fewer than three keys are rejected.
            if (argKeys.length < (sentinals_.getBeginLength() + sentinals_.getEndLength() + 1)) {
                LOG.debug("bad scan");
                return;
            }

            // decodeDate reads the stored scan data, so it must follow setScanData; if events are
            // frozen or disabled, fireScanComplete sends nothing and the count of 1 stays pending.
            setScanData(copyBytes(argKeys));
            setDataCount(1);
            decodeDate();
            fireScanComplete();
        } catch (Throwable ex) {
            // Any failure is logged here so it never reaches the key dispatcher.
            LOG.error("CAUGHT EXCEPTION", ex);
        }
    }

    
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Protected Methods
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void doClaim(int argTimeout) {
        _mainDispatcher.addKeyStreamHandler(this);
    }

    @Override
    protected void doClose() {
        super.doClose();
        sentinals_ = null;
    }

    @Override
    protected void doOpen(String argLogicalDeviceName, EventCallbacks argEventCallbacks) throws JposException {
        super.doOpen(argLogicalDeviceName, argEventCallbacks);

        String beginSentinal = getProp("beginSentinal", ""); 
        String endSentinal = getProp("endSentinal", "");

        dumpSentinal("beginSentinal", beginSentinal);
        dumpSentinal("endSentinal", endSentinal);
        
        // Both sentinels are required; if either is empty the open fails and sentinals_ stays
        // unset.
        if ( !"".equals(beginSentinal) 
                && !"".equals(endSentinal)) {
            sentinals_ = new DefaultKeySentinalPair(beginSentinal, endSentinal);
        } else {
            throw new JposException(JposConst.JPOS_E_FAILURE, "problem with sentinal configuration");
        }
        
        // Wrapping the text in the sentinels lets isBadScan compare it against the whole key
        // array; sentinels "[" and "]" with the default give "[NR]", four characters.
        badScanText_ = beginSentinal + getProp("badScanText", "NR") + endSentinal;
        streamTimeout_ = getProp("streamTimeout", Integer.valueOf(1000));
        // Rebuilds the symbology list from the entry's id properties, replacing the list built in
        // super.doOpen.
        readSymbologyConfig();
        
        capsLockOnToggle_ = getProp("capsLockOnToggle", Boolean.valueOf(true));

        clearData();
    }

    @Override
    protected void doRelease() {
        _mainDispatcher.removeKeyStreamHandler(this);
    }

    @Override
    protected String getActualHardwareDescription() {
        return "Wedge Scanner";
    }

    @Override
    protected String getActualHardwareName() {
        return "WedgeScanner";
    }

    @Override
    protected String getActualServiceDescription() {
        return "Sample Vendor KeyEventDispatcher Wedge Scanner Service";
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Private Methods
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private char capsToggle(char c) {
        // Returns c unchanged when the option is off or Caps Lock is off, and also when the
        // toolkit cannot report the lock state; with Caps Lock on, 'a' becomes 'A' and digits pass
        // through.
        try {
            if (!capsLockOnToggle_ || !TOOLKIT.getLockingKeyState(KeyEvent.VK_CAPS_LOCK)) {
                return c;
            }

            // flip case
            if ('A' <= c && c <= 'Z') {
                return Character.toLowerCase(c);
            } else if ('a' <= c && c <= 'z') {
                return Character.toUpperCase(c);
            } else {
                return c;
            }
        } catch (HeadlessException ex) {
            return c;
        } catch (UnsupportedOperationException ex) {
            return c;
        }
    }

    private byte[] copyBytes(KeyEvent[] argScanned) {
        // Only keys between the sentinels are kept; six keys with one-key sentinels give four
        // characters, read from indices 1 to 4.
        int charCount = argScanned.length - sentinals_.getBeginLength() - sentinals_.getEndLength();
        char[] trackChars = new char[charCount];
        int keyIndex = sentinals_.getBeginLength();
        for (int i = 0; i < charCount; i++) {
            char c = argScanned[keyIndex++].getKeyChar();
            trackChars[i] = capsToggle(c);
        }
        // UTF-8 encoding means a non-ASCII key character yields more than one byte.
        return new String(trackChars).getBytes(StandardCharsets.UTF_8);
    }

    private void dumpSentinal(String argName, String argSentinal) {
        // Logs each sentinel character as its integer code, comma-separated; "AB" is logged as
        // name:{65,66}.
        if (LOG.isDebugEnabled()) {
            StringBuffer sb = new StringBuffer(argName);
            sb.append(":{");
            for (int i = 0; i < argSentinal.length(); i++) {
                sb.append("" + (int)argSentinal.charAt(i));
                if (i < argSentinal.length() - 1) {
                    sb.append(",");
                }
            }
            sb.append("}");
            LOG.debug(sb.toString());
        }
    }

    private boolean isBadScan(KeyEvent[] argScanned) {

        // A bad scan must have exactly as many keys as the wrapped bad-scan text has characters.
        if (argScanned.length != badScanText_.length()) {
            return false;
        }

        // Only positions between the sentinels are compared, after case correction; for "[NR]"
        // with four keys, indices 1 and 2 are checked.
        for (int i = sentinals_.getBeginLength(); i < argScanned.length - sentinals_.getEndLength(); i++) {
            if (badScanText_.charAt(i) != capsToggle(argScanned[i].getKeyChar())) {
                return false;
            }
        }
        return true;
    }

}

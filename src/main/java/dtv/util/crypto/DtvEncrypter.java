package dtv.util.crypto;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import dtv.util.Base64;

/**
 * Encrypts with AES-GCM under a named key; {@link DtvDecrypter} of the same name reverses it. The
 * key of a name is the Base64 AES key in the system property
 * <code>dtv.util.crypto.&lt;name&gt;.key</code>; without it the name has no key.
 * The result is Base64 of a random 12-byte IV followed by the cipher text and tag.
 */
public final class DtvEncrypter {

    static final String TRANSFORMATION = "AES/GCM/NoPadding";
    static final int IV_LEN = 12;
    static final int TAG_BITS = 128;

    private static final Map<String, DtvEncrypter> INSTANCES = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    public static DtvEncrypter getInstance(String argKeyName) {
        return INSTANCES.computeIfAbsent(argKeyName, n -> new DtvEncrypter(keyFor(n)));
    }

    /** The AES key of the name (see the class comment). */
    static SecretKey keyFor(String argKeyName) {
        String configured = System.getProperty("dtv.util.crypto." + argKeyName + ".key");
        if (configured == null) {
            throw new IllegalStateException("no key is set in the system property dtv.util.crypto." + argKeyName + ".key");
        }
        return new SecretKeySpec(Base64.base64ToByteArray(configured), "AES");
    }

    private final SecretKey key_;

    private DtvEncrypter(SecretKey argKey) {
        key_ = argKey;
    }

    public String encryptToString(byte[] argPlain) {
        try {
            byte[] iv = new byte[IV_LEN];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key_, new GCMParameterSpec(TAG_BITS, iv));
            byte[] out = new byte[IV_LEN + cipher.getOutputSize(argPlain.length)];
            System.arraycopy(iv, 0, out, 0, IV_LEN);
            cipher.doFinal(argPlain, 0, argPlain.length, out, IV_LEN);
            return Base64.byteArrayToBase64(out);
        }
        catch (GeneralSecurityException ex) {
            throw new IllegalStateException("encryption failed", ex);
        }
    }
}

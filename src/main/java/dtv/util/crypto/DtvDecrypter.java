/*
 * Decrypts Base64 text made by DtvEncrypter under the same key name, caching one instance per name
 * with the key read from the encrypter's system property. The first IV_LEN bytes of the decoded
 * input are the GCM IV and the rest is cipher text plus tag.
 */
package dtv.util.crypto;

import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import dtv.util.Base64;

/**
 * Reverses {@link DtvEncrypter} of the same key name.
 */
public final class DtvDecrypter {

    private static final Map<String, DtvDecrypter> INSTANCES = new ConcurrentHashMap<>();

    public static DtvDecrypter getInstance(String argKeyName) {
        // keyFor throws IllegalStateException when the key property is unset, and computeIfAbsent
        // then caches nothing for that name.
        return INSTANCES.computeIfAbsent(argKeyName, n -> new DtvDecrypter(DtvEncrypter.keyFor(n)));
    }

    private final SecretKey key_;

    private DtvDecrypter(SecretKey argKey) {
        key_ = argKey;
    }

    /**
     * @throws IllegalArgumentException if the text was not made by the encrypter of this key
     */
    public byte[] decryptToBytes(String argEncrypted) {
        byte[] in = Base64.base64ToByteArray(argEncrypted);
        // Shorter input cannot even hold the IV.
        if (in.length < DtvEncrypter.IV_LEN) {
            throw new IllegalArgumentException("not an encrypted value");
        }
        try {
            Cipher cipher = Cipher.getInstance(DtvEncrypter.TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key_, new GCMParameterSpec(DtvEncrypter.TAG_BITS, in, 0, DtvEncrypter.IV_LEN));
            return cipher.doFinal(in, DtvEncrypter.IV_LEN, in.length - DtvEncrypter.IV_LEN);
        }
        catch (GeneralSecurityException ex) {
            throw new IllegalArgumentException("cannot decrypt the value", ex);
        }
    }
}

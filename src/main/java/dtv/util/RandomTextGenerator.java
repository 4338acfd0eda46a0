package dtv.util;

import java.security.SecureRandom;

/**
 * Random text of letters and digits from a cryptographically strong generator.
 */
public final class RandomTextGenerator {

    /**
     * One shared generator; SecureRandom may be used by several threads at once.
     */
    private static final RandomTextGenerator INSTANCE = new RandomTextGenerator();
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    public static RandomTextGenerator getInstance() {
        return INSTANCE;
    }

    private final SecureRandom random_ = new SecureRandom();

    private RandomTextGenerator() {
    }

    /** A random text of that many ASCII letters and digits. */
    public String nextRandom(int argLength) {
        // Zero gives ""; a negative length throws NegativeArraySizeException.
        char[] c = new char[argLength];
        for (int i = 0; i < argLength; i++) {
            // nextInt(62) is uniform, so every letter and digit is equally likely.
            c[i] = CHARS.charAt(random_.nextInt(CHARS.length()));
        }
        return new String(c);
    }
}

package dtv.hardware.inputrules;

import dtv.hardware.keyboard.KeyboardInput;
import dtv.pos.iframework.hardware.IInput;
import dtv.util.StringUtils;
import dtv.util.config.ConfigUtils;
import dtv.util.config.IConfigObject;
import dtv.util.config.StringConfig;
import dtv.util.crypto.EncString;

/**
 * This class evaluates numeric input data using a mod X check digit algorithm
 * <p>
 * The mod-X algorithm is used to verify checksum values which can be calculated from a product of an
 * alternating weighted digit. Two weights are used, X and Y, where X is start the weight and Y is the
 * alternating weight. All digits from right to left are iteratively added according to this, where X
 * starts the weight for the right-most digit, Y is used for the next digit to the left, X for the next,
 * etc. This addition is done on each digit where the weight is multiplied by the integral value of the
 * digit.
 */
public class CheckDigitRule extends AbstractInputRule {

    /**
     * Convenience method to execute the algorithm with a specified modulus value.
     *
     * @param argMod  the mod value to use
     * @param argData the data to test
     * @return True if it passes the check, false otherwise
     * @see #CheckDigitRule(java.lang.Integer)
     * @see #checkRule(IInput)
     * @deprecated Use {@link #checkModX(int, EncString)} instead
     */
    @Deprecated
    public static boolean checkModX(int argMod, String argData) {
        // Wraps the plain string in a KeyboardInput so the check runs through the same checkRule
        // path, including the inverted flag.
        CheckDigitRule rule = new CheckDigitRule(argMod);
        return rule.checkRule(new KeyboardInput(argData));
    }

    /**
     * Convenience method to execute the algorithm with a specified modulus value.
     *
     * @param argMod  the mod value to use
     * @param argData the data to test
     * @return True if it passes the check, false otherwise
     * @see #CheckDigitRule(java.lang.Integer)
     * @see #checkRule(IInput)
     */
    public static boolean checkModX(int argMod, EncString argData) {
        CheckDigitRule rule = new CheckDigitRule(argMod);
        return rule.checkRule(new KeyboardInput(argData));
    }

    /**
     * Stays null until a mod is given by constructor or the "mod" key; checkRuleImpl throws while
     * it is null.
     */
    private Integer mod_ = null;
    private int initialWeight_ = 1;
    private int weight1_ = 1;
    private int weight2_ = 2;
    private int start_ = 0;
    /**
     * The default end of Integer.MAX_VALUE together with start 0 means the whole input is checked
     * unless configured otherwise.
     */
    private int end_ = Integer.MAX_VALUE;
    private boolean flattenChecksum_ = true;

    /**
     * Constructor
     * <p>
     * Should only be called by the config parsing code.
     */
    public CheckDigitRule() {
    }

    /**
     * Constructor expecting mod value
     *
     * @param argMod the mod value to use
     */
    public CheckDigitRule(Integer argMod) {
        this.mod_ = argMod;
    }

    /**
     * Constructor expecting key/value pairs
     * <p>
     * Supports the following parameter keys: mod, weight1, weight2, initialWeight, flattenChecksum, start and
     * end.
     * <p>
     * @param argConfigs
     */
    public CheckDigitRule(String argConfigs) {
        // Pairs are separated by ';' and key from value by '='; for example
        // "mod=10;weight1=1;weight2=2".
        String[] paramPairs = StringUtils.split(argConfigs, ';');
        for (String pair : paramPairs) {
            String[] parts = StringUtils.split(pair, '=');
            // A pair with no '=' or with more than one makes the whole string rejected, not only
            // that pair.
            if (parts.length != 2) {
                throw new IllegalArgumentException("unable to parse \"" + argConfigs + "\"");
            }
            setParam(parts[0], new StringConfig(parts[1]));
        }
    }

    /** {@inheritDoc} */
    @Override
    public void setParam(String argKey, IConfigObject argValue) {
        if ("mod".equalsIgnoreCase(argKey)) {
            this.mod_ = ConfigUtils.toInt(argValue);
        } else if ("weight1".equalsIgnoreCase(argKey)) {
            this.weight1_ = ConfigUtils.toInt(argValue);
        } else if ("weight2".equalsIgnoreCase(argKey)) {
            this.weight2_ = ConfigUtils.toInt(argValue);
        } else if ("initialWeight".equalsIgnoreCase(argKey)) {
            this.initialWeight_ = ConfigUtils.toInt(argValue);
        } else if ("flattenChecksum".equalsIgnoreCase(argKey)) {
            this.flattenChecksum_ = ConfigUtils.toBoolean(argValue);
        } else if ("start".equalsIgnoreCase(argKey)) {
            this.start_ = ConfigUtils.toInt(argValue);
        } else if ("end".equalsIgnoreCase(argKey)) {
            this.end_ = ConfigUtils.toInt(argValue);
        } else {
            super.setParam(argKey, argValue);
        }
    }

    /**
     * Applies mod X algorithm where all of the special cases are applied.
     * <p>
     * Returns false when an non-numeric character is encountered.
     *
     * @param argInput the data to test
     * @return True if it passes the check digit, false otherwise
     */
    @Override
    protected boolean checkRuleImpl(IInput argInput) {
        if (mod_ == null) {
            throw new IllegalStateException("misconfigured CheckDigitRule mod='" + mod_ + "'");
        }
        if (argInput.getData() == null) {
            return false;
        }
        // Only the characters from start_ to end_ are checked, so a prefix or suffix can be
        // excluded from the digit check.
        String data = StringUtils.slice(EncString.getSensitiveData(argInput.getData()), start_, end_);
        int weight = initialWeight_;
        int checkDigit = 0;
        // Digits are read right to left, so initialWeight_ applies to the rightmost digit.
        for (int i = data.length() - 1; i >= 0; i--) {
            char c = data.charAt(i);
            // Any non-digit, including a space or dash, fails the check at once instead of being
            // skipped.
            if (!Character.isDigit(c)) {
                return false;
            }
            int weightedDigit = weight * (data.charAt(i) - '0');
            // Two-digit products are reduced to their digit sum, for example 7 * 2 = 14 becomes 1
            // + 4 = 5.
            if (flattenChecksum_ && weightedDigit > 9) {
                weightedDigit = (weightedDigit / 10) + (weightedDigit % 10);
            }
            checkDigit = checkDigit + weightedDigit;
            // The weight toggles by comparing against weight1_; if initialWeight_ equals neither
            // weight, the second digit gets weight1_. If weight1_ equals weight2_, every digit
            // gets the same weight.
            if (weight == this.weight1_) {
                weight = this.weight2_;
            } else {
                weight = this.weight1_;
            }
        }
        // An empty range gives a sum of 0 and therefore passes; a configured mod of 0 throws
        // ArithmeticException here.
        return 0 == checkDigit % mod_;
    }
}

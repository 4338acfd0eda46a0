/*
 * Holds one read of a check's MICR line, split into transit, account and serial numbers, plus an
 * amount and a one-digit field kept in epc_. Three constructors fill it: from a JavaPOS MICR
 * device, whose raw text is either parsed here by decodeData or replaced by the device's own
 * parsed fields; from a raw digit string plus a known check number; or from parts already
 * separated. Fields start as the empty ERROR_VALUE and are set only during construction.
 * cleanData, which strips spaces and dashes, runs last in every path except the device-parsed one.
 */
package dtv.hardware.micr;

import dtv.pos.iframework.hardware.AbstractInput;
import dtv.pos.iframework.hardware.IHardwareType;
import dtv.util.crypto.EncString;

import jpos.JposException;
import jpos.MICR;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MicrRead extends AbstractInput {

    private static final Logger LOG = LogManager.getLogger(MicrRead.class);
    /**
     * Value every parsed field starts at and is reset to when a device call fails or a serial
     * number is rejected; the length and equality checks below treat it as not found.
     */
    private static final String ERROR_VALUE = "";

    /**
     * Picks the serial number out of a space-separated group: the first part with at least three
     * digits, otherwise the last part.
     */
    protected static String reconfirmSerialNumber(String argNumber) {
        // Splitting on a single space keeps empty parts between doubled spaces, and an all-space
        // string gives an empty array, hence the length check. Example: "12 0042 9" returns
        // "0042", because "12" has only two digits.
        String[] parts = argNumber.split(" ");
        for (String part : parts) {
            if (getNumericCount(part) >= 3) {
                return part;
            }
        }
        if (parts.length == 0) {
            return "";
        } else {
            return parts[parts.length - 1];
        }
    }

    /**
     * Each device getter logs a JposException and returns ERROR_VALUE, so a device error leaves
     * the field empty instead of failing construction.
     */
    private static String getAccountNumber(MICR argMicrControl) {
        try {
            return argMicrControl.getAccountNumber();
        } catch (JposException ex) {
            LOG.warn("problem calling getAccountNumber", ex);
            return ERROR_VALUE;
        }
    }

    /**
     * Counts ASCII digits anywhere in the string, not a run of them: "1-2a3" gives 3. The
     * thresholds below (3 for a serial, 6 left for an account, 10 for a split) use this count, not
     * the length.
     */
    private static int getNumericCount(String s) {
        int index = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ('0' <= c && c <= '9') {
                index++;
            }
        }
        return index;
    }

    /**
     * Static, so it can run inside the super(...) argument before the instance exists.
     */
    private static String getRawData(MICR argMicrControl) {
        try {
            return argMicrControl.getRawData();
        } catch (JposException ex) {
            LOG.warn("problem calling getRawData", ex);
            return ERROR_VALUE;
        }
    }

    private static String getSerialNumber(MICR argMicrControl) {
        try {
            return argMicrControl.getSerialNumber();
        } catch (JposException ex) {
            LOG.warn("problem calling getSerialNumber", ex);
            return ERROR_VALUE;
        }
    }

    private static String getTransitNumber(MICR argMicrControl) {
        try {
            return argMicrControl.getTransitNumber();
        } catch (JposException ex) {
            LOG.warn("problem calling getTransitNumber", ex);
            return ERROR_VALUE;
        }
    }
    private String accountNumber_ = ERROR_VALUE;
    private String amount_ = ERROR_VALUE;
    /**
     * Stays UNKNOWN unless decodeData or the raw-string constructor assigns PERSONAL or BUSINESS.
     */
    private CheckType checkType_ = CheckType.UNKNOWN;
    private String epc_ = ERROR_VALUE;
    private String serialNumber_ = ERROR_VALUE;
    private String transitNumber_ = ERROR_VALUE;
    private final boolean isValid_;

    public MicrRead(MICR argMicrControl, IHardwareType argSourceType,
            boolean argIsError, boolean argParseData) {
        // An error read stores blank data; otherwise the device's raw text becomes the input data,
        // which decodeData and checkValidChars read back through getData().
        super(argIsError
                ? EncString.blank()
                : EncString.valueOf(getRawData(argMicrControl).toCharArray()),
                argSourceType, argIsError, null);

        if (!argIsError) {
            if (argParseData) {
                // checkType_ is set only on this path; the device-parsed branch leaves it UNKNOWN
                // and skips cleanData.
                decodeData();
            } else {
                this.accountNumber_ = getAccountNumber(argMicrControl);
                this.serialNumber_ = getSerialNumber(argMicrControl);
                this.transitNumber_ = getTransitNumber(argMicrControl);

            }
        }
        // A '?' anywhere in the raw text marks the read invalid, whichever branch above ran.
        this.isValid_ = checkValidChars(EncString.getSensitiveData(getData()));
    }

    /**
     * Expects the transit number as the first 9 characters, or the 9 after a leading check number;
     * shorter input makes substring throw StringIndexOutOfBoundsException. isValid is always true
     * here.
     */
    public MicrRead(String argMicrData, String argCheckNumber, IHardwareType argHardwareType) {
        super(EncString.valueOf(argMicrData.toCharArray()), argHardwareType, false, null);
        this.isValid_ = true;
        this.serialNumber_ = argCheckNumber;

        int checkLength = argCheckNumber.length();
        if (checkLength == 0) {
            this.transitNumber_ = argMicrData.substring(0, 9);
            this.accountNumber_ = argMicrData.substring(9);
            this.checkType_ = CheckType.UNKNOWN;
        } else if (argMicrData.substring(argMicrData.length() - checkLength).equals(argCheckNumber)) {
            this.transitNumber_ = argMicrData.substring(0, 9);
            this.accountNumber_ = argMicrData.substring(9, argMicrData.length() - checkLength);
            this.checkType_ = CheckType.PERSONAL;
        } else if (argMicrData.startsWith(argCheckNumber)) {
            this.transitNumber_ = argMicrData.substring(checkLength, 9 + checkLength);
            this.accountNumber_ = argMicrData.substring(checkLength + 9);
            this.checkType_ = CheckType.BUSINESS;
        } else if (argMicrData.substring(9, 9 + checkLength).equals(argCheckNumber)) {
            this.transitNumber_ = argMicrData.substring(0, 9);
            this.accountNumber_ = argMicrData.substring(checkLength + 9);
            this.checkType_ = CheckType.PERSONAL;
        } else {
            throw new IllegalArgumentException("unable to parse micr data");
        }
        cleanData();
    }

    /**
     * Raw data is blank, so the parts are never parsed or checked for '?', and checkType stays
     * UNKNOWN.
     */
    public MicrRead(String argTransit, String argAccount, String argCheckNumber, IHardwareType argHardwareType) {
        super(EncString.blank(), argHardwareType, false, null);
        this.isValid_ = true;
        this.transitNumber_ = argTransit;
        this.accountNumber_ = argAccount;
        this.serialNumber_ = argCheckNumber;

        cleanData();
    }

    public String getAccountNumber() {
        return this.accountNumber_;
    }

    public CheckType getCheckType() {
        return this.checkType_;
    }

    public String getSerialNumber() {
        return this.serialNumber_;
    }

    public String getTransitNumber() {
        return this.transitNumber_;
    }

    public boolean isValid() {
        return this.isValid_;
    }

    /**
     * Prints only the flags and source type; neither the raw text nor the parsed numbers appear.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[MicrRead");
        sb.append(" valid=").append(this.isValid_);
        sb.append(",isError=").append(isError());
        sb.append(",sourceType=").append(getSourceType());
        sb.append("]");
        return sb.toString();
    }

    private boolean checkValidChars(String argRawData) {
        int dataLen = argRawData.length();
        for (int j = 0; j < dataLen; j++) {
            char c = argRawData.charAt(j);
            if (c == '?') {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes every space, then every dash, from all five fields. replaceAll takes a regex, but "
     * " and "-" match literally.
     */
    private void cleanData() {
        this.accountNumber_ = this.accountNumber_.replaceAll(" ", "");
        this.amount_ = this.amount_.replaceAll(" ", "");
        this.epc_ = this.epc_.replaceAll(" ", "");
        this.serialNumber_ = this.serialNumber_.replaceAll(" ", "");
        this.transitNumber_ = this.transitNumber_.replaceAll(" ", "");

        this.accountNumber_ = this.accountNumber_.replaceAll("-", "");
        this.amount_ = this.amount_.replaceAll("-", "");
        this.epc_ = this.epc_.replaceAll("-", "");
        this.serialNumber_ = this.serialNumber_.replaceAll("-", "");
        this.transitNumber_ = this.transitNumber_.replaceAll("-", "");
    }

    /**
     * Splits the raw text at the last 't': the front holds 't'-bracketed transit text and, on
     * business checks, an 'o'-bracketed serial; the tail holds the account, a personal serial and
     * an 'a'-bracketed amount. Example: "o0042ot123456789t987654o" gives transit "123456789",
     * serial "0042", account "987654", BUSINESS; "t123456789t987654o1001" gives account "987654",
     * serial "1001", PERSONAL.
     */
    private void decodeData() {
        String data = EncString.getSensitiveData(getData());
        String textToEndOfTransit = "";
        String workingSubset = "";
        int lastTransitCharIndex = data.lastIndexOf("t");
        int foundAgain = 0;
        // Without any 't' the whole text is treated as the tail.
        if (lastTransitCharIndex == -1) {
            textToEndOfTransit = ERROR_VALUE;
            workingSubset = data;
        } else {
            // The front keeps the last 't' itself so the pair search below can find it; a trailing
            // 't' leaves an empty tail.
            textToEndOfTransit = data.substring(0, lastTransitCharIndex + 1);
            if (lastTransitCharIndex != data.length()) {
                workingSubset = data.substring(lastTransitCharIndex + 1);
            }

        }

        if (textToEndOfTransit.length() > 0) {
            int dataCursor = textToEndOfTransit.indexOf("t");
            if (dataCursor == textToEndOfTransit.length()) {
                foundAgain = -1;
            } else {
                foundAgain = textToEndOfTransit.indexOf("t", dataCursor + 1);
            }
            if (dataCursor != -1 && foundAgain != -1) {
                transitNumber_ = textToEndOfTransit.substring(dataCursor + 1, foundAgain);
            }
            if (dataCursor != -1) {
                // The text before the first 't' is cut at its last 't', 'o' or 'a' marker: one
                // digit there goes to epc_, and several digits become the transit only if no 't'
                // pair supplied one.
                String textToFirstTransitChar = textToEndOfTransit.substring(0, dataCursor);
                String parts[];
                parts = textToFirstTransitChar.split("[toa]");
                if (parts.length > 0) {
                    textToFirstTransitChar = parts[parts.length - 1];
                }
                int numberCount = getNumericCount(textToFirstTransitChar);
                if (numberCount == 1) {
                    epc_ = textToFirstTransitChar;
                } else if ((numberCount > 1) && (ERROR_VALUE.equals(transitNumber_))) {
                    transitNumber_ = textToFirstTransitChar;
                }

            }
            // A pair of 'o' marks brackets the serial; a single 'o' takes everything before it.
            dataCursor = textToEndOfTransit.indexOf("o");
            if (dataCursor != textToEndOfTransit.length()) {
                foundAgain = textToEndOfTransit.indexOf("o", dataCursor + 1);
            } else {
                foundAgain = -1;
            }
            if (dataCursor != -1 && foundAgain != -1) {
                serialNumber_ = textToEndOfTransit.substring(dataCursor + 1, foundAgain);
            } else if (dataCursor != -1) {
                serialNumber_ = textToEndOfTransit.substring(0, dataCursor);
            }
            // The front serial decides the type: three or more digits means BUSINESS; otherwise it
            // is cleared and the check is PERSONAL, which lets the tail supply the serial.
            int numberCount = getNumericCount(serialNumber_);
            if (numberCount < 3) {
                serialNumber_ = ERROR_VALUE;
                checkType_ = CheckType.PERSONAL;
            } else {
                checkType_ = CheckType.BUSINESS;
            }
        }

        if (workingSubset.length() != 0) {
            // An 'a' pair is the amount; it is cut out so the 'o' search below sees only account
            // and serial text.
            int found = workingSubset.indexOf("a");
            if (found != workingSubset.length()) {
                foundAgain = workingSubset.indexOf("a", found + 1);
            }
            if (found != -1 && foundAgain != -1) {
                amount_ = workingSubset.substring(found + 1, foundAgain);
                workingSubset = ERROR_VALUE + workingSubset.substring(0, found) + workingSubset.substring(foundAgain + 1);
            }

            found = workingSubset.indexOf("o");
            if (found != workingSubset.length()) {
                foundAgain = workingSubset.indexOf("o", found + 1);
            } else {
                foundAgain = -1;
            }
            String numberGroup1 = ERROR_VALUE;
            String numberGroup2 = ERROR_VALUE;
            String numberGroup3 = ERROR_VALUE;
            // Groups are the text before the first 'o', between the two 'o' marks and after the
            // last one; with no 'o' the whole tail is group 3.
            if (found == -1 && foundAgain == -1) {
                numberGroup3 = workingSubset;
            } else {
                if (found != -1) {
                    numberGroup1 = workingSubset.substring(0, found);
                }

                if (found != -1 && foundAgain != -1) {
                    numberGroup2 = workingSubset.substring(found + 1, foundAgain);
                }

                if (foundAgain != -1) {
                    numberGroup3 = workingSubset.substring(foundAgain + 1);
                } else if (found != -1) {
                    numberGroup3 = workingSubset.substring(found + 1);
                    // After a single 'o', only the piece after the last 't', 'o' or 'a' marker is
                    // kept.
                    String[] parts = numberGroup3.split("[toa]");
                    if (parts.length > 0) {
                        numberGroup3 = parts[parts.length - 1];
                    }
                }

            }
            // Digits between an 'o' pair make that the account; unless a business serial is
            // already set, the serial comes from group 1, or from group 3 when group 1 has no
            // digits.
            if (getNumericCount(numberGroup2) != 0) {
                accountNumber_ = numberGroup2;
                if (this.checkType_ != CheckType.BUSINESS) {
                    if (getNumericCount(numberGroup1) == 0) {
                        serialNumber_ = numberGroup3;
                    } else {
                        serialNumber_ = numberGroup1;
                    }
                }
            } else if (getNumericCount(numberGroup1) != 0) {
                // Group 1 is the account; a personal check then takes its serial from one of the
                // formats below, tried in order.
                accountNumber_ = numberGroup1;
                if (checkType_ != CheckType.BUSINESS) {
                    if (getNumericCount(numberGroup3) != 0) {
                        boolean formatDetermined = false;

                        // NNNN-account form: "1234-567890" gives serial "1234" and account
                        // "567890"; both halves must be all digits.
                        if ((numberGroup1.length() >= 6) && (numberGroup1.indexOf("-") == 4)) {
                            String candidateSerial = numberGroup1.substring(0, 4);
                            String candidateAccount = numberGroup1.substring(5);
                            if ((getNumericCount(candidateSerial) == candidateSerial.length())
                                    && (getNumericCount(candidateAccount) == candidateAccount.length())) {
                                serialNumber_ = candidateSerial;
                                accountNumber_ = candidateAccount;
                                formatDetermined = true;
                            }
                        }
                        // NNNN space account form, with group 3 starting in three digits that end
                        // the text or are followed by a space or 'a'. The digit-count test ensures
                        // parseInt below cannot fail.
                        if (!formatDetermined && (numberGroup1.length() >= 5 && numberGroup3.length() >= 3)) {
                            if (numberGroup1.indexOf(" ") == 4
                                    && (getNumericCount(numberGroup1.substring(0, 4)) == 4)
                                    && (getNumericCount(numberGroup3.substring(0, 3)) == 3)
                                    && ((numberGroup3.length() == 3)
                                    || (numberGroup3.length() > 3
                                    && (numberGroup3.charAt(3) == ' ' || numberGroup3.charAt(3) == 'a')))) {
                                int productCode = Integer.parseInt(numberGroup3.substring(0, 3));
                                // Values 0 to 9 keep the serial in group 1: "1234 567890" with
                                // "005" gives serial "1234" and account "567890"; with "123" the
                                // serial is "123" and all of group 1 stays the account.
                                if (0 <= productCode && productCode <= 9) {
                                    serialNumber_ = numberGroup1.substring(0, 4);
                                    accountNumber_ = numberGroup1.substring(5);
                                    formatDetermined = true;
                                } else {
                                    serialNumber_ = numberGroup3.substring(0, 3);
                                    accountNumber_ = numberGroup1;
                                    formatDetermined = true;
                                }
                            }
                        }
                        if (!formatDetermined) {
                            // No format matched, so group 3's first part with three or more digits
                            // is the serial.
                            serialNumber_ = reconfirmSerialNumber(numberGroup3);
                        }
                    }
                }

            } else {
                // No digits before or between 'o' marks, so the text after the last 'o' is the
                // account.
                accountNumber_ = numberGroup3;
            }
        }
        // Any serial with fewer than three digits is dropped before the fallback splits below.
        if (getNumericCount(serialNumber_) < 3) {
            serialNumber_ = ERROR_VALUE;
        }
        // Trimming first keeps leading or trailing spaces from being taken as separators below.
        accountNumber_ = accountNumber_.trim();
        amount_ = amount_.trim();
        epc_ = epc_.trim();
        serialNumber_ = serialNumber_.trim();
        transitNumber_ = transitNumber_.trim();

        //Check for separated serial number
        if ((serialNumber_.length() == 0) && (accountNumber_.length() != 0)) {
            // With no serial, the account is split at its first separator, the earlier of a dash
            // or a space. The prefix becomes the serial if it has at least three digits and at
            // least six remain: "1234 5678901" gives serial "1234" and, after trimming, account
            // "5678901".
            int spaceIndex = accountNumber_.indexOf(" ");
            int dashIndex = accountNumber_.indexOf("-");
            int acctNbrLength = getNumericCount(accountNumber_);
            if (spaceIndex != -1 || dashIndex != -1) {
                String acctNbrPart1 = null;
                int acctNbrSeperatorIndex = 0;
                if ((spaceIndex > dashIndex && dashIndex != -1) || spaceIndex == -1) {
                    acctNbrPart1 = accountNumber_.substring(0, dashIndex);
                    acctNbrSeperatorIndex = dashIndex;
                } else {
                    acctNbrPart1 = accountNumber_.substring(0, spaceIndex);
                    acctNbrSeperatorIndex = spaceIndex;
                }
                int acctNbrPart1Length = getNumericCount(acctNbrPart1);
                if ((acctNbrPart1Length >= 3) && acctNbrLength - acctNbrPart1Length >= 6) {
                    this.serialNumber_ = acctNbrPart1;
                    this.accountNumber_ = accountNumber_.substring(acctNbrSeperatorIndex);
                } else {
                    // Otherwise the last separator is tried with the same digit limits, and the
                    // suffix, separator included, becomes the serial: "12-567890-4321" gives
                    // account "12-567890" and serial "-4321", whose dash cleanData removes.
                    int acctNbrLastSpaceIndex = accountNumber_.lastIndexOf(" ");
                    int acctNbrLastDashIndex = accountNumber_.lastIndexOf("-");
                    if (acctNbrLastSpaceIndex != -1 || acctNbrLastDashIndex != -1) {
                        String acctNbrPart2 = ERROR_VALUE;
                        int acctNbrPart2Index;
                        if (acctNbrLastSpaceIndex > acctNbrLastDashIndex) {
                            acctNbrPart2 = accountNumber_.substring(acctNbrLastSpaceIndex);
                            acctNbrPart2Index = acctNbrLastSpaceIndex;
                        } else {
                            acctNbrPart2 = accountNumber_.substring(acctNbrLastDashIndex);
                            acctNbrPart2Index = acctNbrLastDashIndex;
                        }
                        int acctNbrPart2Length = getNumericCount(acctNbrPart2);
                        if ((acctNbrPart2Length >= 3) && acctNbrLength - acctNbrPart2Length >= 6) {
                            this.serialNumber_ = acctNbrPart2;
                            this.accountNumber_ = accountNumber_.substring(0, acctNbrPart2Index);
                        }
                    }
                }
                accountNumber_ = accountNumber_.trim();
                serialNumber_ = serialNumber_.trim();
            }
        } else if ((serialNumber_.length() != 0) && this.checkType_ != CheckType.BUSINESS) {
            // Strip the serial number when it is repeated at the start or end of the account number
            if (getNumericCount(accountNumber_) - getNumericCount(serialNumber_) >= 6) {
                // The six-digit margin keeps an account that is mostly serial from being emptied:
                // account "10015556667777" with serial "1001" becomes "5556667777".
                if (accountNumber_.startsWith(serialNumber_)) {
                    accountNumber_ = accountNumber_.substring(serialNumber_.length());
                } else if (accountNumber_.endsWith(serialNumber_)) {
                    accountNumber_ = accountNumber_.substring(0, accountNumber_.length() - serialNumber_.length());
                }
                accountNumber_ = accountNumber_.trim();
            }
        }
        //check for no serial or separation
        if ((serialNumber_.length() == 0) && (accountNumber_.length() != 0)
                && ((accountNumber_.indexOf(" ") == -1) && (accountNumber_.indexOf("-") == -1))
                && (getNumericCount(accountNumber_) >= 10)) {
            // A plain account of ten or more digits with no serial gives up its first four
            // characters as the serial: "12345678901" becomes serial "1234" and account "5678901".
            serialNumber_ = accountNumber_.substring(0, 4);
            accountNumber_ = accountNumber_.substring(4);
        }
        // Removes spaces and dashes still inside fields, such as the separator kept at the start
        // of a split account.
        cleanData();
    }
}

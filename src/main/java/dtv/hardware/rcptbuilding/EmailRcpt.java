package dtv.hardware.rcptbuilding;

/**
 * A receipt that also carries a destination email address. The address stays null unless it is
 * given to the one-argument constructor or set later.
 */
public class EmailRcpt extends Rcpt {

    private static final long serialVersionUID = 1L;

    private String emailAddress;

    /**
     * constructor without argData
     */
    public EmailRcpt() {
        super();
    }

    /**
     * constructor with email address and no data. Data will expect to be passed in and the emailAddress here is the destination email address to send to.
     *
     * @param argEmailAddress
     */
    public EmailRcpt(String argEmailAddress) {
        super();
        this.emailAddress = argEmailAddress;
    }

    /**
     * constructor with data and document id
     *
     * @param argData
     * @param argDocumentId
     */
    public EmailRcpt(String argData, String argDocumentId) {
        // This constructor leaves the email address null.
        super(argData, argDocumentId);
    }

    public String getEmailAddress() {
        return this.emailAddress;
    }

    public void setEmailAddress(String argEmailAddress) {
        this.emailAddress = argEmailAddress;
    }

}

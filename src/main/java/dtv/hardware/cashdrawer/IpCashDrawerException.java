/*
 * Checked exception for cash drawer failures, with an optional message.
 */
package dtv.hardware.cashdrawer;

public class IpCashDrawerException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public IpCashDrawerException() {
		super();
	}

	public IpCashDrawerException(String msg) {
		super(msg);
	}

}

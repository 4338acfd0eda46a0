/*
 * Contract for receipt-sign devices: sign a POS transaction using parameters keyed by type-safe
 * map keys, reporting failure as RcptSignException.
 */
package dtv.hardware.rcptsign;

import dtv.hardware.IDtvDevice;
import dtv.util.TypeSafeMapKey;
import dtv.xst.dao.trn.IPosTransaction;

import java.util.Map;

public interface IDtvRcptSignDevice extends IDtvDevice {

    public final static String RCPT_SIGN_EVENTS = "dtv.hardware.input.RcptSign";

    public void signTransaction(IPosTransaction argTransaction,
            Map<TypeSafeMapKey<?>, ?> argParameters) throws RcptSignException;

}

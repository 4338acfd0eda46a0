/*
 * Card tender line that also needs authorization, exposing account, holder, expiry and track data.
 */
package dtv.xst.dao.ttr;

import dtv.util.crypto.EncString;
import dtv.xst.dao.trl.IAuthorizableLineItem;

/**
 * A credit or debit card tender line.
 */
public interface ICreditDebitTenderLineItem extends ITenderLineItem, IAuthorizableLineItem {

    String getAccountNumber();

    String getCustomerName();

    String getExpirationDateString();

    /**
     * Track data comes as EncString, not plain text.
     */
    EncString getTrack1();

    EncString getTrack2();

    EncString getTrack3();
}

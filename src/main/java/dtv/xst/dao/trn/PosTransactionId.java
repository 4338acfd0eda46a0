/*
 * Keys a POS transaction by organization, store, register, sequence and business date. equals and
 * hashCode both compare the toString text, so keys with the same field values match and hash
 * alike. The fields are mutable, so a key must stay unchanged while it sits in a hashed
 * collection.
 */
package dtv.xst.dao.trn;

import dtv.data2.access.IObjectId;

import java.util.Date;

/**
 * Key of a POS transaction: organization, store, register, sequence and business date.
 */
public class PosTransactionId implements IObjectId {

    private static final long serialVersionUID = 1L;

    private Long organizationId_;
    private Long retailLocationId_;
    private Long workstationId_;
    private Long transactionSequence_;
    /**
     * Only its millisecond value takes part in equality and hashing, through getTime in toString.
     */
    private Date businessDate_;

    public Date getBusinessDate() {
        return businessDate_;
    }

    public Long getOrganizationId() {
        return organizationId_;
    }

    public Long getRetailLocationId() {
        return retailLocationId_;
    }

    public Long getTransactionSequence() {
        return transactionSequence_;
    }

    public Long getWorkstationId() {
        return workstationId_;
    }

    public void setBusinessDate(Date argValue) {
        businessDate_ = argValue;
    }

    public void setOrganizationId(Long argValue) {
        organizationId_ = argValue;
    }

    public void setRetailLocationId(Long argValue) {
        retailLocationId_ = argValue;
    }

    public void setTransactionSequence(Long argValue) {
        transactionSequence_ = argValue;
    }

    public void setWorkstationId(Long argValue) {
        workstationId_ = argValue;
    }

    @Override
    public boolean equals(Object argOther) {
        // A null argument also lands here, because instanceof is false for null.
        if (!(argOther instanceof PosTransactionId)) {
            return false;
        }
        return toString().equals(argOther.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        // Example: ids 1, 2, 3 and 4 with a date at epoch 0 give "PosTransaction:1::2::3::4::0". A
        // null date or id prints as "null", so two keys whose fields are all unset are equal.
        return "PosTransaction:" + organizationId_ + "::" + retailLocationId_ + "::" + workstationId_ + "::"
            + transactionSequence_ + "::" + (businessDate_ == null ? null : businessDate_.getTime());
    }
}

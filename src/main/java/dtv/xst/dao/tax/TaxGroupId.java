/*
 * Keys a tax group by organization and group id. Equality and hashing both go through the text
 * form, so two keys match exactly when their strings match.
 */
package dtv.xst.dao.tax;

import dtv.data2.access.IObjectId;

/**
 * Key of a tax group: organization and tax group id.
 */
public class TaxGroupId implements IObjectId {

    private static final long serialVersionUID = 1L;

    private Long organizationId_;
    private String taxGroupId_;

    public Long getOrganizationId() {
        return organizationId_;
    }

    public String getTaxGroupId() {
        return taxGroupId_;
    }

    public void setOrganizationId(Long argValue) {
        organizationId_ = argValue;
    }

    public void setTaxGroupId(String argValue) {
        taxGroupId_ = argValue;
    }

    @Override
    public boolean equals(Object argOther) {
        return (argOther instanceof TaxGroupId) && toString().equals(argOther.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        // Example: organization 1 and group "VAT" give "TaxGroup:1::VAT"; a null field prints as
        // "null", so two unset keys are equal.
        return "TaxGroup:" + organizationId_ + "::" + taxGroupId_;
    }
}

package dtv.xst.dao.tax;

import dtv.data2.access.IDataModel;

import java.util.List;

/**
 * The rule of a tax group at one tax location.
 */
public interface ITaxGroupRule extends IDataModel {

    /**
     * @return the extended property of that name, or null
     */
    String getStringProperty(String argName);

    String getTaxGroupId();

    /**
     * The stored rates of this rule, each given as a percent by ITaxRateRule.
     */
    List<ITaxRateRule> getTaxRateRules();
}

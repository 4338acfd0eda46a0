/*
 * Holds the root receipt-building configuration. The config loader fills it through
 * setConfigObject, which puts each child object into one of five slots by its runtime type, not by
 * its key. The getters hand the stored children back to document-building code. A slot stays null
 * until a child of its type arrives, and a later child of the same type replaces the earlier one.
 */
package dtv.hardware.rcptbuilding.config;

import dtv.docbuilding.config.DocBuilderSectionMapConfig;
import dtv.docbuilding.config.DocListConfig;
import dtv.docbuilding.config.FormatterMapConfig;
import dtv.docbuilding.config.IDocBuilderRootConfig;
import dtv.hardware.franking.FrankTenderListConfig;
import dtv.util.config.AbstractParentConfig;
import dtv.util.config.IConfigObject;

public class RcptDefsConfig extends AbstractParentConfig implements IDocBuilderRootConfig {

    private static final long serialVersionUID = 1L;

    private DocListConfig rcptLayoutDefs_;
    private FrankTenderListConfig tenderFrankingLayouts_;
    private DocBuilderSectionMapConfig sectionDefs_;
    private RcptCopyRulesConfig copyRulesConfig_;
    private FormatterMapConfig formatterMap_;

    public RcptCopyRulesConfig getCopyRulesConfig() {
        return copyRulesConfig_;
    }

    @Override
    public DocListConfig getDocListConfig() {
        return rcptLayoutDefs_;
    }

    /**
     * Calls initialize on the stored map before returning it, which getFormatterMapForConfig does
     * not do. If no FormatterMapConfig was ever set, the call throws NullPointerException.
     */
    public FormatterMapConfig getFormatterMap() {
        formatterMap_.initialize();

        return formatterMap_;
    }

    @Override
    public FormatterMapConfig getFormatterMapForConfig() {
        return formatterMap_;
    }

    public FrankTenderListConfig getFrankTenderListConfig() {
        return tenderFrankingLayouts_;
    }

    @Override
    public DocBuilderSectionMapConfig getSectionsConfig() {
        return sectionDefs_;
    }

    @Override
    public void setConfigObject(String argKey, IConfigObject argValue) {
        // The instanceof checks run in this order and the first match wins, so a value that is an
        // instance of more than one of these types fills only the earliest slot. Values of any
        // other type are passed with their key to warnUnsupported and are not stored.
        if (argValue instanceof DocListConfig) {
            rcptLayoutDefs_ = (DocListConfig) argValue;
        } else if (argValue instanceof DocBuilderSectionMapConfig) {
            sectionDefs_ = (DocBuilderSectionMapConfig) argValue;
        } else if (argValue instanceof RcptCopyRulesConfig) {
            copyRulesConfig_ = (RcptCopyRulesConfig) argValue;
        } else if (argValue instanceof FrankTenderListConfig) {
            tenderFrankingLayouts_ = (FrankTenderListConfig) argValue;
        } else if (argValue instanceof FormatterMapConfig) {
            formatterMap_ = (FormatterMapConfig) argValue;
        } else {
            warnUnsupported(argKey, argValue);
        }
    }
}

/*
 * Loads the receipt configuration and exposes lookups on it: receipt layout builders by type,
 * tender franking builders, copy-request lists for a source, printer types and graph dumps of the
 * layout. During parsing, the two getConfigObject overrides map dtype names to receipt config
 * classes. initializeImpl then wires the loaded root together in dependency order. Each lookup
 * method reaches its data through getRootConfig().
 */
package dtv.hardware.rcptbuilding.config;

import dtv.docbuilding.IDocBuilder;
import dtv.docbuilding.config.DocBuilderConfigHelper;
import dtv.docbuilding.config.DocBuilderSectionMapConfig;
import dtv.docbuilding.config.DocConfig;
import dtv.docbuilding.config.DocListConfig;
import dtv.hardware.franking.FrankTenderConfig;
import dtv.hardware.franking.FrankTenderListConfig;
import dtv.hardware.rcptbuilding.RcptElementFactory;
import dtv.hardware.rcptbuilding.copyrules.RcptCopyRequestList;
import dtv.util.CompositeObject;
import dtv.util.StringUtils;
import dtv.util.config.IConfigObject;

import java.io.File;

/**
 * Extends {@link DocBuilderConfigHelper} to provide <code>ReceiptDefinitions</code>-specific
 * functionality.
 *
 */
public class RcptConfigHelper extends DocBuilderConfigHelper<RcptDefsConfig> {

    public File dumpRcptGraph(File argDir) {
        return getRootConfig().getDocListConfig().dumpConfigDot(argDir);
    }

    /**
     * An empty or null document type falls back to dumping the whole receipt graph rather than the
     * graph for one type.
     */
    public File dumpRcptGraph(File argDir, String argDocType) {
        if (StringUtils.isEmpty(argDocType)) {
            return dumpRcptGraph(argDir);
        }

        return getRootConfig().getDocListConfig().dumpConfigDot(argDir, argDocType);
    }

    /**
     * @return The printer types known by the rcpt builder.
     */
    public String[] getPrinterTypes() {
        return getRootConfig().getDocListConfig().getPrinterTypes();
    }

    public IDocBuilder<CompositeObject> getRcptDocBuilder(String argRcptType) {
        // Receipt types are upper-cased before lookup, so "sale" and "Sale" both look up "SALE".
        return getRcptLayoutConfig().getBuilder(argRcptType.toUpperCase());
    }

    /**
     * @param argSource The source object to use to determine which receipt types should be printed.
     * @return A copy request list composed of the rules that return true for the give source object.
     */
    public RcptCopyRequestList getRcptTypes(Object argSource) {
        // Each call evaluates the copy rules against the source afresh, rebuilding every rule from
        // its config.
        return getCopyRulesConfig().getRcptTypes(argSource);
    }

    public ITenderDocBuilder getTenderDocBuilder(CompositeObject.ThreePiece<String, String, Boolean> argType) {
        return getFrankTenderListConfig().getBuilder(argType);
    }

    @Override
    public void initializeImpl() {
        // Order matters here. Sections are initialized first, with the receipt element factory and
        // formatters, because the doc list and frank tender list are then handed those sections.
        // Copy rules need no sections and come last, where same-named duplicates are dropped and
        // the rest sorted.
        super.initializeImpl();
        RcptDefsConfig rootConfig = getRootConfig();
        DocBuilderSectionMapConfig sectionConfig = rootConfig.getSectionsConfig();
        sectionConfig.initialize(RcptElementFactory.getInstance(), rootConfig.getFormatterMap());
        rootConfig.getDocListConfig().initialize(sectionConfig.getSections());
        rootConfig.getFrankTenderListConfig().initialize(sectionConfig.getSections());
        rootConfig.getCopyRulesConfig().initialize();
    }

    protected String getConfigFileName() {
        return "RcptConfig";
    }

    @Override
    protected IConfigObject getConfigObject(String argTagName, String argDtype, IConfigObject argParent,
            String argSourceDescription) {
        // Under a ReceiptDefinitions root, copy-rule and frank-tender sections reuse the root's
        // existing child objects instead of new ones. Parsed values therefore land in the
        // instances the root later initializes and queries. Other dtypes fall through to the
        // superclass.
        if (argParent instanceof RcptDefsConfig) {
            RcptDefsConfig parent = (RcptDefsConfig) argParent;
            IConfigObject c;
            if (RcptCopyRulesConfig.MAIN_TAG.equalsIgnoreCase(argDtype)) {
                c = parent.getCopyRulesConfig();
            } else if ("FrankTenders".equalsIgnoreCase(argDtype)) {
                c = parent.getFrankTenderListConfig();
            } else {
                c = null;
            }

            if (c != null) {
                return c;
            }
        }
        return super.getConfigObject(argTagName, argDtype, argParent, argSourceDescription);
    }

    @Override
    protected IConfigObject getConfigObject(String argTagName, String argDtype, String argSourceDescription) {
        // Maps a dtype name, compared without case, to a fresh config object; a null or unlisted
        // dtype goes to the superclass.
        if (argDtype != null) {
            if ("ReceiptDefinitions".equalsIgnoreCase(argDtype)) {
                return new RcptDefsConfig();
            } else if ("FrankTenders".equalsIgnoreCase(argDtype)) {
                return new FrankTenderListConfig();
            } else if ("FrankTender".equalsIgnoreCase(argDtype)) {
                return new FrankTenderConfig();
            } else if (RcptCopyRulesConfig.MAIN_TAG.equalsIgnoreCase(argDtype)) {
                return new RcptCopyRulesConfig();
            } else if ("ReceiptCopyRule".equalsIgnoreCase(argDtype)) {
                return new RcptCopyRuleConfig();
            } else if ("Rule".equalsIgnoreCase(argDtype)) {
                return new RuleConfig();
            } else if ("receipt".equalsIgnoreCase(argDtype)) {
                return new DocConfig();
            }
        }
        return super.getConfigObject(argTagName, argDtype, argSourceDescription);
    }

    @Override
    protected boolean isDocListConfig(String argDtype) {
        // A "receipts" dtype is treated as a document list, in addition to whatever the superclass
        // accepts.
        if ("receipts".equalsIgnoreCase(argDtype)) {
            return true;
        }
        return super.isDocListConfig(argDtype);
    }

    /** @return The copy rules config. */
    private RcptCopyRulesConfig getCopyRulesConfig() {
        return getRootConfig().getCopyRulesConfig();
    }

    /** @return The frank tender list config. */
    private FrankTenderListConfig getFrankTenderListConfig() {
        return getRootConfig().getFrankTenderListConfig();
    }

    /** @return The {@link DocListConfig} of the main declaration. */
    private DocListConfig getRcptLayoutConfig() {
        return getRootConfig().getDocListConfig();
    }
}

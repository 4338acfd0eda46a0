package dtv.docbuilding.config;

import dtv.util.config.ConfigHelper;
import dtv.util.config.IConfigObject;

/**
 * Reads a document definition file. Besides the dtypes of {@link ConfigHelper} it knows
 * (in any case):
 * <ul>
 * <li>Documents (the document list, see {@link #isDocListConfig(String)}) holding Document
 * elements ({@link DocConfig}) with SectionRef elements;</li>
 * <li>Sections holding Section elements ("name") whose members are Row (holding Field), SectionRef,
 * Iterator, Condition, Picture, PageBreak, HorizontalRule, Signature and Barcode;</li>
 * <li>Formatters holding Formatter elements.</li>
 * </ul>
 * Values are given as attributes or child elements; an element without attributes needs its
 * dtype, e.g. &lt;PageBreak dtype="PageBreak"/&gt;. Override files add to the documents, sections and formatters
 * of the files before them; a later document or section of the same name replaces the earlier one.
 *
 * @param <R> the type of the root config
 */
public abstract class DocBuilderConfigHelper<R extends IDocBuilderRootConfig> extends ConfigHelper<R> {

    /**
     * Under the root, the documents, sections and formatters of an earlier file are handed back, so
     * an override file adds to them.
     */
    @Override
    protected IConfigObject getConfigObject(String argTagName, String argDtype, IConfigObject argParent,
            String argSourceDescription) {
        // Only direct children of the root are reused.
        if (argParent instanceof IDocBuilderRootConfig) {
            IDocBuilderRootConfig root = (IDocBuilderRootConfig) argParent;
            // Returns the root's existing config, so an override file adds to it instead of
            // replacing it.
            IConfigObject c = isDocListConfig(argDtype) ? root.getDocListConfig()
                : "Sections".equalsIgnoreCase(argDtype) ? root.getSectionsConfig()
                : "Formatters".equalsIgnoreCase(argDtype) ? root.getFormatterMapForConfig() : null;
            // null when the dtype is none of these or the root has no such config yet; a new one
            // is then made.
            if (c != null) {
                return c;
            }
        }
        return super.getConfigObject(argTagName, argDtype, argParent, argSourceDescription);
    }

    @Override
    protected IConfigObject getConfigObject(String argTagName, String argDtype, String argSourceDescription) {
        // Checked before the switch, so a subclass can give the list another dtype name.
        if (isDocListConfig(argDtype)) {
            return new DocListConfig();
        }
        // String.valueOf turns a null dtype into "null", which falls to the default case instead
        // of throwing. Upper-casing makes the match case-blind.
        switch (String.valueOf(argDtype).toUpperCase()) {
            case "DOCUMENT":
                return new DocConfig();
            case "SECTIONS":
                return new DocBuilderSectionMapConfig();
            case "SECTION":
                return new DocBuilderSectionConfig();
            case "SECTIONREF":
                return new DocBuilderSectionRefConfig();
            case "ROW":
                return new DocBuilderRowConfig();
            case "FIELD":
                return new DocBuilderFieldConfig();
            case "ITERATOR":
                return new DocBuilderIteratorConfig();
            case "CONDITION":
                return new DocBuilderConditionConfig();
            case "PICTURE":
            case "PAGEBREAK":
            case "HORIZONTALRULE":
            case "SIGNATURE":
            case "BARCODE":
                // One class covers these five kinds and tells them apart by the dtype as given.
                return new DocBuilderElementConfig(argDtype);
            case "FORMATTERS":
                return new FormatterMapConfig();
            case "FORMATTER":
                return new FormatterMapConfig.Formatter();
            default:
                // Any other dtype is left to ConfigHelper.
                return super.getConfigObject(argTagName, argDtype, argSourceDescription);
        }
    }

    /**
     * @return true if the dtype names the document list; this one knows "Documents"
     */
    protected boolean isDocListConfig(String argDtype) {
        // Both getConfigObject methods ask this, so an override changes both the creating and the
        // reusing path.
        return "Documents".equalsIgnoreCase(argDtype);
    }
}

package dtv.docbuilding.config;

import dtv.docbuilding.DefaultPrinterTargetInfo;
import dtv.docbuilding.DocBuilder;
import dtv.docbuilding.DocSectionMap;
import dtv.util.CompositeObject;

/**
 * One document type: "name", "printer" (RECEIPT) and "printer_backup", "locale", "email",
 * "priority", and its section references in order.
 */
public class DocConfig extends AbstractDocBuilderConfig {

    private static final long serialVersionUID = 1L;

    /**
     * @return the document type, upper case
     */
    String getName() {
        return getString("name", "").toUpperCase();
    }

    /**
     * @throws dtv.util.config.ConfigException if a referenced section is missing
     */
    DocBuilder<CompositeObject> makeBuilder(DocSectionMap argSections) {
        String locale = getString("locale", null);
        // Keyed by the upper-case name and the locale; the locale may be null.
        DocBuilder<CompositeObject> b = new DocBuilder<>(CompositeObject.make(getName(), locale));
        b.setLocale(locale);
        b.setEmailDoc(getBoolean("email", false));
        b.setPriority(getBoolean("priority", false));
        // The printer defaults to RECEIPT. A null backup means none, and getPrinterTypes skips it.
        b.setPrinterTargetInfo(new DefaultPrinterTargetInfo(getString("printer", "RECEIPT"), getString("printer_backup", null)));
        // Sections are added in config order. One missing section throws, and the whole document
        // fails.
        for (DocBuilderSectionRefConfig ref : getParts(DocBuilderSectionRefConfig.class)) {
            b.addSection(ref.makeSectionRef(argSections));
        }
        return b;
    }
}

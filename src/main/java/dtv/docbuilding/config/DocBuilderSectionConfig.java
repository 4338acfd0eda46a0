package dtv.docbuilding.config;

/**
 * A named section: its members in order.
 */
public class DocBuilderSectionConfig extends AbstractDocBuilderConfig {

    private static final long serialVersionUID = 1L;

    String getName() {
        // Sections without a name all get "", so they share one entry.
        return getString("name", "");
    }
}

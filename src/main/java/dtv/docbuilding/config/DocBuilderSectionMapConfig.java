package dtv.docbuilding.config;

import dtv.docbuilding.DocSection;
import dtv.docbuilding.DocSectionMap;
import dtv.docbuilding.IDocElementFactory;

import java.util.Map;
import java.util.TreeMap;

/**
 * All named sections of a document definition file.
 */
public class DocBuilderSectionMapConfig extends AbstractDocBuilderConfig {

    private static final long serialVersionUID = 1L;

    private transient DocSectionMap sections_;

    /**
     * @return the sections, null before {@link #initialize(IDocElementFactory, FormatterMapConfig)}
     */
    public DocSectionMap getSections() {
        return sections_;
    }

    /**
     * Builds the sections; they may refer to each other in any order.
     */
    public void initialize(IDocElementFactory argFactory, FormatterMapConfig argFormatters) {
        DocSectionMap map = new DocSectionMap();
        // Case-insensitive, so "Header" and "header" count as one section.
        Map<String, DocBuilderSectionConfig> configs = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // Every section exists, still empty, before any members are made, so references resolve
        // whatever the order of definition.
        for (DocBuilderSectionConfig c : getParts(DocBuilderSectionConfig.class)) {
            configs.put(c.getName(), c); // a later one replaces an earlier one
            map.put(c.getName(), new DocSection(c.getName()));
        }
        for (DocBuilderSectionConfig c : configs.values()) {
            map.get(c.getName()).getMembers().addAll(c.makeMembers(map, argFactory, argFormatters));
        }
        // Assigned only after all members are built, so a failing member leaves the earlier value
        // in place.
        sections_ = map;
    }
}

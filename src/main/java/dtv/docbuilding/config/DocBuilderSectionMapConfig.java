package dtv.docbuilding.config;

import dtv.docbuilding.DocSection;
import dtv.docbuilding.DocSectionMap;
import dtv.docbuilding.IDocElementFactory;

import java.util.List;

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
        List<DocBuilderSectionConfig> configs = getParts(DocBuilderSectionConfig.class);
        for (DocBuilderSectionConfig c : configs) {
            map.put(c.getName(), new DocSection(c.getName()));
        }
        for (DocBuilderSectionConfig c : configs) {
            map.get(c.getName()).getMembers().addAll(c.makeMembers(map, argFactory, argFormatters));
        }
        sections_ = map;
    }
}

/*
 * Links a member to a named section and collects parameters for it. The lookup runs against a map
 * that DocBuilderSectionMapConfig fills with empty sections before any members are made. So a
 * reference may point to a section defined later in the file, or to its own section.
 */
package dtv.docbuilding.config;

import dtv.docbuilding.DocSection;
import dtv.docbuilding.DocSectionMap;
import dtv.docbuilding.DocSectionRef;
import dtv.docbuilding.IDocBuilderSectionMember;
import dtv.docbuilding.IDocElementFactory;
import dtv.util.config.ConfigException;
import dtv.util.config.ParameterConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * A use of a named section ("name"); its other values are parameters for the section.
 */
public class DocBuilderSectionRefConfig extends AbstractDocBuilderConfig implements IDocMemberConfig {

    private static final long serialVersionUID = 1L;

    /**
     * @throws ConfigException if there is no section of that name
     */
    public DocSectionRef makeSectionRef(DocSectionMap argSections) {
        String name = getString("name", "");
        DocSection section = argSections.get(name);
        if (section == null) {
            throw new ConfigException("no section named [" + name + "] @@ " + getSourceDescription());
        }
        Map<String, Object> params = new HashMap<>();
        for (ParameterConfig p : getValues()) {
            // "name" is skipped in any letter case; the other values keep their exact names, and a
            // repeated name keeps its last value.
            if (!"name".equalsIgnoreCase(p.getName())) {
                params.put(p.getName(), paramValue(p));
            }
        }
        return new DocSectionRef(section, params);
    }

    @Override
    public IDocBuilderSectionMember makeMember(DocSectionMap argSections, IDocElementFactory argFactory,
            FormatterMapConfig argFormatters) {
        // Each call makes a new DocSectionRef; the ConfigException for a missing section is not
        // caught here.
        return makeSectionRef(argSections);
    }
}

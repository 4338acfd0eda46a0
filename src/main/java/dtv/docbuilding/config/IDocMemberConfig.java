package dtv.docbuilding.config;

import dtv.docbuilding.DocSectionMap;
import dtv.docbuilding.IDocBuilderSectionMember;
import dtv.docbuilding.IDocElementFactory;

/**
 * Configuration of a section member.
 */
public interface IDocMemberConfig {

    /**
     * @param argSections all sections, for references
     * @param argFactory the element factory of the documents
     * @param argFormatters the named formatters
     * @return the member, or null if it cannot be used
     */
    IDocBuilderSectionMember makeMember(DocSectionMap argSections, IDocElementFactory argFactory,
            FormatterMapConfig argFormatters);
}

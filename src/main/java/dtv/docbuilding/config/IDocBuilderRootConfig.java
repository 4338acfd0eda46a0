package dtv.docbuilding.config;

import dtv.util.config.IConfigObject;

/**
 * Root of a document definition file: documents, sections and formatters.
 */
public interface IDocBuilderRootConfig extends IConfigObject {

    /**
     * Its initialize needs the section map, so sections are built first.
     */
    DocListConfig getDocListConfig();

    /**
     * @return the formatter map as configured, not yet initialized
     */
    FormatterMapConfig getFormatterMapForConfig();

    DocBuilderSectionMapConfig getSectionsConfig();
}

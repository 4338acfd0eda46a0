package dtv.docbuilding;

import java.util.TreeMap;

/**
 * The named sections of a document definition; names match in any case.
 */
public class DocSectionMap extends TreeMap<String, DocSection> {

    private static final long serialVersionUID = 1L;

    public DocSectionMap() {
        // Names differing only in case are one key, so a later put replaces the earlier section.
        super(String.CASE_INSENSITIVE_ORDER);
    }
}

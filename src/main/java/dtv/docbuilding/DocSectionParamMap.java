package dtv.docbuilding;

import java.util.HashMap;

/**
 * Parameter values of the section references being built, by name.
 */
public class DocSectionParamMap extends HashMap<String, Object> {

    /**
     * The factory holds one instance, and DocSectionRef restores it after each section it builds.
     */
    private static final long serialVersionUID = 1L;
}

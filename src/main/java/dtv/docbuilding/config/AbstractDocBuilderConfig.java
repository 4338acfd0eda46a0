package dtv.docbuilding.config;

import dtv.docbuilding.DocSectionMap;
import dtv.docbuilding.IDocBuilderSectionMember;
import dtv.docbuilding.IDocElementFactory;
import dtv.util.config.AbstractParentConfig;
import dtv.util.config.ConfigUtils;
import dtv.util.config.IConfigObject;
import dtv.util.config.IReflectionParameterCapable;
import dtv.util.config.ParameterConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the document definition configs: child configs of this package are kept as parts, all
 * other values (attributes, value elements, Param elements) as named values.
 */
public abstract class AbstractDocBuilderConfig extends AbstractParentConfig {

    private static final long serialVersionUID = 1L;

    private final List<AbstractDocBuilderConfig> parts_ = new ArrayList<>();
    private final List<ParameterConfig> values_ = new ArrayList<>();

    @Override
    public void setConfigObject(String argKey, IConfigObject argValue) {
        // Any AbstractDocBuilderConfig child is kept as a part; everything else becomes a named
        // value.
        if (argValue instanceof AbstractDocBuilderConfig) {
            parts_.add((AbstractDocBuilderConfig) argValue);
        } else {
            // A ParameterConfig keeps its own name; any other value is wrapped under the key it
            // came with.
            values_.add((argValue instanceof ParameterConfig) ? (ParameterConfig) argValue
                : new ParameterConfig(argKey, argValue));
        }
    }

    /**
     * @return the value as a parameter: the object a value config stands for, else the config
     */
    protected static Object paramValue(ParameterConfig argParam) {
        IConfigObject v = argParam.getValue();
        // Value configs give the object they stand for; other configs are passed on as they are.
        return (v instanceof IReflectionParameterCapable) ? ((IReflectionParameterCapable) v).getParamValue() : v;
    }

    protected boolean getBoolean(String argName, boolean argDefault) {
        // A missing value gives argDefault.
        return ConfigUtils.toBoolean(getString(argName, null), argDefault);
    }

    protected int getInt(String argName, int argDefault) {
        String s = getString(argName, null);
        // A missing value gives argDefault. A value that is present but not a number throws
        // NumberFormatException; surrounding spaces are allowed.
        return (s == null) ? argDefault : Integer.parseInt(s.trim());
    }

    /**
     * @return the child configs of that type, in file order
     */
    protected <C> List<C> getParts(Class<C> argType) {
        List<C> l = new ArrayList<>();
        for (AbstractDocBuilderConfig c : parts_) {
            // Subtypes match too. Order is the order the parts were added.
            if (argType.isInstance(c)) {
                l.add(argType.cast(c));
            }
        }
        return l;
    }

    /**
     * @return the last value of that name (any case) as text, or argDefault
     */
    protected String getString(String argName, String argDefault) {
        // Searches from the end so a later value wins. Entries with a null value are skipped, so
        // an earlier one can still count.
        for (int i = values_.size() - 1; i >= 0; i--) {
            ParameterConfig p = values_.get(i);
            if (argName.equalsIgnoreCase(p.getName()) && (p.getValue() != null)) {
                return p.getValue().toString();
            }
        }
        return argDefault;
    }

    protected List<ParameterConfig> getValues() {
        // The live list, in the order added.
        return values_;
    }

    /**
     * @return the members made from the member configs among the parts
     */
    protected List<IDocBuilderSectionMember> makeMembers(DocSectionMap argSections, IDocElementFactory argFactory,
            FormatterMapConfig argFormatters) {
        List<IDocBuilderSectionMember> l = new ArrayList<>();
        for (IDocMemberConfig c : getParts(IDocMemberConfig.class)) {
            IDocBuilderSectionMember m = c.makeMember(argSections, argFactory, argFormatters);
            // makeMember may return null; that config then adds nothing.
            if (m != null) {
                l.add(m);
            }
        }
        return l;
    }
}

package dtv.docbuilding.config;

import dtv.i18n.FormatterType;
import dtv.i18n.OutputContextType;
import dtv.i18n.formatter.output.IOutputFormatter;
import dtv.util.ObjectUtils;
import dtv.util.config.ClassConfig;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Named formatters for fields: each Formatter has "name", "class" (an {@link IOutputFormatter})
 * and optionally "formatterType", which selects its (FormatterType, OutputContextType) constructor.
 */
public class FormatterMapConfig extends AbstractDocBuilderConfig {

    private static final long serialVersionUID = 1L;
    private static final Logger logger_ = LogManager.getLogger(FormatterMapConfig.class);

    /**
     * Not serialized; filled only by initialize.
     */
    private final transient Map<String, IOutputFormatter> formatters_ = new HashMap<>();

    /**
     * @return the formatter of that name, or null
     */
    public IOutputFormatter getFormatter(String argName) {
        return formatters_.get(argName);
    }

    /**
     * Creates the formatters not yet created; one that cannot be created is logged and left out.
     */
    public void initialize() {
        for (Formatter f : getParts(Formatter.class)) {
            String name = f.getString("name", "");
            // Skipping existing names keeps the instances from an earlier call. Among duplicate
            // definitions the first wins, unlike sections, where the last wins.
            if (formatters_.containsKey(name)) {
                continue;
            }
            try {
                Class<?> c = new ClassConfig<>(f.getString("class", null)).getValue();
                String type = f.getString("formatterType", null);
                // Without "formatterType" the no-argument constructor is used. With it, the
                // (FormatterType, OutputContextType) constructor is called, always with RECEIPT.
                Object o = (type == null) ? ObjectUtils.createInstance(c)
                    : ObjectUtils.createInstance(c, new Class<?>[] {FormatterType.class, OutputContextType.class},
                        new Object[] {FormatterType.forName(type), OutputContextType.RECEIPT});
                // A class that is not an IOutputFormatter fails this cast and is logged and left
                // out like any other failure.
                formatters_.put(name, (IOutputFormatter) o);
            } catch (RuntimeException ex) {
                logger_.error("formatter [" + name + "] left out @@ " + f.getSourceDescription(), ex);
            }
        }
    }

    /**
     * One formatter definition.
     */
    public static class Formatter extends AbstractDocBuilderConfig {
        private static final long serialVersionUID = 1L;
    }
}

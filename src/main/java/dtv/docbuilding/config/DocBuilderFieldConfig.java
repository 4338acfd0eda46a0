package dtv.docbuilding.config;

import dtv.docbuilding.FormattedLine;
import dtv.docbuilding.FormattedString;
import dtv.docbuilding.IDocBuilderField;
import dtv.docbuilding.IDocElementFactory;
import dtv.docbuilding.types.DocBuilderAlignmentType;
import dtv.i18n.FormattableFactory;
import dtv.i18n.IFormattable;
import dtv.i18n.OutputContextType;
import dtv.i18n.formatter.output.IOutputFormatter;
import dtv.util.ObjectUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A field of a row. Its value is "text" (a key starting with '_' is translated), the section
 * parameter named by "param", the result of the method chain "method" on the source, or the source
 * itself; it is shown through the named "formatter", if any. Layout values: "column", "align",
 * "priority" (see {@link FormattedLine}) and "style" (a field style of the element factory).
 */
public class DocBuilderFieldConfig extends AbstractDocBuilderConfig implements IDocBuilderField {

    private static final long serialVersionUID = 1L;
    private static final Logger logger_ = LogManager.getLogger(DocBuilderFieldConfig.class);

    private transient IOutputFormatter formatter_;

    @Override
    public FormattedLine.Field makeField(Object argSource, IDocElementFactory argFactory) {
        String style = getString("style", null);
        String column = getString("column", null);
        // The column is trimmed before parsing, so " 12 " gives 12. A non-numeric column throws
        // here; getContents does not catch it. No column passes null.
        return new FormattedLine.Field((column == null) ? null : Integer.valueOf(column.trim()),
            new FormattedString(argFactory.getFieldStyleStart(style), getContents(argSource, argFactory),
                argFactory.getFieldStyleEnd(style)),
            DocBuilderAlignmentType.forName(getString("align", "LEFT")), getInt("priority", 0));
    }

    /**
     * Must run before makeField for the formatter to be used. An unknown name is only warned
     * about, and the field is then shown unformatted.
     */
    void initialize(FormatterMapConfig argFormatters) {
        String name = getString("formatter", null);
        if (name != null) {
            formatter_ = argFormatters.getFormatter(name);
            if (formatter_ == null) {
                logger_.warn("no formatter named [" + name + "] @@ " + getSourceDescription());
            }
        }
    }

    private String getContents(Object argSource, IDocElementFactory argFactory) {
        try {
            String text = getString("text", null);
            String param = getString("param", null);
            String method = getString("method", null);
            Object value;
            // Precedence is "text", then "param", then "method", then the source itself.
            if (text != null) {
                value = text.startsWith("_") ? FormattableFactory.getInstance().getTranslatable(text) : text;
            } else if (param != null) {
                // A parameter the section does not have gives null, and so an empty field.
                value = argFactory.getParameterMap().get(param);
            } else {
                value = (method == null) ? argSource : ObjectUtils.invokeMethodChain(method, argSource, getSourceDescription());
            }
            if (value == null) {
                return "";
            } else if (formatter_ != null) {
                return formatter_.format(value, OutputContextType.RECEIPT);
            } else if (value instanceof IFormattable) {
                return ((IFormattable) value).toString(OutputContextType.RECEIPT);
            }
            return value.toString();
        } catch (RuntimeException ex) {
            logger_.error("field left empty @@ " + getSourceDescription(), ex);
            return "";
        }
    }
}

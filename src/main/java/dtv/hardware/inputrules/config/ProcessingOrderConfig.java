package dtv.hardware.inputrules.config;

import dtv.util.config.AbstractParentConfig;
import dtv.util.config.IConfigObject;
import dtv.util.config.ListConfig;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Order in which the input types are processed.
 */
public class ProcessingOrderConfig
            extends AbstractParentConfig {

    private static final long serialVersionUID = 1L;
    /**
     * Keyed by name, so a repeated entry name keeps only the last one.
     */
    private final Map<String, ProcessingOrderEntry> _entries = new HashMap<>();
    private ListConfig _values = null;

    public List<ProcessingOrderEntry> getProcessingOrder() {
        // A list keeps its written order and has no enabled flag, so every name in it is used.
        if (_values != null) {
            return _values.getList().stream()
                    .map(ProcessingOrderEntry::new)
                    .collect(Collectors.toList());

        }
        // Disabled entries are dropped and the rest sorted by order ascending; entries with equal
        // order have no fixed sequence, since they come from a HashMap.
        return _entries.values()
                .stream()
                .filter(e -> e.isEnabled())
                .sorted(Comparator.comparing(ProcessingOrderEntry::getOrder))
                .collect(Collectors.toList());

    }

    @Override
    public void setConfigObject(String argKey, IConfigObject argValue) {
        if (argValue instanceof ProcessingOrderEntry) {
            ProcessingOrderEntry entry = (ProcessingOrderEntry) argValue;
            _entries.put(entry.getName(), entry);
        } else {
            warnUnsupported(argKey, argValue);
        }

    }

    /**
     * Supports a ProcessingOrder of type List, where each item is an input type name instead of a
     * ProcessingOrderEntry object. Such a list takes precedence over the entries.
     *
     * @param argValue the list of input type names
     */
    public void setList(ListConfig argValue) {
        _values = argValue;
    }
}

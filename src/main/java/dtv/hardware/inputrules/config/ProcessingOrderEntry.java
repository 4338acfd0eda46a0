/*
 * One named step of the processing order, with an order number and an enabled flag, set through
 * the name, order and enabled keys.
 */
package dtv.hardware.inputrules.config;

import dtv.util.config.AbstractParentConfig;
import dtv.util.config.ConfigUtils;
import dtv.util.config.IConfigObject;

/**
 * One input type in the processing order, with its position and enabled flag.
 */
public class ProcessingOrderEntry
            extends AbstractParentConfig {
    private static final long serialVersionUID = 1L;

    private String _name;
    /**
     * Defaults are order 0 and enabled, so an entry without these keys is kept and sorts before
     * any entry with a positive order.
     */
    private int _order = 0;
    private boolean _enabled = true;

    public ProcessingOrderEntry() {

    }

    /**
     * Builds an entry from one item of a List-typed order. The item's text becomes the name, and
     * its source URL and line are copied. Order and enabled keep their defaults.
     */
    public ProcessingOrderEntry(IConfigObject argAdapted) {
        _name = argAdapted.toString();
        setSourceInfo(argAdapted.getSourceUrl(), argAdapted.getSourceLineNumber());
    }

    public String getName() {
        return _name;
    }

    public int getOrder() {
        return _order;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    /**
     * Keys match case-insensitively, and a repeated key overwrites the earlier value; other keys
     * go to warnUnsupported.
     */
    @Override
    public void setConfigObject(String argKey, IConfigObject argValue) {
        if ("name".equalsIgnoreCase(argKey)) {
            _name = argValue.toString();
        } else if ("order".equalsIgnoreCase(argKey)) {
            _order = ConfigUtils.toInt(argValue);
        } else if ("enabled".equalsIgnoreCase(argKey)) {
            _enabled = ConfigUtils.toBoolean(argValue);
        } else {
            warnUnsupported(argKey, argValue);
        }
    }

}

package dtv.hardware.labelprinting.config.elements;

import dtv.i18n.formatter.output.IOutputFormatter;

/**
 * Pairs a name with an output formatter. toString gives the name, which may be null.
 */
public class Formatter {

    private String name;

    private IOutputFormatter formatter;

    /**
     * @return the formatter
     */
    public IOutputFormatter getFormatter() {
        return formatter;
    }


    /**
     * @return the name
     */
    public String getName() {
        return name;
    }


    /**
     * @param argFormatter the formatter to set
     */
    public void setFormatter(IOutputFormatter argFormatter) {
        formatter = argFormatter;
    }


    /**
     * @param argName the name to set
     */
    public void setName(String argName) {
        name = argName;
    }


    /**
     * {@inheritDoc}
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return name;
    }

}

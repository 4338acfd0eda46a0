package dtv.hardware.sigcap.state;

import dtv.util.IValueContainer;

import java.math.BigDecimal;

/**
 * Renders line items to suit the needs of the signature capture device and to
 * determine the labels of total fields.
 */
public interface ILineItemRenderer {
    /**
     * Configures the renderer with the specified configuration values.
     *
     * @param argConfig
     *            Configuration values
     */
    void configure(IValueContainer argConfig);

    /**
     * Renders the specified amount using the configured formatting rules.
     *
     * @param argAmount
     *            The amount to render
     * @return The rendered amount
     */
    String renderAmount(BigDecimal argAmount);

    /**
     * Creates the lines for a line item for display purposes.
     *
     * @param argLine
     *            The line item to render
     * @return an array of rendered lines from this line item
     */
    String[] renderLine(Object argLine);

    /**
     * Renders the specified percent using the configured formatting rules.
     *
     * @param argPercent
     *            The percent to render
     * @return The rendered percent
     */
    String renderPercent(BigDecimal argPercent);
}

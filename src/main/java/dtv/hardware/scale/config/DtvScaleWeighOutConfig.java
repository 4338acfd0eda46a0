/*
 * Keeps every checkout scale setting and default, and reports only the weigh-out operation mode
 * instead.
 */
package dtv.hardware.scale.config;

import dtv.hardware.scale.ScaleOperationMode;

public class DtvScaleWeighOutConfig extends DtvScaleCheckoutConfig {
    @Override
    public ScaleOperationMode getOperationMode() {
        return ScaleOperationMode.WEIGHOUT_SCALE;
    }
}

/*
 * Builds the device parameter list from configuration values named dtvDeviceParameter0,
 * dtvDeviceParameter1 and so on, each parsed from text of the form file,record,value; setConfig
 * must run before getParameters, which otherwise throws IllegalStateException.
 */
package dtv.hardware.ingenico.rba;

import dtv.util.IValueContainer;
import dtv.util.StringUtils;

import java.util.Collection;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public class ConfigurableParameterFactory implements IParameterFactory {
    private static final Logger logger_ = Logger.getLogger(ConfigurableParameterFactory.class);

    private Collection<DeviceParameter> params_;

    @Override
    public Collection<DeviceParameter> getParameters() {
        if (params_ == null) {
            throw new IllegalStateException();
        }

        return params_;
    }

    @Override
    public void setConfig(IValueContainer argConfig) {
        params_ = new LinkedList<>();
        DeviceParameter param;

        // stop after more than 10 consecutive missing entries
        for (int idx = 0, skipCount = 0; true; ) {
            // Indexes are probed in order and a gap of up to ten missing keys is tolerated, e.g.
            // entries 0, 1 and 12 are all read, while entries 0 and 12 alone yield only 0 because
            // eleven misses end the loop at index 11.
            String sParam = argConfig.get("dtvDeviceParameter" + (idx++), (String)null, false);
            if (sParam == null) {
                if (++skipCount > 10) {
                    break;
                }

                continue;
            }

            skipCount = 0;
            try {
                param = parse(sParam);
                params_.add(param);
            }
            catch (Throwable ex) {
                logger_.error("CAUGHT EXCEPTION", ex);
            }
        }
    }

    private DeviceParameter parse(String s) {
        int idx1 = s.indexOf(',');
        // Rejects text with no comma at all or one that starts with a comma.
        if (idx1 < 1) {
            throw new IllegalArgumentException("unable to parse '" + s + "'");
        }

        int idx2 = s.indexOf(',', idx1 + 1);
        // indexOf returns -1 when there is no second comma, which this rejects.
        if (idx2 <= idx1) {
            throw new IllegalArgumentException("unable to parse '" + s + "'");
        }

        int fileNbr = Integer.parseInt(StringUtils.slice(s, 0, idx1));
        int recordNbr = Integer.parseInt(StringUtils.slice(s, idx1 + 1, idx2));
        // Everything after the second comma is the value, so it may itself hold commas, e.g.
        // 22,1,Hi, there gives file 22, record 1 and value "Hi, there".
        String value = s.substring(idx2 + 1);
        return new DeviceParameter(fileNbr, recordNbr, value);
    }

}

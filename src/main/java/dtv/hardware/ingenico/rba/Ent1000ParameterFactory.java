/*
 * Supplies a fixed set of device parameters, each a file number, record number and value. The list
 * is built anew on every getParameters call, so callers may change the returned list without
 * affecting later calls. Configuration is ignored.
 */
package dtv.hardware.ingenico.rba;

import dtv.util.IValueContainer;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class Ent1000ParameterFactory extends Object implements IParameterFactory {

    @Override
    public Collection<DeviceParameter> getParameters() {
        // Unlike the configurable factory, this never throws and needs no prior setConfig; entries
        // keep the order they are added here, and no file and record pair repeats.
        List<DeviceParameter> p = new LinkedList<>();
        p.add(new DeviceParameter(70, 5, "10"));
        p.add(new DeviceParameter(114, 1, "1"));
        p.add(new DeviceParameter(114, 2, "0"));
        p.add(new DeviceParameter(114, 3, "1"));
        p.add(new DeviceParameter(114, 4, "0"));
        p.add(new DeviceParameter(52, 3, "0"));
        p.add(new DeviceParameter(52, 4, "1"));
        p.add(new DeviceParameter(52, 5, "1000"));
        p.add(new DeviceParameter(52, 6, "2000"));
        p.add(new DeviceParameter(52, 7, "4000"));
        p.add(new DeviceParameter(52, 8, "0"));
        p.add(new DeviceParameter(22, 1, "Thank you."));
        // The last field of each file 300 record matches a file number set further down (301 to
        // 306), with records 6 and 7 both ending in 306.
        p.add(new DeviceParameter(300, 1, "1 0 2 0  13  9999 0 1 1 0 301"));
        p.add(new DeviceParameter(300, 2, "1 0 2 1   0     0 0 0 0 1 302"));
        p.add(new DeviceParameter(300, 3, "0 0 4 0  13     0 0 0 0 0 303"));
        p.add(new DeviceParameter(300, 4, "0 0 4 0  13     0 0 0 0 0 304"));
        p.add(new DeviceParameter(300, 5, "0 0 4 0   0     0 0 0 0 0 305"));
        p.add(new DeviceParameter(300, 6, "0 1 4 0   0     0 0 0 0 0 306"));
        p.add(new DeviceParameter(300, 7, "0 1 3 0   0     0 0 0 0 0 306"));
        p.add(new DeviceParameter(54, 1, "7"));
        p.add(new DeviceParameter(3500, 10, "A 0 0 B E @"));
        p.add(new DeviceParameter(3095, 1, "4021 4022 4014 4034 4106 4105 4101 4102 4103 0"));
        p.add(new DeviceParameter(301, 1, "Debit"));
        p.add(new DeviceParameter(302, 1, "Credit"));
        p.add(new DeviceParameter(303, 1, "EBT Cash"));
        p.add(new DeviceParameter(304, 1, "EBT Foodstamps"));
        p.add(new DeviceParameter(305, 1, "Store Charge"));
        p.add(new DeviceParameter(306, 1, "Thank you for your loyalty"));
        p.add(new DeviceParameter(70, 2, "1"));
        p.add(new DeviceParameter(70, 9, "1"));
        p.add(new DeviceParameter(70, 8, "6"));
        p.add(new DeviceParameter(70, 13, "1000"));
        p.add(new DeviceParameter(57, 20, "0"));
        p.add(new DeviceParameter(57, 21, "0"));
        p.add(new DeviceParameter(57, 17, "0"));
        p.add(new DeviceParameter(57, 19, "0"));
        p.add(new DeviceParameter(57, 22, "0"));
        p.add(new DeviceParameter(57, 23, "3"));
        return p;
    }

    /**
     * Empty, so configuration never changes the list above.
     */
    @Override
    public void setConfig(IValueContainer argConfig) {}

}

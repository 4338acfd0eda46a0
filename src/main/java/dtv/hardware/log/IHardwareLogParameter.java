/*
 * Name and value pair, both read as text, for hardware log entries.
 */
package dtv.hardware.log;

public interface IHardwareLogParameter {

    public String getName();

    public String getValue();

}

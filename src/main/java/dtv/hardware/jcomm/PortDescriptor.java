/*
 * Holds the full set of settings needed to open one serial port: name, baud rate, data bits, stop
 * bits, parity and flow control. DtvSerialPort.openSerialPort reads these through the getters. All
 * settings are final, so the text built by toString is computed once and reused on later calls.
 */
package dtv.hardware.jcomm;

public class PortDescriptor {

    private final String portName_;

    private final int baudrate_;

    private final DataBitsType dataBits_;

    private final StopBitsType stopBits_;

    private final ParityType parity_;

    private final FlowcontrolType flowcontrolType_;

    /**
     * Built on the first toString call and never rebuilt. This is valid only because every field
     * it reads is final.
     */
    private StringBuffer stringCache_;

    /**
     * No argument is checked. A null type object causes a NullPointerException when a port is
     * opened from this descriptor.
     */
    public PortDescriptor(String argPortName, int argBaudrate, DataBitsType argDataBits, StopBitsType argStopBits, ParityType argParity, FlowcontrolType argFlowcontrolType) {
        portName_ = argPortName;
        baudrate_ = argBaudrate;
        dataBits_ = argDataBits;
        stopBits_ = argStopBits;
        parity_ = argParity;
        flowcontrolType_ = argFlowcontrolType;

    }

    public int getBaudrate() {
        return baudrate_;
    }

    public DataBitsType getDataBits() {
        return dataBits_;
    }

    public FlowcontrolType getFlowcontrolType() {
        return flowcontrolType_;
    }

    public ParityType getParity() {
        return parity_;
    }

    public String getPortName() {
        return portName_;
    }

    public StopBitsType getStopBits() {
        return stopBits_;
    }

    @Override
    public String toString() {
        // For example, a descriptor for port "P" at 9600 baud with EIGHT, ONE, NONE parity and
        // NONE flow control yields "[P,9600,8,1,None,None]".
        if (stringCache_ == null) {
            stringCache_ = new StringBuffer();
            stringCache_.append('[');
            stringCache_.append(portName_);
            stringCache_.append(',');
            stringCache_.append(baudrate_);
            stringCache_.append(',');
            stringCache_.append(dataBits_);
            stringCache_.append(',');
            stringCache_.append(stopBits_);
            stringCache_.append(',');
            stringCache_.append(parity_);
            stringCache_.append(',');
            stringCache_.append(flowcontrolType_);
            stringCache_.append(']');
        }
        return stringCache_.toString();
    }

}

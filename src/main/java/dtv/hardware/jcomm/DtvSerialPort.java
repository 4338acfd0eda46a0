/*
 * Opens a named serial port through the gnu.io library and wraps it for simple text writes and
 * non-blocking reads. openSerialPort looks up the port, opens it and applies flow control and then
 * line settings from a PortDescriptor. Once close runs, port_ is null and write or a second close
 * fails with IllegalStateException. Outgoing text has each line feed expanded to CR LF before
 * being sent as bytes.
 */
package dtv.hardware.jcomm;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtvSerialPort {
    private static final Logger logger_ = LogManager.getLogger(DtvSerialPort.class);

    /**
     * argTimeout is how long open waits for the port when another owner holds it. The class name
     * is used as the owner name.
     */
    public static final DtvSerialPort openSerialPort(PortDescriptor argPortDescriptor, int argTimeout) throws NoSuchPortException, UnsupportedCommOperationException,
            PortInUseException {
        try {
            CommPortIdentifier portId = CommPortIdentifier.getPortIdentifier(argPortDescriptor.getPortName());
            SerialPort port = (SerialPort) portId.open(DtvSerialPort.class.getName(), argTimeout);
            // If the port rejects a setting, it is closed before the exception is rethrown, so a
            // failed configuration does not leave the port held.
            try {
                port.setFlowControlMode(argPortDescriptor.getFlowcontrolType().getJcommValue());
                port.setSerialPortParams(argPortDescriptor.getBaudrate(), argPortDescriptor.getDataBits().getJcommValue(), argPortDescriptor.getStopBits().getJcommValue(),
                        argPortDescriptor.getParity().getJcommValue());
            } catch (UnsupportedCommOperationException ex) {
                port.close();
                throw ex;
            }
            return new DtvSerialPort(port);
        } catch (NoSuchPortException ex) {
            throw ex;
        } catch (PortInUseException ex) {
            throw ex;
        } catch (UnsupportedCommOperationException ex) {
            throw ex;
        }
    }

    /**
     * Always true, so every write(String) expands line feeds.
     */
    private final boolean translateLineFeed_ = true;

    private SerialPort port_;

    public DtvSerialPort(SerialPort argAdaptedPort) {
        port_ = argAdaptedPort;
    }

    /**
     * Clearing port_ is what makes later write or close calls fail through verifyOpen.
     */
    public void close() {
        verifyOpen();
        port_.close();
        port_ = null;
    }

    public boolean isCts() {
        return port_.isCTS();
    }

    public boolean isDsr() {
        return port_.isDSR();
    }

    /**
     * Reads only as many bytes as available() reports at that moment, so it returns an empty array
     * when nothing is pending. It also returns an empty array after an IOException, which is
     * logged rather than thrown.
     */
    public byte[] readBytes() {
        try {
            int bytesToRead = port_.getInputStream().available();
            byte[] out = new byte[bytesToRead];
            port_.getInputStream().read(out);
            return out;
        } catch (IOException ex) {
            logger_.warn("caught exception", ex);
            return new byte[0];
        }
    }

    /**
     * A null argument is silently ignored. Anything else is sent through its String.valueOf form.
     */
    public void write(Object argData) throws IOException {
        if (argData != null) {
            write(String.valueOf(argData));
        }
    }

    public void write(String argData) throws IOException {
        verifyOpen();
        String data = argData;
        if (translateLineFeed_) {
            // For example, "A\nB" becomes "A\r\nB". Text that already contains "\r\n" gains an
            // extra "\r" in front.
            data = argData.replaceAll("\n", "\r\n");
        }
        // getBytes() without arguments encodes with the platform default charset.
        port_.getOutputStream().write(data.getBytes());
    }

    private void verifyOpen() {
        if (port_ == null) {
            throw new IllegalStateException("port closed");
        }
    }

}

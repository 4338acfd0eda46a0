package dtv.hardware.service.scanner;

import dtv.hardware.jcomm.DataBitsType;
import dtv.hardware.jcomm.ParityType;
import dtv.hardware.jcomm.StopBitsType;
import dtv.hardware.service.DtvJposEntry;
import dtv.util.ByteUtils;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.TooManyListenersException;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.EventCallbacks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SerialScannerService extends AbstractScannerService implements SerialPortEventListener {

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private static final Logger LOG = LogManager.getLogger(SerialScannerService.class);

    private static final String HARDWARE_NAME = "Generic Serial Scanner";

    private static final String HARDWARE_DESCRIPTION = "Generic Serial Scanner";

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Variables
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private final String hardwareName_ = HARDWARE_NAME;

    private final String hardwareDescription_ = HARDWARE_DESCRIPTION;

    private String badScanText_ = null;

    private String scanStart_ = "\u0002";

    private String scanComplete_ = "\u0003";

    private boolean isPortOpen_ = false;

    private CommPortIdentifier cpi_;

    private String portName_;

    private SerialPort serialPort_ = null;

    private InputStream inputStream_;

    private final StringBuffer dataBuffer_ = new StringBuffer();

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Constructor.
     *
     * @param argEntry jpos.xml entry associated with the device
     */
    public SerialScannerService(DtvJposEntry argEntry) {
        super(argEntry);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Public Method(s)
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Called when RXTX Serial port has data ready for reading.
     *
     * @param argEvent reference to serial port event.
     */
    @Override
    public void serialEvent(SerialPortEvent argEvent) {
        switch (argEvent.getEventType()) {
            case (SerialPortEvent.DATA_AVAILABLE):
                byte[] buff = new byte[1024];
                try {
                    if (inputStream_.available() > 0) {
                        int byteCount = inputStream_.read(buff);
                        LOG.debug(ByteUtils.toString(buff, 0, byteCount));
                        for (int byteIndex = 0; byteIndex < byteCount; byteIndex++) {
                            // loop thru the buffer of data;
                            // fire an event when scan complete is found
                            dataBuffer_.append((char)buff[byteIndex]);
                            if (dataBuffer_.toString().endsWith(scanComplete_)) {
                                dataBuffer_.replace(
                                        dataBuffer_.length()-scanComplete_.length(),
                                        dataBuffer_.length(), "");
                                if (dataBuffer_.toString().startsWith(scanStart_)) {
                                    dataBuffer_.replace(0, scanStart_.length(), "");
                                }
                                scannerDataOccurred(dataBuffer_.toString());
                                dataBuffer_.setLength(0);
                            }
                        }
                    }
                } catch (Throwable ex) {
                    LOG.error("CAUGHT EXCEPTION", ex);
                }
                break;
            default:
                break;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Protected Method(s)
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void doClaim(int argTimeout) throws JposException {
        if (!isPortOpen_) {
            try {
                serialPort_ = (SerialPort)cpi_.open("JavaPOS", argTimeout);
                inputStream_ = serialPort_.getInputStream();
            } catch (PortInUseException ex) {
                throw new JposException(
                            102,
                            portName_+" could not be opened; it is already in use",
                            ex);
            } catch (IOException ex) {
                throw makeFailedException(ex);
            }
            try {
                serialPort_.addEventListener(this);
            } catch (TooManyListenersException ex) {
                LOG.error("CAUGHT EXCEPTION", ex);
            }
            serialPort_.notifyOnDataAvailable(true);
            try {
                int baud = getProp("baudRate", Integer.valueOf(9600));
                DataBitsType databits = DataBitsType.forCount(getProp("dataBits", Integer.valueOf(8)), DataBitsType.EIGHT);
                StopBitsType stopbits = StopBitsType.forName(getProp("stopBits", "1"));
                ParityType parity = ParityType.forName(getProp("parity",  "NONE"));
                serialPort_.setSerialPortParams(baud, databits.getJcommValue(), stopbits.getJcommValue(),
                        parity.getJcommValue());
            } catch (UnsupportedCommOperationException ex) {
                serialPort_.removeEventListener();
                serialPort_.close();
                JposException jex = new JposException(JposConst.JPOS_E_ILLEGAL, "Problem with serial port parameters: "+ex.getMessage(), ex);
                jex.initCause(ex);
                throw jex;
            }
            isPortOpen_ = true;
        }
    }

    @Override
    protected void doOpen(String argLogicalDeviceName, EventCallbacks argEventcallbacks) throws JposException {
        super.doOpen(argLogicalDeviceName, argEventcallbacks);
        badScanText_ = getProp("badScanText", "NR");
        portName_ = getProp("portName", "COM1");
        try {
            cpi_ = CommPortIdentifier.getPortIdentifier(portName_);
        } catch (NoSuchPortException ex) {
            throw makeFailedException(ex);
        }
        try {
            scanStart_ = getProp("beginSentinal", "\u0002");
            scanComplete_ = getProp("endSentinal", "\u0003");
        } catch (Exception ex) {
            throw new JposException(JposConst.JPOS_E_FAILURE, "problem with scanComplete configuration", ex);
        }
    }

    @Override
    protected void doRelease() {
        if (isPortOpen_) {
            isPortOpen_ = false;
            serialPort_.notifyOnDataAvailable(false);
            serialPort_.removeEventListener();
            serialPort_.close();
        }
    }

    @Override
    protected String getActualHardwareDescription() {
        return hardwareDescription_;
    }

    @Override
    protected String getActualHardwareName() {
        return hardwareName_;
    }

    @Override
    protected String getActualServiceDescription() {
        return "Sample Vendor Serial Scanner Service";
    }

    /**
     * Determines if given scan was a bad scan text
     *
     * @param argScanned String
     *
     * @return boolean
     */
    protected final boolean isBadScan(String argScanned) {
        return badScanText_.equals(argScanned);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Private Method(s)
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Handles a complete scan read from the serial port.
     *
     * @param argData raw data from scanner.
     */
    private void scannerDataOccurred(String argData) {
        
        try {
            if (isBadScan(argData)) {
                LOG.debug("bad scan");
                return;
            }

            if (argData.length() < 2) {
                LOG.debug("bad scan");
                return;
            }
            
            
            setScanData(argData.getBytes(StandardCharsets.UTF_8));
            setDataCount(1);
            decodeDate();
            fireScanComplete();
        } catch (Throwable ex) {
            LOG.error("CAUGHT EXCEPTION", ex);
        }
    }

}

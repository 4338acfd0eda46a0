package dtv.hardware.service.posprinter;

import dtv.hardware.AbstractDtvJposDevice;
import dtv.hardware.jcomm.DataBitsType;
import dtv.hardware.jcomm.FlowcontrolType;
import dtv.hardware.jcomm.ParityType;
import dtv.hardware.jcomm.StopBitsType;
import dtv.hardware.service.DtvJposEntry;
import dtv.util.StringUtils;
import dtv.util.concurrent.Latch;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TooManyListenersException;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.EventCallbacks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Generic RS232 POS printer service. Directs output to the serial port
 * configured in jpos.xml. By default the DSR line is used to determine whether
 * the printer is online; set the useDSRforOnline jposproperty to false to treat
 * the printer as always online.
 */
public class Rs232PrinterService extends AbstractPosPrinterService implements
        JposConst, SerialPortEventListener {

    /**
     * Shared instances keyed by port name, so every entry naming the same port reuses one service
     * object and one serial connection.
     */
    private static final Map<String, Rs232PrinterService> instances_
            = new HashMap<String, Rs232PrinterService>();
    private static final Logger logger_
            = LogManager.getLogger(Rs232PrinterService.class);

    /**
     * Returns the shared instance for the port named by the specified entry,
     * creating and registering it if necessary, and records the entry as a
     * user of that instance.
     *
     * @param argEntry
     * @return
     */
    public static Rs232PrinterService getInstance(DtvJposEntry argEntry) {
        // A missing portName gives a null key, so all entries without a port share a single
        // instance.
        String port = argEntry.get("portName", (String) null);

        Rs232PrinterService instance;
        // Lookup and insert happen under one lock so two callers cannot create separate instances
        // for the same port.
        synchronized (instances_) {
            instance = instances_.get(port);
            if (instance == null) {
                instance = new Rs232PrinterService(argEntry);
                instances_.put(port, instance);
            }
        }

        // Called outside the lock; the entry is recorded on both new and existing instances.
        instance.addUse(argEntry);
        return instance;

    }

    /**
     * Standalone check that opens COM1 with a zero timeout and writes one fixed ASCII string.
     */
    public static void main(String[] args) throws Exception {
        SerialPort serialPort_ = null;
        CommPortIdentifier cpi_;
        cpi_ = CommPortIdentifier.getPortIdentifier("COM1");
        serialPort_ = (SerialPort) cpi_.open("JavaPOS", 0);
        OutputStream outputStream_ = serialPort_.getOutputStream();
        outputStream_.write("\u001bMtest\r".getBytes("US-ASCII"));
        outputStream_.close();
        serialPort_.close();
    }

    private final Collection<DtvJposEntry> jposEntries_
            = new LinkedList<DtvJposEntry>();
    /**
     * Counts nested claims; the port is opened only on the first claim and closed only when the
     * count drops back to zero.
     */
    private int openCount_ = 0;
    private CommPortIdentifier cpi_;
    private String portName_;
    private boolean useDSRforOnline_ = true;
    private SerialPort serialPort_ = null;
    private Latch outputEmpty_;
    private InputStream inputStream_;
    private OutputStream outputStream_;

    public Rs232PrinterService(DtvJposEntry argEntry) {
        super(argEntry);
    }

    /**
     * Logs the serial port event, reads any available input, releases the
     * output latch when the output buffer is empty and tracks the online state
     * via DSR.
     */
    public void serialEvent(SerialPortEvent argEvent) {
        logger_.debug("serialEvent(SerialPortEvent) - start");

        boolean newValue = argEvent.getNewValue();
        String type;
        switch (argEvent.getEventType()) {
            case SerialPortEvent.BI: {
                type = "BI";
                break;
            }
            case SerialPortEvent.CD: {
                type = "CD";
                break;
            }
            case SerialPortEvent.CTS: {
                type = "CTS";
                break;
            }
            case SerialPortEvent.DATA_AVAILABLE: {
                type = "DATA_AVAILABLE";

                // At most 1024 bytes are read per event; anything left over is expected to arrive
                // in a later DATA_AVAILABLE event.
                byte[] buff = new byte[1024];
                try {
                    // Reads only when bytes are waiting, so read never blocks the event thread.
                    if (inputStream_.available() > 0) {
                        int byteCount = inputStream_.read(buff);
                        appendData(buff, 0, byteCount);
                    }
                } catch (Throwable ex) {
                    logger_.error("CAUGHT EXCEPTION", ex);
                }
                break;
            }
            case SerialPortEvent.DSR: {
                type = "DSR";
                // DSR high means online and low means offline; when useDSRforOnline is false the
                // printer stays online.
                setOnline(!useDSRforOnline_ || argEvent.getNewValue());
                break;
            }
            case SerialPortEvent.FE: {
                type = "FE";
                break;
            }
            case SerialPortEvent.OE: {
                type = "OE";
                break;
            }
            case SerialPortEvent.OUTPUT_BUFFER_EMPTY: {
                type = "OUTPUT_BUFFER_EMPTY";
                // Locks the same stream object as sendDataImmediate, so the latch is not replaced
                // while it is being released.
                synchronized (outputStream_) {
                    if (outputEmpty_ != null) {
                        outputEmpty_.release();
                    }
                }
                break;
            }
            case SerialPortEvent.PE: {
                type = "PE";
                break;
            }
            case SerialPortEvent.RI: {
                type = "RI";
                break;
            }
            default: {
                type = "UNKNOWN(" + argEvent.getEventType() + ")";
                break;
            }
        }

        logger_.trace(">>>>>>>>>>>{} {} -> {}", argEvent, type, newValue);

        // Event type 1 is the value SerialPortEvent.DATA_AVAILABLE has in the javax.comm/RXTX API,
        // so buffered data is processed after each read.
        if (argEvent.getEventType() == 1) {
            doProcessData();
        }

        logger_.debug("serialEvent(SerialPortEvent) - end");
    }

    @Override
    protected void doClaim(int argTimeout) throws JposException {
        logger_.debug("doClaim(int) - start");

        // Only the first claim opens and configures the port; later claims share it.
        if (openCount_ == 0) { // first time claimed?
            // Open the port represented by the CommPortIdentifier object.
            // Give the open a message. The timeout is also used to define
            // when the open will give up if it hasn't succeeded.
            try {
                serialPort_ = (SerialPort) cpi_.open("JavaPOS", argTimeout);
                inputStream_ = serialPort_.getInputStream();
                outputStream_ = serialPort_.getOutputStream();
            } catch (PortInUseException ex) {
                logger_.error("doClaim(int)", ex);
                throw AbstractDtvJposDevice.toJposException(JposConst.JPOS_E_CLAIMED, portName_
                        + " could not be opened; it is already in use", ex);
            } catch (IOException ex) {
                logger_.error("doClaim(int)", ex);
                throw makeFailedException(ex);
            }

            // Add this object as an event listener for the serial port.
            try {
                // If a listener is already registered, the error is logged and the claim
                // continues.
                serialPort_.addEventListener(this);
            } catch (TooManyListenersException ex) {
                logger_.error("CAUGHT EXCEPTION", ex);
            }

            // Set notifyOnDataAvailable to true to allow event driven reading.
            serialPort_.notifyOnDataAvailable(true);
            serialPort_.notifyOnBreakInterrupt(true);
            serialPort_.notifyOnCarrierDetect(true);
            serialPort_.notifyOnCTS(true);
            serialPort_.notifyOnDSR(true);
            serialPort_.notifyOnFramingError(true);
            // No output-empty notice: each write releases its latch itself, and with nrjavaserial
            // the notice stops all port events where the port cannot report it (ptys, USB adapters).
            serialPort_.notifyOnOverrunError(true);
            serialPort_.notifyOnParityError(true);
            serialPort_.notifyOnRingIndicator(true);

            // Set serial port to specified parameters.
            try {
                // Defaults are 9600 baud, 8 data bits, 1 stop bit and no parity when the
                // properties are absent.
                int baud = getProp("baudRate", 9600).intValue();
                DataBitsType databits
                        = DataBitsType.forCount(getProp("dataBits", 8).intValue(), DataBitsType.EIGHT);
                StopBitsType stopbits = StopBitsType.forName(getProp("stopBits", "1"));
                ParityType parity = ParityType.forName(getProp("parity", "NONE"));

                serialPort_.setSerialPortParams(baud, databits.getJcommValue(),
                        stopbits.getJcommValue(), parity.getJcommValue());
                setFlowControl();
            } catch (UnsupportedCommOperationException ex) {
                logger_.error("doClaim(int)", ex);
                serialPort_.removeEventListener();
                serialPort_.close();
                serialPort_ = null;
                throw AbstractDtvJposDevice.toJposException(JPOS_E_ILLEGAL,
                        "Problem with serial port parameters: " + ex.
                        getMessage(), ex);
            }
            
            // When DSR checking is turned off, the printer always counts as online.
            boolean online = !useDSRforOnline_ || serialPort_.isDSR();
            setOnline(online);
            if (!online) {
                // The port is closed again, so a later claim can reopen it.
                serialPort_.removeEventListener();
                serialPort_.close();
                serialPort_ = null;
                throw new JposException(JPOS_E_NOHARDWARE);
            }
        }
        // Every successful claim, including a nested one, increments the count and resends the
        // model's INIT_PRINTER sequence.
        ++openCount_;
        sendDataImmediate(getModelInfo().get(PrinterModelInfo.PrintCode.INIT_PRINTER));

        logger_.debug("doClaim(int) - end");
    }

    @Override
    protected void doOpen(String argLogicalDeviceName,
                          EventCallbacks argEventCallbacks) throws Exception {
        logger_.debug("doOpen(String, EventCallbacks) - start");
        super.doOpen(argLogicalDeviceName, argEventCallbacks);

        // Falls back to COM1 when no portName is configured.
        portName_ = getProp("portName", "COM1");
        try {
            // Only looks up the identifier; the port itself is not opened until the first claim.
            // The entries sharing this instance reuse it: an open port is no longer looked up.
            if (cpi_ == null) {
                cpi_ = CommPortIdentifier.getPortIdentifier(portName_);
            }
        } catch (NoSuchPortException ex) {
            logger_.error("doOpen(String, EventCallbacks)", ex);
            throw makeFailedException(ex);
        }

        useDSRforOnline_
                = getProp("useDSRforOnline", Boolean.valueOf(true), false).
                booleanValue();

        logger_.debug("doOpen(String, EventCallbacks) - end");
    }

    @Override
    protected void doRelease() {
        logger_.debug("doRelease() - start");

        // Each release must pair with a successful claim; an extra release drives the count
        // negative and the port is never closed.
        --openCount_;
        if (openCount_ == 0) {
            // Event notification is switched off and the listener removed before close, so no
            // events arrive during teardown.
            serialPort_.notifyOnDataAvailable(false);
            serialPort_.removeEventListener();
            serialPort_.close();
            outputStream_ = null;
            inputStream_ = null;
            serialPort_ = null;
        }

        logger_.debug("doRelease() - end");
    }

    /**
     * Returns the string "Generic RS232 POS Printer".
     *
     * @return String "Generic RS232 POS Printer"
     */
    @Override
    protected String getActualHardwareDescription() {
        logger_.debug("getActualHardwareDescription() - start/end");
        return "Generic RS232 POS Printer";
    }

    /**
     * Returns the string "Generic RS232 POS Printer".
     *
     * @return String "Generic RS232 POS Printer"
     */
    @Override
    protected String getActualHardwareName() {
        logger_.debug("getActualHardwareName() - start/end");
        return "Generic RS232 POS Printer";
    }

    @Override
    protected String getActualServiceDescription() {
        logger_.debug("getActualServiceDescription() - start/end");
        return "MICROS Retail Generic RS232 POSPrinter Service";
    }

    @Override
    protected void sendDataImmediate(String argData) throws JposException {
        logger_.debug("sendDataImmediate(String) - start");

        if (!StringUtils.isEmpty(argData)) {
            try {
                // Synchronizing on the stream serializes writers with the OUTPUT_BUFFER_EMPTY
                // handler; it fails if the port is not claimed and the stream is null.
                synchronized (outputStream_) {
                    // A fresh latch is created for each write and released right after it, so the
                    // write does not wait for the buffer to drain.
                    outputEmpty_ = new Latch();
                    outputStream_.write(argData.getBytes(getCharset()));
                    outputEmpty_.release();
                }
            } catch (Exception ex) {
                logger_.error("sendDataImmediate(String)", ex);
                throw makeFailedException(ex);
            }
        }

        logger_.debug("sendDataImmediate(String) - end");
    }

    private void addUse(DtvJposEntry argEntry) {
        jposEntries_.add(argEntry);
    }

    private void setFlowControl() throws UnsupportedCommOperationException {
        // With no flowControl property, or a name that is not recognized, the port's current flow
        // control mode is left unchanged.
        String s = getProp("flowControl", null);
        if (s != null) {
            FlowcontrolType type = FlowcontrolType.forName(s);
            if (type != null) {
                int oldMode = serialPort_.getFlowControlMode();
                serialPort_.setFlowControlMode(type.getJcommValue());
                logger_.info("flow control was " + oldMode + ", now " + type
                        + "(" + type.getJcommValue() + ")");
            }
        }
    }

}

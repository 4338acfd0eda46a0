package dtv.hardware.scanner;

import dtv.barcode.BarcodeType;
import dtv.event.EventDescriptor;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.AbstractDtvJposDevice;
import dtv.hardware.IActiveDevice;
import dtv.hardware.IDtvInputDevice;
import dtv.hardware.statelevel.IStateLevelCallback;
import dtv.hardware.types.HardwareType;
import dtv.pos.iframework.hardware.Barcode;
import dtv.util.ArrayUtils;

import jpos.JposException;
import jpos.Scanner;
import jpos.events.DataEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implementation of IDtvBarcodeScanner that extends AbstractDtvJposDevice.
 * This implementation requires a JPOS control that implements
 * jpos.Scanner.
 *
 */
public class DtvBarcodeScanner
    extends AbstractDtvJposDevice<IStateLevelCallback>
    implements IDtvBarcodeScanner, IActiveDevice {

    private static final Logger logger_ = LogManager.getLogger(DtvBarcodeScanner.class);
    /**
     * Listeners for BARCODESCANNER_EVENTS receive events through this eventor, with this scanner
     * as the descriptor's source.
     */
    private final Eventor events_ = new DefaultEventor(new EventDescriptor(BARCODESCANNER_EVENTS, this));
    private final Scanner control__ = new Scanner();

    /**
     * Constructor.
     * 
     * @param argHardwareType HardwareType of this device
     */
    public DtvBarcodeScanner(HardwareType<?> argHardwareType) {
        super(argHardwareType, "barcode scanner");
    }

    /*
     * (non-Javadoc)
     * 
     * @see dtv.hardware.IActiveDevice#activate(java.lang.String)
     */
    @Override
    public void activate(String argType) {
        try {
            // Failures are logged and swallowed, so the caller is not told whether activation
            // succeeded.
            getJposControl().setDeviceEnabled(true);
        } catch (Throwable t) {
            JposException ex = toJposException(t);
            getHardwareMgr().logJposException("problem activating scanner (" + getType().getName() + ")", this, ex);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see jpos.events.DataListener#dataOccurred(jpos.events.DataEvent)
     */
    @Override
    public void dataOccurred(DataEvent argDataEvent) {

        // we don't actually care what was in the delivered event
        // we will extract the information from the Scanner (JPOS device)
        // and emit the appropriate POS event
        if (logger_.isDebugEnabled()) {
            // This debug dump has its own try block, so a failure while reading for the log cannot
            // stop the barcode from being built and posted below.
            try {
                StringBuffer sb = new StringBuffer();
                sb.append("\nscanData:");
                ArrayUtils.toString(sb, getJposControl().getScanData());
                sb.append("\nscanDataType:");
                sb.append(getJposControl().getScanDataType());
                sb.append("\nscanDataLabel:");
                ArrayUtils.toString(sb, getJposControl().getScanDataLabel());
                logger_.debug(sb);
            } catch (Throwable t) {
                logger_.error("CAUGHT EXCEPTION", t);
            }
        }
        try {
            logger_.debug("creating barcode object...");

            // The label has trailing whitespace trimmed and each GS separator replaced, so a label
            // such as "01...<GS>10..." reaches the barcode with the replacement character in place
            // of GS.
            Barcode data = new Barcode(
                makeString(getJposControl().getScanDataLabel()).replaceAll(IN_GS1_SEPARATOR, OUT_GS1_SEPARATOR),
                BarcodeType.forJposEnum(getJposControl().getScanDataType()), getType());

            inputOccurred(data);

        } catch (Throwable t) {
            JposException ex = toJposException(t);
            this.getHardwareMgr().logJposException("problem reading scan data", this, ex);
            // The finally block still runs after this return, so data events are turned back on
            // even when reading the scan fails.
            return;
        } finally {
            // re-enable events
            enableDataEvents();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see dtv.hardware.IActiveDevice#deactivate(java.lang.String)
     */
    @Override
    public void deactivate(String argType) {
        try {
            // As with activate, a failure here is only logged.
            getJposControl().setDeviceEnabled(false);
        } catch (Throwable t) {
            JposException ex = toJposException(t);
            getHardwareMgr().logJposException("problem deactivating scanner (" + getType().getName() + ")", this, ex);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see dtv.hardware.IDtvDevice#getEventor()
     */
    @Override
    public Eventor getEventor() {
        return events_;
    }

    /**
     * Dump all pending input events.
     *
     * @return null if there was no exception, otherwise returns the exception.
     */
    protected JposException clearInput() {
        try {
            getJposControl().clearInput();
            return null;
        } catch (Throwable t) {
            JposException ex = toJposException(t);

            appendMessage("_errorClearingInput", ex);
            this.getHardwareMgr().logJposException("problem clearing scanner input", this, ex);
            return ex;
        }
    }

    /**
     * Enables data events from the underlying JPOS scanner.
     *
     * @return null if there was no exception, otherwise returns the exception.
     */
    protected JposException enableDataEvents() {
        try {
            getJposControl().setDataEventEnabled(true);

            return null;
        }
        catch (Throwable t) {
            JposException ex = toJposException(t);

            appendMessage("_errorEnablingDataEvents", ex);
            this.getHardwareMgr().logJposException("problem enabling scanner (" + getType().getName() + ")", this, ex);
            return ex;
        }
    }

    @Override
    protected String getHardwareFamilyType() {
        return "Scanner";
    }

    /**
     * Getter for the JPOS control for this device.
     * 
     * @return jpos.Scanner
     */
    @Override
    protected final Scanner getJposControl() {
        return control__;
    }

    /**
     * This method should be called by the Scanner device when it receives a data event.
     * It can also be called by any other sources (such as to test scanning without actual hardware). Subclasses may override or
     * overload this method to perform additional work when input occurs.
     *
     * @param argBarcode barcode datagram.
     */
    protected void inputOccurred(Barcode argBarcode) {

        // The routed event is passed to the notification worker, but the complete event below is
        // posted directly, so listeners may receive the complete event before the routed one has
        // been handled.
        processInputNotificationWorker(() -> {
            //Route event to handlers via eventor
            getEventor().post(IDtvInputDevice.EVENT_ROUTED_EVENT,
                getHardwareMgr().getEventDiscriminator().translateEvent(argBarcode));
        });

        //Post complete event
        events_.post(INPUT_COMPLETE_EVENT, argBarcode);
    }

    /**
     * Returns the given byte array as a String.
     * 
     * @param argBytes Input byte array
     * @return the given byte array as a String
     */
    protected String makeString(byte[] argBytes) {
        // This uses the platform's default charset; trim() removes leading and trailing characters
        // at or below a space, including padding.
        return new String(argBytes).trim();
    }

    @Override
    protected void onEnable() {
        // Data events are enabled before pending input is cleared; either failure aborts enabling
        // with a RuntimeException.
        JposException ex = enableDataEvents();
        if (ex != null) {
            throw new RuntimeException("problem enabling data events", ex);
        }

        ex = clearInput();
        if (ex != null) {
            throw new RuntimeException("problem clearing input", ex);
        }

        // Failures in these two setters are only logged, so the device stays enabled even if a
        // property could not be set.
        setAutoDisable(); // keep the device enabled after each read
        setDecodeData(); // barcode decoding handled by JPOS driver

    }

    /**
     * Explicitly set AutoDisable property to FALSE.
     * 
     */
    protected void setAutoDisable() {
        try {
            getJposControl().setAutoDisable(false);
        } catch (Throwable t) {
            JposException ex = toJposException(t);

            getHardwareMgr().logJposException("problem setting autoDisable to false", this, ex);
        }
    }

    /**
     * Explicitly set DecodeData property to TRUE.
     * 
     */
    protected void setDecodeData() {
        try {
            getJposControl().setDecodeData(true);
        } catch (Throwable t) {
            JposException ex = toJposException(t);

            getHardwareMgr().logJposException("problem setting decodeData to true", this, ex);
        }
    }

}

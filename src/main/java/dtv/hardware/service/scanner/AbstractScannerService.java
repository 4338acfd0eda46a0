package dtv.hardware.service.scanner;

import dtv.hardware.service.AbstractDeviceService;
import dtv.hardware.service.DtvJposEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.events.DataEvent;
import jpos.services.EventCallbacks;
import jpos.services.ScannerService17;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//
// The base class for all scanner services
//
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
public abstract class AbstractScannerService extends AbstractDeviceService implements ScannerService17 {
    private static final Logger logger_ = LogManager.getLogger(AbstractScannerService.class);

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private static final byte[] EMPTY_BYTE_ARRAY = new byte[]{ };

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Variables
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private boolean dataEventEnabled_ = false;

    private boolean autoDisable_ = false;

    private boolean decodeData_ = false;

    private int dataCount_ = 0;

    private byte[] scanData_ = EMPTY_BYTE_ARRAY;

    private byte[] scanDataLabel_ = EMPTY_BYTE_ARRAY;

    private int scanDataType_ = 0;

    private List<Symbology> symbologyIds_;


    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Constructor
     *
     * @param argEntry jpos entry
     */
    public AbstractScannerService(DtvJposEntry argEntry) {
        super(argEntry);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Public Method(s)
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Clears the data buffers 
     */
    @Override
    public final void clearInput() {
        clearData();
    }

    /**
     * Returns if AutoDisable is enabled
     *
     * @return The returned value
     */
    @Override
    public final boolean getAutoDisable() {
        return autoDisable_;
    }

    /**
     * Returns the dataCount
     *
     * @return The returned value
     */
    @Override
    public final int getDataCount() {
        return dataCount_;
    }

    /**
     * Returns if DataEvent is enabled
     *
     * @return The returned value
     */
    @Override
    public final boolean getDataEventEnabled() {
        return dataEventEnabled_;
    }

    /**
     * Returns if decodeData is on
     *
     * @return The returned value
     */
    @Override
    public final boolean getDecodeData() {
        return decodeData_;
    }

    /**
     * Returns the scanData
     *
     * @return The returned value
     */
    @Override
    public final byte[] getScanData() {
        return scanData_;
    }

    /**
     * Returns the scanDataLabel
     *
     * @return The returned value
     */
    @Override
    public final byte[] getScanDataLabel() {
        return scanDataLabel_;
    }

    /**
     * Returns the scanDataType
     *
     * @return The returned value
     */
    @Override
    public final int getScanDataType() {
        return scanDataType_;
    }

    /**
     * Set autoDisable property
     *
     * @param newValue The passed in parameter
     */
    @Override
    public final void setAutoDisable(boolean newValue) {
        autoDisable_ = newValue;
    }

    /**
     * Set dataEventEnabled. Enables device data events. When this property is
     * set to true, the application will receive data events when input is
     * detected by the device. When this property is set to false, no data
     * events will be delivered to the application. Input detected while this
     * property is false is kept until the property is set to true.
     *
     * @param newValue The passed in parameter
     */
    @Override
    public final void setDataEventEnabled(boolean newValue) {
        // Repeating the current value does nothing. Any real change re-checks pending data, but
        // fireScanComplete delivers it only when events are now enabled.
        if (dataEventEnabled_ == newValue) {
            return;
        }

        dataEventEnabled_ = newValue;

        // Data that arrived while events were disabled is kept, with dataCount_ still 1. It is
        // delivered here once events are turned on.
        if (dataCount_ > 0) {
            fireScanComplete();
        }
    }

    /**
     * Set decodeData property
     *
     * @param newValue The passed in parameter
     */
    @Override
    public final void setDecodeData(boolean newValue) {
        decodeData_ = newValue;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Protected Method(s)
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Clears data buffer
     */
    protected final void clearData() {
        // Resets to the shared empty array rather than null, so the getters return an empty array
        // on a fresh or cleared service.
        scanData_ = EMPTY_BYTE_ARRAY;
        scanDataLabel_ = EMPTY_BYTE_ARRAY;
        scanDataType_ = 0;
        dataCount_ = 0;
    }

    /**
     * Splits scanData_ into a symbology type and a label. The type is reset first, so a scan that
     * matches no configured symbology reports 0. With decodeData_ off, the label is emptied and
     * the type stays 0.
     */
    protected final void decodeDate() {
        scanDataType_ = 0;
        int symbologyIdLength = 0;
        if (decodeData_) {
            int dataIndex = 0;
            // Symbologies are tried in list order and the first match wins. A configured id that
            // is a prefix of another id therefore shadows the longer one if it comes earlier.
            for (int i = 0; i < symbologyIds_.size(); i++) {
                Symbology symbology = symbologyIds_.get(i);
                if (symbology.isMatch(scanData_, dataIndex)) {
                    scanDataType_ = symbology.getJposType();
                    symbologyIdLength = symbology.getID().length();
                    dataIndex += symbologyIdLength;
                    break;
                }
            }
            // The label is scanData_ minus the matched id prefix. For example, with id "A" and
            // data "Axyz", the type is set and the label is "xyz" (4 - 1 = 3 bytes). With no
            // match, the label is a copy of the whole data.
            int dataLabelLength = scanData_.length - symbologyIdLength;
            scanDataLabel_ = new byte[dataLabelLength];
            if (dataLabelLength > 0) {
                System.arraycopy(scanData_, dataIndex, scanDataLabel_, 0, dataLabelLength);
            }
        } else {
            scanDataLabel_ = EMPTY_BYTE_ARRAY;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Overridden Method(s)
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * doClose() override.
     */
    @Override
    protected void doClose() {
        // Close returns the properties to false and drops any pending scan, so no data survives
        // into the next open.
        decodeData_ = false;
        dataEventEnabled_ = false;
        autoDisable_ = false;
        clearData();
    }

    /**
     * this method is provided to allow services to initialize themselves and
     * to automatically load any service specific properties.
     *
     * @param argLogicalDeviceName name of the device as specified in jpos.xml.
     *
     */
    @Override
    protected void doOpen(String argLogicalDeviceName, EventCallbacks argEventcallbacks) throws JposException {
        // The symbology list must exist before any scan is decoded. Decoding is on by default
        // after open, while events and auto-disable start off.
        readSymbologyConfig();

        decodeData_ = true;
        dataEventEnabled_ = false;
        autoDisable_ = false;
        clearData();
    }

    /**
     * unfreezeEvents override
     */
    @Override
    protected final void doUnfreezeEvents() {
        // Delivers a scan that was held back while events were frozen.
        if (!areEventsFrozen() && getDataCount() != 0) {
            fireScanComplete();
        }
    }

    /**
     * Fires scan complete
     */
    protected final void fireScanComplete() {
        // When frozen or disabled, dataCount_ is left as is so the scan can be delivered later by
        // setDataEventEnabled or doUnfreezeEvents.
        if (areEventsFrozen() || !dataEventEnabled_) {
            return;
        }

        getEventCallbacks().fireDataEvent(new DataEvent(this, 0));
        // Only the count is reset after delivery. Scan data, label and type stay readable until
        // the next scan or clearData.
        dataCount_ = 0;
    }

    @Override
    protected final String getDeviceType() {
        return "Scanner";
    }

    protected Collection<Symbology> getSymbologies() {
        // Returns the same list the decoder uses, not a copy.
        return symbologyIds_;
    }

    /**
     * Reads the symbology config
     */
    protected final void readSymbologyConfig() {
        // The list is rebuilt on every call, so calling this more than once (as an open in a
        // subclass may) does not duplicate entries. Its order follows the entry's property order,
        // which sets match priority.
        symbologyIds_ = new ArrayList<>();
        for (JposEntry.Prop item : getJposEntry()) {
            String name = item.getName();
            // Only String-valued properties are considered. Each recognised name maps to a fixed
            // JavaPOS scan data type code.
            if (item.isOfType(String.class)) {
                if ("idUPCA".equals(name)) {
                    symbologyIds_.add(new Symbology((String) item.getValue(), 101));
                } else if ("idUPCE".equals(name)) {
                    symbologyIds_.add(new Symbology((String) item.getValue(), 102));
                } else if ("idCode39".equals(name)) {
                    symbologyIds_.add(new Symbology((String) item.getValue(), 108));
                } else if ("idCodabar".equals(name)) {
                    symbologyIds_.add(new Symbology((String) item.getValue(), 107));
                } else if ("idCode128".equals(name)) {
                    symbologyIds_.add(new Symbology((String) item.getValue(), 110));
                } else if ("idCode93".equals(name)) {
                    symbologyIds_.add(new Symbology((String) item.getValue(), 109));
                } else if ("idITF".equals(name)) {
                    symbologyIds_.add(new Symbology((String) item.getValue(), 106));
                } else if ("idTF".equals(name)) {
                    symbologyIds_.add(new Symbology((String) item.getValue(), 105));
                } else if ("idEAN8".equals(name)) {
                    symbologyIds_.add(new Symbology((String) item.getValue(), 103));
                } else if ("idEAN13".equals(name)) {
                    symbologyIds_.add(new Symbology((String) item.getValue(), 104));
                } else if ("idEAN128".equals(name)) {
                    symbologyIds_.add(new Symbology((String) item.getValue(), 120));
                } else if ("idMSIPlessey".equals(name)) {
                    symbologyIds_.add(new Symbology((String) item.getValue(), 502));
                } else if ("idBooklandEAN".equals(name)) {
                    symbologyIds_.add(new Symbology((String) item.getValue(), 503));
                } else if ("idTriopticCode39".equals(name)) {
                    symbologyIds_.add(new Symbology((String) item.getValue(), 504));
                } else if ("idCoupon".equals(name)) {
                    symbologyIds_.add(new Symbology((String) item.getValue(), 505));
                } else if ("idPDF417".equals(name)) {
                    symbologyIds_.add(new Symbology((String) item.getValue(), 201));
                } else if ("idQRCode".equals(name)) {
                    symbologyIds_.add(new Symbology((String) item.getValue(), 204));
                } else if ("idAztec".equals(name)) {
                    symbologyIds_.add(new Symbology((String) item.getValue(), 206));
                } else if ("idDataMatrix".equals(name)) {
                    symbologyIds_.add(new Symbology((String) item.getValue(), 203));
                } else if ("idGS1DataBar".equals(name)) {
                    symbologyIds_.add(new Symbology((String) item.getValue(), 131));
                } else if ("idGS1DataBarExpanded".equals(name)) {
                    symbologyIds_.add(new Symbology((String) item.getValue(), 132));
                } else if ("idRfid".equals(name)) {
                    symbologyIds_.add(new Symbology((String) item.getValue(), 508));
                } else if (name.startsWith("id")) {
                    logger_.info("symbology ignored : " + name + "=" + (String) item.getValue());
                }
            }
        }
    }

    /**
     * Sets the current data count
     *
     * @param argCount The passed in parameter
     */
    protected final void setDataCount(int argCount) {
        dataCount_ = argCount;
    }

    /**
     * Sets the current scan data
     *
     * @param argBytes The passed in parameter
     */
    protected final void setScanData(byte[] argBytes) {
        scanData_ = argBytes;
    }
}

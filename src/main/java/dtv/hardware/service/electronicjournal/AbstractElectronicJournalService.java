/*
 * Base JavaPOS electronic journal service that supports almost nothing, leaving subclasses to
 * supply the device names and description. Marker, content, medium, firmware and statistics
 * operations throw the exception built by makeNotSupportedException. Each capability getter reads
 * a configured property of the same name, defaulting to false or 0. State getters return fixed
 * values. Some setters ignore their argument while others throw, so configuration can advertise a
 * capability without this class performing it.
 */
package dtv.hardware.service.electronicjournal;

import dtv.hardware.service.AbstractDeviceService;
import dtv.hardware.service.DtvJposEntry;

import jpos.JposException;
import jpos.services.ElectronicJournalService113;

public abstract  class AbstractElectronicJournalService extends
        AbstractDeviceService implements ElectronicJournalService113 {

    public AbstractElectronicJournalService(DtvJposEntry argEntry) {
        super(argEntry);
    }

    @Override
    public void addMarker(String argMarker) throws JposException {
        // Like every content, marker and medium operation below, this throws before touching its
        // arguments.
        throw makeNotSupportedException("addMarker");
    }

    @Override
    public void cancelPrintContent() throws JposException {
        throw makeNotSupportedException("cancelPrintContent");
    }

    @Override
    public void cancelQueryContent() throws JposException {
        throw makeNotSupportedException("cancelQueryContent");
    }

    @Override
    public void clearInput() throws JposException {
        throw makeNotSupportedException("clearInput");
    }

    @Override
    public void clearOutput() throws JposException {
        throw makeNotSupportedException("clearOutput");
    }

    @Override
    public void compareFirmwareVersion(String argFirmwareFileName,
            int[] argResult) throws JposException {
        // argResult is left unchanged because the exception comes first.
        throw makeNotSupportedException("compareFirmwareVersion");
    }

    @Override
    public void eraseMedium() throws JposException {
        throw makeNotSupportedException("eraseMedium");
    }

    @Override
    public boolean getAsyncMode() throws JposException {
        // Always false, and setAsyncMode ignores its argument, so the getter and setter stay
        // consistent.
        return false;
    }

    @Override
    public boolean getAutoDisable() throws JposException {
        // The value can only come from configuration, because setAutoDisable throws.
        return getProp("AutoDisable", false, false);
    }

    @Override
    public boolean getCapAddMarker() throws JposException {
        // Like each Cap getter below, this reads the same-named property with a false default. A
        // true value only advertises the capability; the operation in this class still throws
        // unless a subclass overrides it.
        return getProp("CapAddMarker", false, false);
    }

    @Override
    public boolean getCapCompareFirmwareVersion() throws JposException {
        return getProp("CapCompareFirmwareVersion", false, false);
    }

    @Override
    public boolean getCapErasableMedium() throws JposException {
        return getProp("CapErasableMedium", false, false);
    }

    @Override
    public boolean getCapInitializeMedium() throws JposException {
        return getProp("CapInitializeMedium", false, false);
    }

    @Override
    public boolean getCapMediumIsAvailable() throws JposException {
        return getProp("CapMediumIsAvailable", false, false);
    }

    @Override
    public boolean getCapPrintContent() throws JposException {
        return getProp("CapPrintContent", false, false);
    }

    @Override
    public boolean getCapPrintContentFile() throws JposException {
        return getProp("CapPrintContentFile", false, false);
    }

    @Override
    public boolean getCapRetrieveCurrentMarker() throws JposException {
        return getProp("CapRetrieveCurrentMarker", false, false);
    }

    @Override
    public boolean getCapRetrieveMarker() throws JposException {
        return getProp("CapRetrieveMarker", false, false);
    }

    @Override
    public boolean getCapRetrieveMarkerByDateTime() throws JposException {
        return getProp("CapRetrieveMarkerByDateTime", false, false);
    }

    @Override
    public boolean getCapRetrieveMarkersDateTime() throws JposException {
        return getProp("CapRetrieveMarkersDateTime", false, false);
    }

    @Override
    public int getCapStation() throws JposException {
        // The only integer capability here, defaulting to 0 when the property is absent.
        return getProp("CapStation", 0, false);
    }

    @Override
    public boolean getCapStatisticsReporting() throws JposException {
        return getProp("CapStatisticsReporting", false, false);
    }

    @Override
    public boolean getCapStorageEnabled() throws JposException {
        return getProp("CapStorageEnabled", false, false);
    }

    @Override
    public boolean getCapSuspendPrintContent() throws JposException {
        return getProp("CapSuspendPrintContent", false, false);
    }

    @Override
    public boolean getCapSuspendQueryContent() throws JposException {
        return getProp("CapSuspendQueryContent", false, false);
    }

    @Override
    public boolean getCapUpdateFirmware() throws JposException {
        return getProp("CapUpdateFirmware", false, false);
    }

    @Override
    public boolean getCapUpdateStatistics() throws JposException {
        return getProp("CapUpdateStatistics", false, false);
    }

    @Override
    public boolean getCapWaterMark() throws JposException {
        return getProp("CapWaterMark", false, false);
    }

    @Override
    public int getDataCount() throws JposException {
        // Always 0 because no input is ever queued, which matches clearInput being unsupported.
        return 0;
    }

    @Override
    public boolean getDataEventEnabled() throws JposException {
        // Stays false even after setDataEventEnabled(true), since that setter discards its
        // argument.
        return false;
    }

    @Override
    public boolean getFlagWhenIdle() throws JposException {
        // Fixed at false, while setFlagWhenIdle throws instead of being ignored.
        return false;
    }

    @Override
    public long getMediumFreeSpace() throws JposException {
        return 0;
    }

    @Override
    public String getMediumID() throws JposException {
        // Returns null rather than an empty string, so callers must handle null before using the
        // ID.
        return null;
    }

    @Override
    public boolean getMediumIsAvailable() throws JposException {
        // Reports no medium regardless of CapMediumIsAvailable, which only reflects configuration.
        return false;
    }

    @Override
    public long getMediumSize() throws JposException {
        return 0;
    }

    @Override
    public int getOutputID() throws JposException {
        return 0;
    }

    @Override
    public int getStation() throws JposException {
        // Always 0, and setStation accepts any value without storing it.
        return 0;
    }

    @Override
    public boolean getStorageEnabled() throws JposException {
        // Remains false after setStorageEnabled(true), which keeps no state.
        return false;
    }

    @Override
    public boolean getSuspended() throws JposException {
        return false;
    }

    @Override
    public boolean getWaterMark() throws JposException {
        // Always false, while setWaterMark throws.
        return false;
    }

    @Override
    public void initializeMedium(String argMediumID) throws JposException {
        // Throws, so argMediumID is never examined.
        throw makeNotSupportedException("initializeMedium");
    }

    @Override
    public void printContent(String argFromMarker, String argToMarker)
            throws JposException {
        // Throws even in a subclass that reports CapPrintContent as true, unless that subclass
        // overrides it.
        throw makeNotSupportedException("printContent");
    }

    @Override
    public void printContentFile(String argFileName) throws JposException {
        throw makeNotSupportedException("printContentFile");
    }

    @Override
    public void queryContent(String argFileName, String argFromMarker,
            String argToMarker) throws JposException {
        throw makeNotSupportedException("queryContent");
    }

    @Override
    public void resetStatistics(String argStatisticsBuffer)
            throws JposException {
        throw makeNotSupportedException("resetStatistics");
    }

    @Override
    public void resumePrintContent() throws JposException {
        throw makeNotSupportedException("resumePrintContent");
    }

    @Override
    public void resumeQueryContent() throws JposException {
        throw makeNotSupportedException("resumeQueryContent");
    }

    @Override
    public void retrieveCurrentMarker(int argMarkerType, String[] argMarker)
            throws JposException {
        // Throws before writing, so the caller's argMarker array keeps whatever it held.
        throw makeNotSupportedException("retrieveCurrentMarker");
    }

    @Override
    public void retrieveMarker(int argMarkerType, int argSessionNumber,
            int argDocumentNumber, String[] argMarker) throws JposException {
        throw makeNotSupportedException("retrieveMarker");
    }

    @Override
    public void retrieveMarkerByDateTime(int argMarkerType,
            String argDateTime, String argMarkerNumber, String[] argMarker)
            throws JposException {
        // The output array argMarker is left as passed, because the exception comes first.
        throw makeNotSupportedException("retrieveMarkerByDateTime");
    }

    @Override
    public void retrieveMarkersDateTime(String argMarker,
            String[] argDateTime) throws JposException {
        throw makeNotSupportedException("retrieveMarkersDateTime");
    }

    @Override
    public void retrieveStatistics(String[] argStatisticsBuffer)
            throws JposException {
        // argStatisticsBuffer is not filled, because the method throws before any work.
        throw makeNotSupportedException("retrieveStatistics");
    }

    @Override
    public void setAsyncMode(boolean argAsyncMode) throws JposException {
    }

    @Override
    public void setAutoDisable(boolean argAutoDisable) throws JposException {
        // Throws instead of ignoring the value, unlike setAsyncMode, so callers must expect an
        // exception here.
        throw makeNotSupportedException("setAutoDisable");
    }

    @Override
    public void setDataEventEnabled(boolean argDataEventEnabled)
            throws JposException {
    }

    @Override
    public void setFlagWhenIdle(boolean argFlagWhenIdle) throws JposException {
        throw makeNotSupportedException("setFlagWhenIdle");
    }

    @Override
    public void setStation(int argStation) throws JposException {
    }

    @Override
    public void setStorageEnabled(boolean argEnabled) throws JposException {
    }

    @Override
    public void setWaterMark(boolean argWaterMark) throws JposException {
        throw makeNotSupportedException("setWaterMark");
    }

    @Override
    public void suspendPrintContent() throws JposException {
        throw makeNotSupportedException("suspendPrintContent");
    }

    @Override
    public void suspendQueryContent() throws JposException {
        throw makeNotSupportedException("suspendQueryContent");
    }

    @Override
    public void updateFirmware(String argFirmwareFileName) throws JposException {
        throw makeNotSupportedException("updateFirmware");
    }

    @Override
    public void updateStatistics(String argStatisticsBuffer)
            throws JposException {
        throw makeNotSupportedException("updateStatistics");
    }
}

package dtv.hardware.fiscal;

import dtv.hardware.IHardwareMgr;
import dtv.hardware.electronicjournal.IDtvElectronicJournal;
import dtv.hardware.fiscal.request.FiscalPrinterRequest;
import dtv.hardware.posprinting.IRemotePrintConstants;
import dtv.hardware.posprinting.PrintJobStatus;
import dtv.ipc.IPCException;
import dtv.ipc.server.IIpcService;
import dtv.ipc.server.IpcRequest;
import dtv.util.Base64;
import dtv.util.ByteDumpFormat;
import dtv.util.ByteUtils;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import jpos.JposException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.EntryMessage;
import org.apache.logging.log4j.util.Supplier;

/**
 * Handler by which remote fiscal requests are processed using local fiscal and
 * electronic-journal resources.
 *
 */
public class RemoteFiscalHandler implements IIpcService {

    private  static final Logger LOG = LogManager.getLogger(RemoteFiscalHandler.class);
    @Inject private IHardwareMgr _hardwareMgr;
    @Inject private IFiscalPrinterHub _fiscalPrinterHub;

    @Override
    public Map<String, String> invoke(IpcRequest argRequest) {
        // The request is logged at trace level only through a supplier, so its text is built only
        // when tracing is on.
        EntryMessage entry = LOG.traceEntry("invoke({})", () ->"request:" + argRequest);
        Map<String, String> responseMap = new HashMap<>();

        // A disabled handler answers with an error map instead of throwing, so the caller always
        // gets a response.
        if (!isEnabled()) {
            addErrorResponse(responseMap, "Remote Fiscal printing servicing is not enabled.");
            return LOG.traceExit(entry, responseMap);
        }

        // The payload is a Base64 string under the "receiptData" parameter; a missing key leads to
        // the IPCException below.
        String encodedData = argRequest.getParams().get("receiptData");
        String serviceRequester = argRequest.getRequesterDescription();
        try {

            if (encodedData == null) {
                throw new IPCException(
                        "No fiscal data was found in the remote fiscal request.");
            }

            // Layout of the decoded bytes: one instruction byte, a four-byte length, then the
            // receipt data. An empty payload makes the index below throw, which the Throwable
            // handler reports as an error.
            byte[] decodedContents = Base64.base64ToByteArray(encodedData);
            byte instruction = decodedContents[0];

            // Only one instruction value is serviced; any other first byte gets a "malformed
            // request" error.
            switch (instruction) {
                // fiscal request instruction
                case IRemotePrintConstants.START_PRINT_JOB : {
                    // get the int value from the next 4 bytes
                    byte[] receiptDataSizeBytes = new byte[4];
                    // A payload shorter than five bytes makes this copy throw, and that is
                    // reported through the generic error path.
                    System.arraycopy(decodedContents, 1, receiptDataSizeBytes, 0, 4);
                    int expectedReceiptDataSize = ByteUtils.toInt(receiptDataSizeBytes);
                    // The header takes five bytes, so a 105-byte payload must declare a length of
                    // 100.
                    int actualReceiptDataSize = decodedContents.length - 5;
                    // A length mismatch stops the request before anything reaches the device.
                    if (expectedReceiptDataSize != actualReceiptDataSize) {
                        throw new IPCException("The size of the data received in the remote print"
                                + " request is not equal to the size of the data that expected. This"
                                + " indicates a corruption of the intended data. Printing will not occur.");
                    }
                    byte[] receiptData = new byte[actualReceiptDataSize];
                    System.arraycopy(decodedContents, 5, receiptData, 0,
                            actualReceiptDataSize);
                    LOG.debug(() -> "------- received message -------\n"
                            + ByteUtils.toString(receiptData, ByteDumpFormat.HEX_PLUS_CHARS)
                            + "\n-------------------");
                    FiscalPrinterRequest job = FiscalPrinterRequest.make(receiptData);
                    processFiscalRequest(responseMap, serviceRequester, job);
                    // Success is set only after processFiscalRequest returns, so these entries
                    // overwrite any "successful" or "jobStatus" the device put in the map.
                    responseMap.put("successful", String.valueOf(true));
                    responseMap.put("jobStatus", PrintJobStatus.COMPLETE.name());
                    break;
                }
                default : {
                    addErrorResponse(responseMap, "malformed request");
                }
            }
        } catch (JposException jex) {
            responseMap.put("errorType", "JposException");
            responseMap.put("errorMessage", jex.getMessage());
            responseMap.put("errorCode", String.valueOf(jex.getErrorCode()));
        } catch (Throwable ex) {
            addErrorResponse(responseMap, ex.getMessage());
        }
        return LOG.traceExit(entry, responseMap);
    }

    /**
     * Adds an error response to the  map, implicitly setting the
     * success flag to false.
     * 
     * @param argResponseMap
     * @param argErrorMessage
     */
    protected final void addErrorResponse(Map<String, String>  argResponseMap,
            String argErrorMessage) {
        EntryMessage entry = LOG.traceEntry("addErrorResponse({})", argErrorMessage);
        // An existing "errorMessage" is overwritten; a null message is stored as null.
        argResponseMap.put("successful", String.valueOf(false));
        argResponseMap.put("errorMessage", argErrorMessage);
        argResponseMap.put("jobStatus", PrintJobStatus.ERROR.name());
        LOG.traceExit(entry);
    }

    /**
     * Returns the ElectronicJournal found in the configuration of the given
     * <code>argFiscalDevice</code>.
     *
     * @param argFiscalDevice
     * @return the local Electronic journal found,
     * <code>null</code> if no ElectronicJournal is configured or if the fiscalDevice is not configured in
     * the local store.
     */
    protected IDtvElectronicJournal getElectronicJournalFromRemote(IDtvFiscalDevice argFiscalDevice) {
        IDtvElectronicJournal retval = null;
        // Returns null when no journal devices exist or no fiscal device was given.
        if ((_hardwareMgr.getDevices("ElectronicJournal").length > 0) && (argFiscalDevice != null)) {
            // The journal is matched by the use the hub maps from the fiscal device's use, and the
            // first match wins.
            String ejUse = _fiscalPrinterHub.getElectronicJournalUse(argFiscalDevice.getType().getUse());
            IDtvElectronicJournal ejs[] = _hardwareMgr.getDevices("ElectronicJournal", IDtvElectronicJournal.class);
            for (IDtvElectronicJournal ej : ejs) {
                if (ejUse.equals(ej.getType().getUse())) {
                    retval = ej;
                    break;
                }
            }
        }
        return retval;
    }

    /**
     * Subclasses may override this method to return <code>false</code> and so disable
     * this request handler.
     *
     * @return true by default
     */
    protected boolean isEnabled() {
        return true;
    }

    /**
     * Processes the given <code>argJob</code> on the configured fiscal device, or on its
     * electronic journal if the job targets one.
     *
     * @param argResponseMap This map will be filled. The success status of the print operation,
     * e.g. can be found in the responseMap.
     * @param argServiceRequester The service requester or POS that submitted this request.
     * @param argJob The job object.
     *
     * @throws Exception If anything goes wrong in performing the operations to effect a print
     */
    protected void processFiscalRequest(Map<String,String> argResponseMap,
            final String argServiceRequester, final FiscalPrinterRequest argJob) throws Exception {
        EntryMessage entry = LOG.traceEntry("processFiscalPrinterRequest", new Supplier[0]);
        // The target device comes from the hardware configuration, not from the request; it can be
        // null, and the non-journal path then fails.
        IDtvFiscalDevice fiscalDevice = _hardwareMgr
                .getFiscalPrinter(_hardwareMgr.getHardwareConfig().getHardwareRoot()
                        .getFiscalPrinterTargetFromRemote());
        Map<String,String> responseMap = null;
        
        // The device type is compared without regard to case.
        if ("ElectronicJournal".equalsIgnoreCase(argJob.getDeviceType())) {
        	IDtvElectronicJournal ej = getElectronicJournalFromRemote(fiscalDevice);
        	if (ej == null)
        		throw new Exception("ElectronicJournal not found");
        	responseMap = ej.manageFiscalRequest(argJob);
        }
        else
        	responseMap = fiscalDevice.manageFiscalRequest(argJob);	
		// A null result from the device leaves the caller's map unchanged.
		if (responseMap != null) {
			argResponseMap.putAll(responseMap);
		}
        LOG.traceExit(entry);
    }
}

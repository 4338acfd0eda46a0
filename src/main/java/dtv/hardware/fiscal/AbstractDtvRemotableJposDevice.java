/*
 * Routes a fiscal printer request either to a remote print service over IPC or to local
 * per-element handlers that subclasses supply. beforeStartup reads the remote endpoint settings,
 * and a non-empty host switches the device to remote mode. manageFiscalRequest can hold the shared
 * _processing lock for the whole request, then picks a path. On the remote path, the request
 * contents are framed, Base64-encoded and sent as one parameter. A non-OK reply or an incomplete
 * job becomes a JposException. On the local path, each element goes by type to a protected hook;
 * every hook is empty here and writes into one shared response map.
 */
package dtv.hardware.fiscal;

import dtv.hardware.AbstractDtvJposDevice;
import dtv.hardware.fiscal.elements.FiscalDocElementCommand;
import dtv.hardware.fiscal.elements.FiscalGetDataCommand;
import dtv.hardware.fiscal.elements.FiscalJposCommand;
import dtv.hardware.fiscal.elements.FiscalJposDirectIOCommand;
import dtv.hardware.fiscal.elements.FiscalTransBarcodeCommand;
import dtv.hardware.fiscal.request.FiscalPrinterRequest;
import dtv.hardware.posprinting.IRemotePrintConstants;
import dtv.hardware.posprinting.PrintJobStatus;
import dtv.hardware.statelevel.IStateLevelCallback;
import dtv.hardware.types.HardwareType;
import dtv.ipc.HostInfo;
import dtv.ipc.IHostConnectInfo;
import dtv.ipc.IPCException;
import dtv.ipc.client.Client;
import dtv.ipc.client.IPCClientResponse;
import dtv.util.Base64;
import dtv.util.ByteUtils;
import dtv.util.StringUtils;
import dtv.util.xmlexport.IXmlExportable;

import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.ws.rs.core.Response;

import jpos.JposConst;
import jpos.JposException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractDtvRemotableJposDevice<S extends IStateLevelCallback>
   extends AbstractDtvJposDevice<S> {

   private static final Logger LOG = LogManager.getLogger(AbstractDtvRemotableJposDevice.class);

   /**
    * Set to true only in beforeStartup when a host is configured; nothing in this class sets it
    * back to false.
    */
   protected boolean isRemote_;
   /**
    * Lock held across a whole request when the request asks for it, so requests that take it never
    * interleave. It is reentrant, so a thread holding it can make a nested call.
    */
   protected final Lock _processing = new ReentrantLock();

   private String host_;
   /**
    * Stays -1 unless the device is configured as remote.
    */
   private int hostPort_ = -1;
   private String printServiceName_;
   /**
    * Milliseconds: 5_000 is 5 s to connect and 60_000 is 60 s to read. These also act as fallbacks
    * when the config keys are missing.
    */
   private int connectionTimeout_ = 5_000;
   private int readTimeout_ = 60_000;

   /**
    * Supplies the IPC client; a client is fetched from the provider on every remote request rather
    * than kept in a field.
    */
   @Inject
   private Provider<Client> _ipcClientProvider;

   /**
    * Creates a new instance.
    *
    * @param argHardwareType The hardware type.
    * @param argName The device name.
    */
   public AbstractDtvRemotableJposDevice(HardwareType<?> argHardwareType, String argName) {
      super(argHardwareType, argName);
   }

   /**
    * Returns true if the device is accessed through a configured remote host.
    *
    * @return true if the device is remote
    */
   public boolean isRemote() {
      return isRemote_;
   }

   /**
    * Manages request for remote or local printers
    *
    * @param argFiscalPrinterRequest a {@link dtv.hardware.fiscal.request.FiscalPrinterRequest
    *        FiscalPrinterRequest} object
    * @return a map with the output
    */
   public Map<String, String> manageFiscalRequest(FiscalPrinterRequest argFiscalPrinterRequest)
      throws JposException {
      // The request must be non-null, because it is dereferenced here before any null check.
      boolean acquireLock = argFiscalPrinterRequest.isAcquireLock();
      // The lock is taken before the try, and the finally tests the same flag, so unlock runs only
      // when lock succeeded.
      if (acquireLock) {
         _processing.lock();
      }
      try {
         if (LOG.isDebugEnabled() && (argFiscalPrinterRequest != null)) {
            LOG.debug(argFiscalPrinterRequest.getContents());
         }
         // Remote requests skip element dispatch; the elements travel inside the serialized
         // contents.
         if (isRemote_) {
            return manageRemoteFiscalRequest(argFiscalPrinterRequest);
         } else {
            // One map is shared by every handler in element order, so a later element can
            // overwrite a key written by an earlier one.
            Map<String, String> responseMap = new HashMap<>();
            for (IXmlExportable element : argFiscalPrinterRequest.getElements()) {
               if (element instanceof FiscalDocElementCommand) {
                  manageFiscalDocElementCommand((FiscalDocElementCommand)element);
               } else if (element instanceof FiscalJposCommand) {
                  manageFiscalJposCommand((FiscalJposCommand)element, responseMap);
               } else if (element instanceof FiscalJposDirectIOCommand) {
                  manageFiscalJposDirectIOCommand((FiscalJposDirectIOCommand)element, responseMap);
               } else if (element instanceof FiscalTransBarcodeCommand) {
                  manageFiscalTransBarcodeCommand((FiscalTransBarcodeCommand)element);
               } else if (element instanceof FiscalGetDataCommand) {
                  manageFiscalGetDataCommand((FiscalGetDataCommand)element, responseMap);
               } else {
                  // Elements of any other type reach a hook that does nothing by default, so they
                  // are dropped unless a subclass overrides it.
                  manageUnknownFiscalRequestElement(element, responseMap);
               }
            }
            return responseMap;
         }
      } finally {
         if (acquireLock) {
            _processing.unlock();
         }
      }
   }

   @Override
   protected void beforeStartup() {
      this.host_ = getConfig().get("host", null, false);
      // A missing or empty host leaves the device local, and the port, service name and timeouts
      // keep their defaults.
      if (!StringUtils.isEmpty(this.host_)) {
         this.isRemote_ = true;
         this.hostPort_ = getConfig().get("hostPort", Integer.valueOf(-1), true);
         this.printServiceName_ = getConfig().get("serviceName", null, true);
         this.connectionTimeout_ = getConfig().get("connectTimeout", Integer.valueOf(5_000), false);
         this.readTimeout_ = getConfig().get("readTimeout", Integer.valueOf(60_000), false);
      }
      // Remote settings are read before the superclass startup runs, so isRemote_ and the endpoint
      // are already set during it.
      super.beforeStartup();
   }

   /**
    * Returns the connection timeout.
    *
    * @return The connection timeout.
    */
   protected int getConnectionTimeout() {
      return this.connectionTimeout_;
   }

   /**
    * Interrogates the response map to find the error code. Subclasses can provide a more specific implementation. The
    * default implementation recognizes only JposExceptions.
    *
    * @param responseMap the response data
    * @return the error code
    */
   protected int getErrorCode(Map<String, String> responseMap) {
      // Only errorType "JposException" yields a parsed code; for example, errorCode "106" returns
      // 106. A missing code makes parseInt throw NumberFormatException, and that case, a
      // non-numeric code or any other errorType all return JPOS_E_FAILURE.
      String errorType = responseMap.get("errorType");
      if ("JposException".equals(errorType)) {
         try {
            return Integer.parseInt(responseMap.get("errorCode"));
         } catch (NumberFormatException ex) {
            LOG.warn("CAUGHT EXCEPTION", ex);
            return JposConst.JPOS_E_FAILURE;
         }
      } else {
         return JposConst.JPOS_E_FAILURE;
      }
   }

   /**
    * Returns the host connect info.
    *
    * @return The host connect info.
    */
   protected final IHostConnectInfo getHostInfo() {
      try {
         // An unresolvable host becomes an IPCException, which manageRemoteFiscalRequest turns
         // into a JposException with JPOS_E_FAILURE.
         return HostInfo.make(this.host_, this.hostPort_);
      } catch (UnknownHostException ex) {
         throw new IPCException(ex);
      }
   }

   /**
    * Returns the print service name.
    *
    * @return The print service name.
    */
   protected final String getPrintServiceName() {
      return this.printServiceName_;
   }

   /**
    * Returns the read timeout.
    *
    * @return The read timeout.
    */
   protected int getReadTimeout() {
      return this.readTimeout_;
   }

   /**
    * Local-path hooks like this one are empty here; subclasses override the ones they support.
    */
   protected void manageFiscalDocElementCommand(FiscalDocElementCommand argElement)
      throws JposException {

   }

   protected void manageFiscalGetDataCommand(FiscalGetDataCommand argElement,
                                             Map<String, String> argResponseMap) throws JposException {
   }

   protected void manageFiscalJposCommand(FiscalJposCommand argElement,
                                          Map<String, String> argResponseMap) throws JposException {
   }

   protected void manageFiscalJposDirectIOCommand(FiscalJposDirectIOCommand argElement,
                                                  Map<String, String> argResponseMap) throws JposException {

   }

   protected void manageFiscalTransBarcodeCommand(FiscalTransBarcodeCommand argElement)
      throws JposException {

   }

   protected Map<String, String> manageRemoteFiscalRequest(
      FiscalPrinterRequest argFiscalPrinterRequest) throws JposException {

      try {
         // The hardware family type is stored on the request before getContents is called.
         argFiscalPrinterRequest.setDeviceType(getHardwareFamilyType());

         String contents = argFiscalPrinterRequest.getContents();
         // The length is counted in UTF-8 bytes, not characters; for example, "é" adds 2 to size.
         byte[] contentBytes = contents.getBytes(StandardCharsets.UTF_8);
         final int size = contentBytes.length;

         LOG.trace(() -> "size:" + size);
         // Message layout: one marker byte, four length bytes, then the content.
         final byte[] result = new byte[5 + size];
         result[0] = IRemotePrintConstants.START_PRINT_JOB;
         // Writes size into the four bytes that follow the marker. For 300 content bytes, result
         // is 305 bytes long and the content starts at index 5.
         ByteUtils.toByteArray(size, result, 1);
         System.arraycopy(contentBytes, 0, result, 5, size);

         Client ipcClient = _ipcClientProvider.get();
         Map<String, String> messageParams = new HashMap<>();
         // The whole framed array, header included, is Base64-encoded so it can be sent as a
         // string parameter.
         String encodedContents = Base64.byteArrayToBase64(result);
         messageParams.put("receiptData", encodedContents);
         // The endpoint and both timeouts come from the fields read in beforeStartup.
         ipcClient.setConnectionEndpoint(getHostInfo(), getPrintServiceName());
         ipcClient.setParameterMap(messageParams);
         ipcClient.setConnectTimeoutMillis(getConnectionTimeout());
         ipcClient.setReadTimeoutMillis(getReadTimeout());
         IPCClientResponse response = ipcClient.call();
         Map<String, String> responseMap = response.getParamMap();
         // The response code is compared as a string with "200".
         if (!String.valueOf(Response.Status.OK.getStatusCode())
                  .equals(response.getResponseCode())) {
            LOG.error("response code not OK: " + responseMap);
            throw LOG.throwing(new JposException(JposConst.JPOS_E_FAILURE,
                                                       responseMap.get("errorMessage")));
         }
         // Even a 200 reply fails unless jobStatus names COMPLETE; the error code then comes from
         // getErrorCode.
         PrintJobStatus status = PrintJobStatus.forName(responseMap.get("jobStatus"));
         if (status != PrintJobStatus.COMPLETE) {
            LOG.error("not complete: " + responseMap);
            throw LOG.throwing(new JposException(getErrorCode(responseMap),
                                                       responseMap.get("errorMessage")));
         }
         return responseMap;
      } catch (IPCException ipcEx) {
         LOG.error("Failed to send remote print request.", ipcEx);
         throw LOG.throwing(new JposException(JposConst.JPOS_E_FAILURE, ipcEx.getMessage()));
      }
   }

   /**
    * Receives elements that match none of the known command types; does nothing by default.
    */
   protected void manageUnknownFiscalRequestElement(IXmlExportable argElement,
                                                    Map<String, String> argResponseMap)
      throws JposException {
   }
}

/*
 * Parses the request bytes into an authorization message when constructed. When run, it hands the
 * account number, amount, PIN block and KSI to the parent device and then blocks further entry.
 * Any failure inside run is logged with a masked dump of the raw bytes and is not rethrown.
 */
package dtv.hardware.ingenico.rba;

import dtv.hardware.ingenico.rba.message.AuthorizationRequestMessage;
import dtv.util.ByteDumpFormat;

import org.apache.log4j.Logger;

public class AuthorizationResponder implements Runnable {
    private static final Logger logger_ = Logger.getLogger(AuthorizationResponder.class);

    private final ICommunicator communicator_;
    private final byte[] requestBytes_;
    private final AuthorizationRequestMessage request_;

    /** Ctor */
    public AuthorizationResponder(ICommunicator argCommunicator, byte[] argRequestBytes) {
        communicator_ = argCommunicator;
        requestBytes_ = argRequestBytes;
        // Parsing happens here, so any exception from it is thrown by the constructor, outside
        // run's catch.
        request_ = new AuthorizationRequestMessage(requestBytes_);
    }

    @Override
    public void run() {
        try {
            // Route the request for further processing
            communicator_.getParentDevice().routePinEntry(request_.getAccountNumber(), 
                    request_.getAmount(), request_.getPinBlock(), request_.getKsi());

            // Block any additional user entry while we process this request.
            communicator_.getParentDevice().blockEntry();
        } 
        catch (Throwable ex) {
            logger_.error("CAUGHT EXCEPTION with " + LogMasker.maskForLog(requestBytes_, ByteDumpFormat.HEX_PLUS_CHARS), ex);
        }
    }
}

/*
 * Captures a customer signature on the terminal as a Runnable job. It sends a capture request with
 * a display message, polls the device state every second until a signature is available, then
 * reads it in numbered blocks, parses it and routes the result to the device. During retrieval an
 * exception or a missing count reply routes an error signature instead; during polling, an
 * unexpected state or a failure ends the job with only a log entry.
 */
package dtv.hardware.ingenico.rba;

import dtv.hardware.ingenico.IngenicoSignature;
import dtv.hardware.ingenico.rba.message.GetVariableMessage;
import dtv.hardware.ingenico.rba.message.IMessageFactory;
import dtv.hardware.ingenico.rba.message.Message;
import dtv.hardware.sigcap.ISignature;
import dtv.hardware.sigcap.Signature;
import dtv.hardware.types.HardwareFamilyTypeConstants;
import dtv.util.ByteArray;

import org.apache.log4j.Logger;

public class SignatureRetriever implements Runnable {

    private static final Logger logger_ =
        Logger.getLogger(SignatureRetriever.class);

    private final IngenicoRbaDevice callback_;
    private final String displayMessage_;

    public SignatureRetriever(String argDisplayMessage,
                              IngenicoRbaDevice argCallback) {
        callback_ = argCallback;
        displayMessage_ = argDisplayMessage;
    }

    /**
     * A null state means the query failed and is retried after one second, like SIG_CAP; SIG_AVAIL
     * starts retrieval and any other state ends the job. An interruption during a sleep ends it
     * with a warning.
     */
    @Override
    public void run() {
        IMessageFactory messageFactory = callback_.getMessageFactory();

        try {
            Message m = messageFactory.captureSignature(displayMessage_);
            Message response = callback_.sendMessage(m, Message.class);
            logger_.info(response);
            while (true) {
                logger_.debug("checking state...");
                RbaState state = queryStatus();
                if (state == null) {
                    logger_.debug("sleeping...");
                    Thread.sleep(1000l);
                    continue;
                }
                switch (state) {
                    case SIG_CAP:
                        logger_.debug("sleeping...");
                        Thread.sleep(1000l);
                        continue;
                    case SIG_AVAIL:
                        retrieveSignature();
                        return;
                    default:
                        logger_.warn("exiting(state=" + state + ")...");
                        return;
                }
            }
        } catch (InterruptedException ex) {
            logger_.warn("interrupted...");
            logger_.debug("CAUGHT EXCEPTION", ex);
        } catch (Throwable ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
        }
        logger_.warn("exiting...");
    }

    /**
     * Exceptions from the state query are logged and reported as null, so the caller keeps
     * polling.
     */
    private RbaState queryStatus() {
        try {
            return callback_.queryDeviceState();
        } catch (Throwable ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
        }
        return null;
    }

    /**
     * Variable 712 gives the block count, and blocks are read from variables 700 upward; for a
     * count of 3 it reads 700, 701 and 702 into a buffer presized to 3072 bytes. A null count
     * reply or any exception routes an error signature instead.
     */
    private void retrieveSignature() {
        logger_.info("getting signature...");
        IMessageFactory messageFactory = callback_.getMessageFactory();

        try {
            final int BLOCK_SIZE = 1024;

            GetVariableMessage countMsg =
                callback_.sendMessage(messageFactory.requestVariable(712),
                    GetVariableMessage.class);

            if (countMsg != null) {
                int count = countMsg.valueAsInt();

                logger_.info("reported " + count + " blocks...");

                ByteArray  signatureBytes = new ByteArray(count * BLOCK_SIZE);

                for (int i = 0; i < count; i++) {
                    logger_.info("getting block " + i + "...");
                    GetVariableMessage block =
                        callback_.sendMessage(messageFactory.requestVariable(700 + i),
                                              GetVariableMessage.class);
                    signatureBytes.append(block.valueAsBytes());
                }

                logger_.info("parsing signature...");
                ISignature sig =
                    IngenicoSignature.parse(callback_.getHardwareType(HardwareFamilyTypeConstants.SignatureCapture),
                                            signatureBytes.toArray(),
                                            callback_.getProperty("dtvSigcapMaximumY",
                                                                  Integer.MAX_VALUE,
                                                                  false));
                logger_.info("routing signature...");
                callback_.routeSignature(sig);
            } else {
                callback_.routeSignature(Signature.forError(callback_.getHardwareType()));
            }
        } catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
            callback_.routeSignature(Signature.forError(callback_.getHardwareType()));
        }
    }

}

/*
 * Encodes outgoing Message objects as JSON websocket text and refuses any result longer than
 * 1048576 characters.
 */
package dtv.hardware.jposservice.protocol;

import javax.websocket.EncodeException;
import javax.websocket.Encoder;
import javax.websocket.EndpointConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MessageEncoder implements Encoder.Text<Message> {

    private static final Logger LOG = LogManager.getLogger(MessageEncoder.class);

    @Override
    public void destroy() {
        // nothing to do here
    }


    @Override
    public String encode(Message argMessage) throws EncodeException {
        try {
            String encoded = argMessage.asJson();
            // The limit counts UTF-16 chars, not bytes.
            if (encoded.length() > 1048576) {
                throw new EncodeException(argMessage, "Encoded message size exceeds maximum of 1048576 characters.");
            }
            return encoded;
        }
        catch(Exception ex) {
            // Concatenating argMessage calls its toString, which serializes the message again.
            LOG.error("CAUGHT EXCEPTION ENCODING '"+argMessage+"'", ex);
            throw new EncodeException(argMessage, "Exception while encoding", ex);
        }
    }


    @Override
    public void init(EndpointConfig config) {

    }
}

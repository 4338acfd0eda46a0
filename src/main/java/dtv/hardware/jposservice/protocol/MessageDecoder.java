/*
 * Decodes incoming websocket text frames into Message objects through Message.fromJson. Because
 * willDecode accepts every string, malformed JSON still reaches decode, which logs the text and
 * hands null to the endpoint instead of throwing.
 */
package dtv.hardware.jposservice.protocol;

import java.io.IOException;

import javax.websocket.Decoder;
import javax.websocket.EndpointConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MessageDecoder implements Decoder.Text<Message> {

    private static final Logger LOG = LogManager.getLogger(MessageDecoder.class);

    @Override
    public Message decode(String argJson) {

        try {
            return Message.fromJson(argJson);
        }
        catch(IOException ex) {
            LOG.error("CAUGHT EXCEPTION PARSING '"+argJson+"'", ex);
        }

        return null;
    }


    @Override
    public void destroy() {

        // nothing to do here
    }


    @Override
    public void init(EndpointConfig argConfig) {

        // nothing to do here
    }


    @Override
    public boolean willDecode(String argString) {

        // No pre-check is made, so parse errors only surface in decode.
        return true;
    }
}

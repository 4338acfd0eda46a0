package dtv.hardware.jposservice.connector;

import dtv.hardware.jposservice.protocol.IMessage;
import dtv.hardware.jposservice.protocol.Message;
import dtv.hardware.jposservice.protocol.MessageDecoder;
import dtv.hardware.jposservice.protocol.MessageEncoder;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.DeploymentException;
import javax.websocket.EncodeException;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Connector to a hardware service over a javax.websocket client session: messages go out and come in as JSON
 * through MessageEncoder and MessageDecoder, and every received message is handed to handleMessage.
 */
public class WebSocketHardwareConnector extends AbstractHardwareConnector {

    private static final Logger LOG = LogManager.getLogger(WebSocketHardwareConnector.class);

    private final String url_;
    private final Session session_;

    /**
     * Connects to the hardware service at argUrl (ws://host:port/path).
     */
    public WebSocketHardwareConnector(String argUrl) throws DeploymentException, IOException {
        url_ = argUrl;
        // The encoder and decoder turn Message objects into JSON text and back for every send and
        // receive on this session.
        ClientEndpointConfig config = ClientEndpointConfig.Builder.create()
            .encoders(List.of(MessageEncoder.class)).decoders(List.of(MessageDecoder.class)).build();
        // connectToServer returns only once connected and throws otherwise, so session_ is set
        // whenever construction succeeds.
        session_ = ContainerProvider.getWebSocketContainer().connectToServer(new Endpoint() {
            @Override
            public void onOpen(Session argSession, EndpointConfig argConfig) {
                // The limit is set before the handler is added, so it holds from the first message
                // on.
                argSession.setMaxTextMessageBufferSize(IMessage.MAX_MESSAGE_SIZE);
                // a class of its own, as Jetty reads the message type from the handler's type argument
                argSession.addMessageHandler(new MessageHandler.Whole<Message>() {
                    @Override
                    public void onMessage(Message argMessage) {
                        // Runs on the container's thread once for each whole message.
                        handleMessage(argMessage);
                    }
                });
            }
        }, config, URI.create(argUrl));
    }

    @Override
    public boolean close(int argCode, String argReason) {
        try {
            // argCode is a WebSocket close code; only an IOException is caught and reported as
            // false.
            session_.close(new CloseReason(CloseReason.CloseCodes.getCloseCode(argCode), argReason));
            return true;
        } catch (IOException ex) {
            LOG.warn("Closing the connection to " + url_ + " failed", ex);
            return false;
        }
    }

    @Override
    public String getName() {
        return url_;
    }

    @Override
    public boolean isClosed() {
        // Both checks ask the session, so a connection the server dropped also shows as closed,
        // and the factory then replaces it.
        return !session_.isOpen();
    }

    @Override
    public boolean isOpen() {
        return session_.isOpen();
    }

    @Override
    protected boolean sendMessageImpl(Message argMessage) {
        try {
            // a session's basic remote sends one message at a time
            synchronized (session_) {
                // sendObject blocks until the encoded message is sent.
                session_.getBasicRemote().sendObject(argMessage);
            }
            return true;
        } catch (IOException | EncodeException | IllegalStateException ex) {
            LOG.error("Sending '" + argMessage + "' to " + url_ + " failed", ex);
            return false;
        }
    }
}

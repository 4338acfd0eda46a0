/*
 * Base for hardware connectors that handles message ids, request/response pairing and dispatch of
 * unsolicited messages; subclasses supply only the transport in sendMessageImpl. Each outgoing
 * message is copied and given the next numeric id from counter_. sendRequest parks a MessageBox in
 * requestMap_ under that id and waits on it. Incoming messages passed to handleMessage either fill
 * the box whose id matches their requestId or go to the listeners registered for their subject.
 * When no listener or subject exists, an error response is sent back. Each shared map is guarded
 * by its own monitor, and counter_ is guarded by counterLock_.
 */
package dtv.hardware.jposservice.connector;

import dtv.hardware.jposservice.connection.IMessageListener;
import dtv.hardware.jposservice.protocol.Message;
import dtv.hardware.jposservice.protocol.MessageBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractHardwareConnector implements IHardwareConnector {

    private static final Logger LOG = LogManager.getLogger(AbstractHardwareConnector.class);

    /**
     * Maps a subject to its listeners. Access only while holding this map's monitor.
     */
    protected final Map<String, Set<IMessageListener>> listenerMap_;

    /**
     * Maps the id of each pending request to the box its caller waits on. Entries exist only while
     * sendRequest is running.
     */
    protected final Map<String, MessageBox> requestMap_;

    /**
     * Source of message ids. Read and increment it only under counterLock_.
     */
    protected int counter_;

    protected long defaultRequestTimeoutMs_;

    protected Object counterLock_;

    public AbstractHardwareConnector() {
        super();
        listenerMap_ = new HashMap<>();
        requestMap_ = new HashMap<>();
        counter_ = 0;
        // 20000 ms, so plain sendRequest waits at most 20 seconds for a response.
        defaultRequestTimeoutMs_ = 20000;
        counterLock_ = new Object();

    }

    @Override
    public long getDefaultRequestTimeoutMs() {
        return defaultRequestTimeoutMs_;
    }

    @Override
    public void registerMessageListener(String argMessageSubject, IMessageListener argListener) {
        synchronized (listenerMap_) {
            // Each subject keeps a set, so registering the same listener twice for one subject
            // stores it once. One listener may still be registered under many subjects.
            Set<IMessageListener> listeners = listenerMap_.computeIfAbsent(argMessageSubject, x -> new HashSet<>());
            listeners.add(argListener);
        }
    }

    @Override
    public boolean sendMessage(Message argPayload) {
        if (argPayload != null) {
            // Sends a copy carrying a fresh id; setId is applied to the copy, not to argPayload.
            // The return value is whatever the transport reports.
            return sendMessageImpl(decorateMessage(argPayload));
        } else {
            // A null payload is not sent. It is logged with a fresh exception so the stack shows
            // the caller.
            LOG.fatal("TRYING TO SEND NULL MESSAGE", new RuntimeException());
            return false;
        }
    }

    @Override
    public Message sendRequest(Message argMessage) throws InterruptedException {
        return sendRequest(argMessage, defaultRequestTimeoutMs_);
    }

    @Override
    public Message sendRequest(Message argMessage, long argTimeoutMs) throws InterruptedException {
        if (argMessage != null) {
            Message message = decorateMessage(argMessage);

            Message response = null;
            MessageBox box = new MessageBox();
            MessageBox orig = null;
            // The id comes from the decorated copy, so a response must carry this generated id as
            // its requestId, not the caller's id.
            String key = message.getId();

            synchronized (requestMap_) {
                // The box is registered before sending, so a response that arrives quickly still
                // finds an addressee.
                orig = requestMap_.put(key, box);
            }

            if (orig != null) {
                // there was a message box registered before, wake it with
                // a null - the request 'has been ended'
                LOG.fatal(() -> "There is already a request with id '" + key + "' waiting for a response!");
                orig.notifyAll();
            }

            try {

                if (sendMessageImpl(message)) {
                    synchronized (box) {
                        long start = System.currentTimeMillis();
                        // handleMessage sets the message under the same box lock, so a response
                        // that arrived between sending and this check is seen here. Checking first
                        // avoids waiting out the full timeout for it.
                        if (box.getMessage() == null) {
                            box.wait(argTimeoutMs);
                        }
                        response = box.getMessage();
                        LOG.debug("Waited for {} ms, got message '{}'", Long.valueOf(System.currentTimeMillis() - start), response);
                    }
                } else {
                    LOG.error("Sending message '" + message + "' failed!");
                }

                return response;
            } catch (InterruptedException ex) {
                LOG.info("Interrupted while waiting for response of message with id " + argMessage.getId());
                throw ex;
            } finally {

                // Removing the entry in all cases, whether success, timeout, failure or interrupt,
                // means a late response is logged as having no addressee and then dropped.
                synchronized (requestMap_) {
                    requestMap_.remove(key);
                }

            }
        } else {
            // Nothing is sent for a null request, and null is returned as if no response came.
            LOG.fatal("TRYING TO SEND NULL REQUEST", new RuntimeException());
            return null;
        }
    }

    @Override
    public void setDefaultRequestTimeoutMs(long argDefaultRequestTimeoutMs) {
        defaultRequestTimeoutMs_ = argDefaultRequestTimeoutMs;
    }

    @Override
    public void unregisterMessageListener(IMessageListener argListener) {
        // Removes the listener from every subject. Empty subject sets stay in the map.
        synchronized (listenerMap_) {
            for (Set<IMessageListener> listeners : listenerMap_.values()) {
                listeners.remove(argListener);
            }
        }
    }

    @Override
    public void unregisterMessageListener(String argMessageSubject, IMessageListener argListener) {
        synchronized (listenerMap_) {
            Set<IMessageListener> listeners = listenerMap_.get(argMessageSubject);
            if (listeners != null) {
                listeners.remove(argListener);
            }
        }
    }

    /**
     * Protected hook so subclasses can change the error response sent back for undeliverable
     * messages.
     */
    protected Message createErrorMessage(Message argRequest, String argErrorMessage) {
        return MessageBuilder.createErrorResponse(argRequest, argErrorMessage);
    }

    protected Message decorateMessage(Message argMessage) {
        Message message = new Message(argMessage);
        synchronized (counterLock_) {
            // Ids run "0", "1", "2" and so on per connector. Because counter_ is an int, after
            // 2147483647 the ids continue from "-2147483648".
            message.setId(String.valueOf(counter_++));
        }

        return message;
    }

    /**
     * Subclasses call this with every incoming message. A non-null requestId marks it as a
     * response and takes precedence over its subject.
     */
    protected void handleMessage(Message argMessage) {
        String requestId = argMessage.getRequestId();
        if (requestId != null) {
            MessageBox box = null;
            synchronized (requestMap_) {
                box = requestMap_.get(requestId);
            }

            if (box != null) {
                synchronized (box) {
                    LOG.debug(() -> "received response ['" + argMessage + "']");
                    box.setMessage(argMessage);
                    box.notifyAll();
                }
            } else {
                LOG.warn("no addressant waiting for response  ['" + argMessage + "'] - ignoring.");
            }
        } else {
            String subject = argMessage.getSubject();
            if (subject != null) {

                Set<IMessageListener> listeners = null;
                synchronized (listenerMap_) {
                    // The listener set is copied under the lock and the callbacks run outside it.
                    // Listeners can therefore register or unregister during a callback without
                    // holding the lock or disturbing this loop.
                    listeners = new HashSet<>(listenerMap_.getOrDefault(subject, Collections.emptySet()));
                }

                if (!listeners.isEmpty()) {
                    LOG.debug(() -> "received message ['" + argMessage + "']");
                    for (IMessageListener listener : listeners) {
                        listener.handleMessage(argMessage);
                    }
                } else {
                    LOG.warn(() -> "no listeners for message ['" + argMessage + "']");

                    // The sender gets an error response rather than silence when nobody handles
                    // its subject.
                    sendMessage(createErrorMessage(argMessage, "no listeners for message"));
                }
            } else {
                LOG.error(() -> "received message with no subject! ['" + argMessage + "']");
                sendMessage(createErrorMessage(argMessage, "message with no subject"));
            }
        }
    }

    protected abstract boolean sendMessageImpl(Message argMessage);

    /**
     * Single-slot holder for one response. sendRequest and handleMessage read and write it while
     * holding the box's own monitor, which is also what they wait and notify on.
     */
    protected static class MessageBox {

        private Message message_;

        public MessageBox() {
            super();
            message_ = null;
        }

        public Message getMessage() {
            return message_;
        }

        public void setMessage(Message argMessage) {
            message_ = argMessage;
        }

    }

}

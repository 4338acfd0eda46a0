/*
 * Contract for a named connection to hardware that sends one-way messages, performs
 * request/response exchanges with a timeout, and routes incoming messages to listeners by subject.
 * Opening, closing and the state queries are left to the implementing class;
 * AbstractHardwareConnector supplies the messaging part.
 */
package dtv.hardware.jposservice.connector;

import dtv.hardware.jposservice.connection.IMessageListener;
import dtv.hardware.jposservice.protocol.Message;

public interface IHardwareConnector {

    boolean close(int argCode, String argReason);

    long getDefaultRequestTimeoutMs();

    String getName();

    boolean isClosed();

    boolean isOpen();

    void registerMessageListener(String argMessageSubject, IMessageListener argListener);

    boolean sendMessage(Message argPayload);

    Message sendRequest(Message argMessage) throws InterruptedException;

    Message sendRequest(Message argMessage, long argTimeoutMs) throws InterruptedException;

    void setDefaultRequestTimeoutMs(long argDefaultRequestTimeoutMs);

    void unregisterMessageListener(IMessageListener argListener);

    void unregisterMessageListener(String argMessageSubject, IMessageListener argListener);
}

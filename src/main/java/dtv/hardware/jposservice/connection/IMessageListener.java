/*
 * Callback for messages routed by subject, registered through
 * IHardwareConnector.registerMessageListener.
 */
package dtv.hardware.jposservice.connection;

import dtv.hardware.jposservice.protocol.Message;

public interface IMessageListener {

    void handleMessage(Message argMessage);

}

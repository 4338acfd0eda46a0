/*
 * Contract for a device link: start and stop it, send a message and get back the reply bytes, and
 * look up hardware types by family name.
 */
package dtv.hardware.ingenico.rba;

import dtv.hardware.ingenico.rba.message.Message;
import dtv.pos.iframework.hardware.IHardwareType;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public interface ICommunicator {

    void start() throws DeviceException;

    void stop();

    IngenicoRbaDevice getParentDevice();

    byte[] send(Message msg) throws IOException, InterruptedException, TimeoutException;

    IHardwareType<?> getHardwareType(String argFamilyType);
}

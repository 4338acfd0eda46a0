package dtv.ipc;

import java.net.InetAddress;

/**
 * Where an IPC peer listens.
 */
public interface IHostConnectInfo {

    /**
     * Client builds its URL from this address's numeric form and the port.
     */
    InetAddress getAddress();

    int getPort();
}

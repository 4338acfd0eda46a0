package dtv.ipc;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * A resolved host and a port.
 */
public final class HostInfo implements IHostConnectInfo {
    private final InetAddress address_;
    private final int port_;

    /**
     * The address is resolved once, in make; later use never looks the name up again.
     */
    private HostInfo(InetAddress argAddress, int argPort) {
        address_ = argAddress;
        port_ = argPort;
    }

    /**
     * @param argHost a host name or address; null means the local host
     * @throws UnknownHostException if the host name cannot be resolved
     */
    public static IHostConnectInfo make(String argHost, int argPort) throws UnknownHostException {
        // A literal IP is not looked up in DNS, and a null host gives the loopback address.
        return new HostInfo(InetAddress.getByName(argHost), argPort);
    }

    @Override
    public InetAddress getAddress() {
        return address_;
    }

    @Override
    public int getPort() {
        return port_;
    }

    @Override
    public String toString() {
        return address_.getHostAddress() + ":" + port_;
    }
}

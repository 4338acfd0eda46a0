package dtv.hardware.jposservice.service;

import dtv.hardware.AbstractDtvJposDevice;
import dtv.hardware.jposservice.connector.IHardwareConnector;
import dtv.hardware.jposservice.connector.WebSocketHardwareConnector;
import dtv.hardware.service.DtvJposEntry;

import java.util.HashMap;
import java.util.Map;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

/**
 * Creates the proxy services of jpos.xml entries: the entry's serviceClass is built with the entry and the
 * connector to the hardware service at the entry's hardwareServiceUrl. Entries of the same URL share one
 * connector; a closed one is replaced by a new connection.
 */
public class ProxyServiceInstanceFactory implements JposServiceInstanceFactory {

    private final Map<String, IHardwareConnector> connectors_ = new HashMap<>();

    @Override
    public JposServiceInstance createInstance(String argLogicalName, JposEntry argEntry) throws JposException {
        DtvJposEntry entry = DtvJposEntry.make(argEntry);
        // There is no default, so a missing URL reaches getConnector as null and fails there.
        String url = entry.get("hardwareServiceUrl", (String) null);
        try {
            Class<?> serviceClass = Class.forName(entry.get("serviceClass", (String) null));
            // The service class needs a public constructor taking the DtvJposEntry and the
            // connector, in that order.
            return (JposServiceInstance) serviceClass.getConstructor(DtvJposEntry.class, IHardwareConnector.class)
                .newInstance(entry, getConnector(url));
        } catch (Throwable ex) {
            throw AbstractDtvJposDevice.toJposException(JposConst.JPOS_E_NOSERVICE,
                "Could not create the proxy service " + argLogicalName + " to " + url, ex);
        }
    }

    /**
     * Synchronized so that services of one URL created at the same time share one connection.
     */
    private synchronized IHardwareConnector getConnector(String argUrl) throws Exception {
        IHardwareConnector connector = connectors_.get(argUrl);
        // A closed connector is only replaced in the map; services already holding it keep the
        // closed one.
        if ((connector == null) || connector.isClosed()) {
            connector = new WebSocketHardwareConnector(argUrl);
            connectors_.put(argUrl, connector);
        }
        return connector;
    }
}

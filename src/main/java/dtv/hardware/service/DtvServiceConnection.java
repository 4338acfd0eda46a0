package dtv.hardware.service;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One connection per logical name; the service instance is created on connect and released on
 * disconnect.
 */
public class DtvServiceConnection implements JposServiceConnection {

    /**
     * Map of ServiceInstanceFactory instances. The key is a String and represents the fully-qualified
     * class name of a ServiceInstanceFactory.
     */
    private static Map<String, JposServiceInstanceFactory> siFactoryMap_ =
            new HashMap<String, JposServiceInstanceFactory>();

    private static final Logger logger_ = LogManager.getLogger(DtvServiceConnection.class);

    // instance data
    /**
     * The jpos service instance that this connection created instance of.
     */
    private JposServiceInstance service_ = null;
    private JposEntry entry_ = null;
    private String logicalName_ = null;
    private String siFactoryClassName_ = null;

    /**
     * Constructor.
     * @param argLogicalName - the logical name of the service to load
     * @param argEntry - the JposEntry of the service to load
     * @param argSiFactoryClassName - the fully-qualified name of the ServiceInstanceFactory to use to
     * create instances of the specified JposEntry
     */
    DtvServiceConnection(String argLogicalName, JposEntry argEntry, String argSiFactoryClassName) {
        logicalName_ = argLogicalName;
        entry_ = argEntry;
        siFactoryClassName_ = argSiFactoryClassName;
    }

    @Override
    public void connect() throws JposException {
        try {
            // The parameter types are built but not used by the factory lookup below.
            Class<?>[] parameterTypes = new Class[2];
            parameterTypes[0] = Class.forName("java.lang.String");
            parameterTypes[1] = Class.forName("jpos.config.JposEntry");

            JposServiceInstanceFactory siFactory = null;

            /* Reuse the factory if one of this class has already been instantiated */
            if (siFactoryMap_.containsKey(siFactoryClassName_)) {
                siFactory = siFactoryMap_.get(siFactoryClassName_);
            } else {
                Class<?> instanceClass = Class.forName(siFactoryClassName_);
                // The factory class needs a public no-argument constructor, or connect fails with
                // JposException 104.
                Constructor<?> defaultCtor = instanceClass.getConstructor();
                siFactory = (JposServiceInstanceFactory) defaultCtor.newInstance();

                /* Add instance to map so re-use is possible */
                siFactoryMap_.put(siFactoryClassName_, siFactory);
            }

            /* Now instantiate this ServiceInstance using the factory */
            service_ = siFactory.createInstance(logicalName_, entry_);

            logger_.debug("service connection logicalName=" + logicalName_ + " service="
                    + service_.getClass().getName() + "; JPOS=" + entry_);
        } catch (JposException ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
            throw ex;
        } catch (Throwable ex) {
            String msg = "Could not connect to service with logicalName = " + logicalName_
                    + ": Exception.message=" + ex.getMessage();
            logger_.error(msg, ex);
            // JposException takes only an Exception cause, so Errors are attached through
            // initCause instead.
            if (ex instanceof Exception) {
                throw new JposException(JposConst.JPOS_E_NOSERVICE, msg, (Exception) ex);
            } else {
                JposException jex = new JposException(JposConst.JPOS_E_NOSERVICE, msg);
                jex.initCause(ex);
                throw jex;
            }
        }

    }

    @Override
    public void disconnect() throws JposException {

        // Fails with NullPointerException if connect never succeeded or disconnect already ran,
        // since service_ is then null.
        service_.deleteInstance();
        service_ = null;
        logger_.debug("Disconnected to service OK");
    }

    @Override
    public String getLogicalName() {
        return logicalName_;
    }

    @Override
    public JposServiceInstance getService() {
        return service_;
    }

    @Override
    protected void finalize() throws Throwable {
        // Finalization disconnects as well, so a connection already disconnected throws here.
        disconnect();
        super.finalize();
    }

}

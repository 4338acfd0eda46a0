package dtv.hardware.service;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.DefaultCompositeRegPopulator;
import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;
import jpos.config.JposRegPopulator;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceManager;
import jpos.profile.DefaultProfileRegistry;
import jpos.profile.Profile;
import jpos.profile.ProfileException;
import jpos.profile.ProfileFactory;
import jpos.profile.ProfileRegistry;
import jpos.util.DefaultProperties;
import jpos.util.JposProperties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code JposServiceManager} implementation that creates {@code DtvServiceConnection} instances for
 * the entries of a {@code DtvEntryRegistry}.
 */
public class DtvServiceManager implements JposServiceManager {
    private static final Logger LOG = LogManager.getLogger(DtvServiceManager.class);

    /**
     * Utility method that creates a new instance of {@code JposException} with the specified args
     * and logs the message and throwable.
     * 
     * @param errCode the JPOS error code
     * @param errCodeExt the extended error code
     * @param msg the error message
     * @param t the cause, may be null
     * @return the new exception
     */
    private static JposException makeJposException(int errCode, int errCodeExt, String msg, Throwable t) {
        // Every exception built here is logged once at creation, and callers may log it again.
        LOG.error(msg, t);
        Exception cause;
        if (t == null) {
            cause = null;
        } else if (t instanceof Exception) {
            cause = (Exception) t;
        } else {
            // Non-Exception throwables are wrapped so they fit JposException's Exception cause
            // parameter.
            cause = new Exception(t);
        }

        JposException newException = new JposException(errCode, errCodeExt, msg, cause);
        // Sets the original throwable as the cause; if the constructor already set one, initCause
        // throws IllegalStateException.
        newException.initCause(t);
        return newException;
    }

    private static JposException makeJposException(int errCode, String msg, Throwable t) {
        return makeJposException(errCode, 0, msg, t);
    }

    // instance data
    private JposRegPopulator regPopulator_ = null;
    private JposEntryRegistry entryRegistry_ = null;
    private ProfileRegistry profileRegistry_ = null;
    private ProfileFactory profileFactory_ = null;
    // Default properties
    private JposProperties jposProperties_ = new DefaultProperties();

    /**
     * Constructor.
     * 
     * @param argProperties the JPOS properties to use
     */
    public DtvServiceManager(JposProperties argProperties) {
        // The properties passed in replace the DefaultProperties default before the registry is
        // built, so the populator choice reads them.
        jposProperties_ = argProperties;
        initEntryRegistry();
    }

    @Override
    public JposServiceConnection createConnection(String argLogicalName) throws JposException {
        try {
            JposEntry jposEntry = entryRegistry_.getJposEntry(argLogicalName);
            if (jposEntry == null) {
                // This JposException is rethrown unchanged by the first catch, keeping code 104.
                throw makeJposException(JposConst.JPOS_E_NOSERVICE, "Could not find service", null);
            }
            // A missing or null serviceInstanceFactoryClass still makes a connection; the failure
            // only shows in connect.
            String siFactoryClassName = (String) jposEntry
                    .getPropertyValue("serviceInstanceFactoryClass");

            return new DtvServiceConnection(argLogicalName, jposEntry, siFactoryClassName);
        } catch (JposException je) {
            LOG.error("createConnection: JposException.msg=" + je.getMessage());
            throw je;
        } catch (Exception e) {
            LOG.error("createConnection: Exception.msg=" + e.getMessage());
            // Other failures, such as a non-String factory class value, are also reported as code
            // 104.
            throw makeJposException(JposConst.JPOS_E_NOSERVICE, "Could not find service", e);
        }
    }

    @Override
    public JposEntryRegistry getEntryRegistry() {
        return entryRegistry_;
    }

    public ProfileRegistry getProfileRegistry() {
        if (profileRegistry_ == null) {
            profileRegistry_ = new DefaultProfileRegistry();
        }
        return profileRegistry_;
    }

    @Override
    public JposProperties getProperties() {
        return jposProperties_;
    }

    public JposRegPopulator getRegPopulator() {
        return regPopulator_;
    }

    public Profile loadProfile(String argXmlProfileFileName) throws ProfileException {
        Profile profile = null;
        // Create the factory if necessary
        if (profileFactory_ == null)
            profileFactory_ = new DomProfileFactory();

        profile = profileFactory_.createProfile(argXmlProfileFileName);
        // Only non-null profiles are registered, which also creates the profile registry on first
        // use.
        if (profile != null)
            getProfileRegistry().addProfile(profile);

        return profile;
    }

    @Override
    public void reloadEntryRegistry() {
        // reload properties
        getProperties().loadJposProperties();
        // reinitialize entry registry
        initEntryRegistry();
        // initEntryRegistry only builds the registry; entries are read by this explicit load.
        getEntryRegistry().load();
        LOG.debug("Sucessfully reloaded registry");
    }

    /**
     * Initialize the entry registry.
     */
    private void initEntryRegistry() {
        regPopulator_ = initRegPopulator();
        // Populator and registry are replaced together, so the registry always uses the current
        // populator.
        entryRegistry_ = new DtvEntryRegistry(regPopulator_);
    }

    /**
     * Instantiate the registry populator to be used for getting the initial list of JposEntries.
     * 
     * @return the registry populator
     */
    private JposRegPopulator initRegPopulator() {

        JposProperties p = getProperties();
        /*
         * If jpos.config.regPopulatorClass is defined, it names the JposRegPopulator implementation
         * class used to initialize the registry; multiple populators are then not considered.
         */
        if (p.isPropertyDefined("jpos.config.regPopulatorClass")) {
            String regPopulatorClassName = p.getPropertyString("jpos.config.regPopulatorClass");
            try {
                Class<?> regPopulatorClass = Class.forName(regPopulatorClassName);
                // Class.newInstance needs an accessible no-argument constructor; any failure is
                // logged and falls back to the XML populator.
                return (JposRegPopulator) regPopulatorClass.newInstance();
            } catch (Throwable ex) {
                LOG.error("Could not create populator by name: " + regPopulatorClassName, ex);
            }
        } else if (p.hasMultiProperty("jpos.config.populator.class")) {
            // The composite populator is chosen only when multiple populator classes are
            // configured.
            return new DefaultCompositeRegPopulator();
        }
        // This is the default when neither property is set or the named class cannot be created.
        return new DtvXmlRegPopulator();
    }
}

package jpos;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

/**
 * STAND-IN for the unserved JavaPOS device controls: the part every control shares. open finds the
 * service by logical name through {@link JposServiceLoader}, checks it implements the service
 * interface of the device category and opens it with callbacks that hand its events to the
 * listeners added here; the other members are forwarded to the opened service.
 */
public abstract class AbstractJposControl implements BaseControl, JposConst {

    private final String category_;
    private final Class<? extends BaseService> serviceType_;
    private final List<DataListener> dataListeners_ = new CopyOnWriteArrayList<>();
    private final List<DirectIOListener> directIOListeners_ = new CopyOnWriteArrayList<>();
    private final List<ErrorListener> errorListeners_ = new CopyOnWriteArrayList<>();
    private final List<OutputCompleteListener> outputCompleteListeners_ =
            new CopyOnWriteArrayList<>();
    private final List<StatusUpdateListener> statusUpdateListeners_ = new CopyOnWriteArrayList<>();
    private volatile BaseService service_;
    private volatile JposServiceConnection connection_;

    /**
     * @param argCategory the JavaPOS device category, e.g. "CashDrawer"
     * @param argServiceType the service interface of the oldest version the control accepts
     */
    protected AbstractJposControl(String argCategory, Class<? extends BaseService> argServiceType) {
        category_ = argCategory;
        serviceType_ = argServiceType;
    }

    /**
     * Returns the opened service as <code>argType</code>.
     *
     * @throws JposException JPOS_E_CLOSED when not opened, JPOS_E_NOSERVICE when the service does
     *             not implement that version
     */
    protected final <S> S service(Class<S> argType) throws JposException {
        BaseService service = service_;
        if (service == null) {
            throw new JposException(JPOS_E_CLOSED, category_ + " control is not opened");
        }
        if (!argType.isInstance(service)) {
            throw new JposException(JPOS_E_NOSERVICE,
                    "The " + category_ + " service does not implement " + argType.getSimpleName());
        }
        return argType.cast(service);
    }

    @Override
    public void open(String argLogicalDeviceName) throws JposException {
        if (service_ != null) {
            throw new JposException(JPOS_E_ILLEGAL, category_ + " control is already opened");
        }
        JposServiceConnection connection;
        try {
            connection = JposServiceLoader.findService(argLogicalDeviceName);
            connection.connect();
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new JposException(JPOS_E_NOSERVICE, "Cannot find service " + argLogicalDeviceName,
                    ex);
        }
        try {
            Object service = connection.getService();
            if (!serviceType_.isInstance(service)) {
                throw new JposException(JPOS_E_NOSERVICE, "Service of " + argLogicalDeviceName
                        + " is not a " + serviceType_.getSimpleName());
            }
            BaseService baseService = (BaseService)service;
            baseService.open(argLogicalDeviceName, new Callbacks());
            service_ = baseService;
            connection_ = connection;
        } catch (JposException | RuntimeException ex) {
            connection.disconnect();
            throw ex;
        }
    }

    /** Closes the service and releases its connection. */
    @Override
    public void close() throws JposException {
        service(BaseService.class).close();
        JposServiceConnection connection = connection_;
        service_ = null;
        connection_ = null;
        connection.disconnect();
    }

    @Override
    public void claim(int argTimeout) throws JposException {
        service(BaseService.class).claim(argTimeout);
    }

    @Override
    public void release() throws JposException {
        service(BaseService.class).release();
    }

    @Override
    public void checkHealth(int argLevel) throws JposException {
        service(BaseService.class).checkHealth(argLevel);
    }

    @Override
    public void directIO(int argCommand, int[] argData, Object argObject) throws JposException {
        service(BaseService.class).directIO(argCommand, argData, argObject);
    }

    @Override
    public int getState() {
        BaseService service = service_;
        try {
            return (service == null) ? JPOS_S_CLOSED : service.getState();
        } catch (JposException ex) {
            return JPOS_S_ERROR;
        }
    }

    @Override
    public String getCheckHealthText() throws JposException {
        return service(BaseService.class).getCheckHealthText();
    }

    @Override
    public boolean getClaimed() throws JposException {
        return service(BaseService.class).getClaimed();
    }

    @Override
    public String getDeviceControlDescription() {
        return "Stand-in JavaPOS " + category_ + " control";
    }

    @Override
    public int getDeviceControlVersion() {
        return 1014000;
    }

    @Override
    public boolean getDeviceEnabled() throws JposException {
        return service(BaseService.class).getDeviceEnabled();
    }

    @Override
    public void setDeviceEnabled(boolean argEnabled) throws JposException {
        service(BaseService.class).setDeviceEnabled(argEnabled);
    }

    @Override
    public String getDeviceServiceDescription() throws JposException {
        return service(BaseService.class).getDeviceServiceDescription();
    }

    @Override
    public int getDeviceServiceVersion() throws JposException {
        return service(BaseService.class).getDeviceServiceVersion();
    }

    @Override
    public boolean getFreezeEvents() throws JposException {
        return service(BaseService.class).getFreezeEvents();
    }

    @Override
    public void setFreezeEvents(boolean argFreezeEvents) throws JposException {
        service(BaseService.class).setFreezeEvents(argFreezeEvents);
    }

    @Override
    public String getPhysicalDeviceDescription() throws JposException {
        return service(BaseService.class).getPhysicalDeviceDescription();
    }

    @Override
    public String getPhysicalDeviceName() throws JposException {
        return service(BaseService.class).getPhysicalDeviceName();
    }

    /** Power reporting is declared by each category's service interface from 1.3 on. */
    public int getCapPowerReporting() throws JposException {
        // Looks the method up by name on the service's class at run time, so a service lacking it
        // fails with JPOS_E_NOSERVICE. The public controls instead compare the service version
        // with 1.3 before calling the typed method.
        return (Integer)invoke("getCapPowerReporting", new Class<?>[0]);
    }

    public void setPowerNotify(int argPowerNotify) throws JposException {
        invoke("setPowerNotify", new Class<?>[] {int.class}, argPowerNotify);
    }

    private Object invoke(String argMethod, Class<?>[] argTypes, Object... argArgs)
            throws JposException {
        BaseService service = service(BaseService.class);
        try {
            return service.getClass().getMethod(argMethod, argTypes).invoke(service, argArgs);
        } catch (InvocationTargetException ex) {
            if (ex.getCause() instanceof JposException) {
                throw (JposException)ex.getCause();
            }
            throw new JposException(JPOS_E_FAILURE, argMethod + " failed", ex);
        } catch (ReflectiveOperationException ex) {
            throw new JposException(JPOS_E_NOSERVICE,
                    "The " + category_ + " service has no " + argMethod, ex);
        }
    }

    public void addDataListener(DataListener argListener) {
        dataListeners_.add(argListener);
    }

    public void removeDataListener(DataListener argListener) {
        dataListeners_.remove(argListener);
    }

    public void addDirectIOListener(DirectIOListener argListener) {
        directIOListeners_.add(argListener);
    }

    public void removeDirectIOListener(DirectIOListener argListener) {
        directIOListeners_.remove(argListener);
    }

    public void addErrorListener(ErrorListener argListener) {
        errorListeners_.add(argListener);
    }

    public void removeErrorListener(ErrorListener argListener) {
        errorListeners_.remove(argListener);
    }

    public void addOutputCompleteListener(OutputCompleteListener argListener) {
        outputCompleteListeners_.add(argListener);
    }

    public void removeOutputCompleteListener(OutputCompleteListener argListener) {
        outputCompleteListeners_.remove(argListener);
    }

    public void addStatusUpdateListener(StatusUpdateListener argListener) {
        statusUpdateListeners_.add(argListener);
    }

    public void removeStatusUpdateListener(StatusUpdateListener argListener) {
        statusUpdateListeners_.remove(argListener);
    }

    /** Hands the service's events to the listeners, on the thread that fires them. */
    private class Callbacks implements EventCallbacks {
        @Override
        public void fireDataEvent(DataEvent argEvent) {
            dataListeners_.forEach(l -> l.dataOccurred(argEvent));
        }

        @Override
        public void fireDirectIOEvent(DirectIOEvent argEvent) {
            directIOListeners_.forEach(l -> l.directIOOccurred(argEvent));
        }

        @Override
        public void fireErrorEvent(ErrorEvent argEvent) {
            errorListeners_.forEach(l -> l.errorOccurred(argEvent));
        }

        @Override
        public void fireOutputCompleteEvent(OutputCompleteEvent argEvent) {
            outputCompleteListeners_.forEach(l -> l.outputCompleteOccurred(argEvent));
        }

        @Override
        public void fireStatusUpdateEvent(StatusUpdateEvent argEvent) {
            statusUpdateListeners_.forEach(l -> l.statusUpdateOccurred(argEvent));
        }

        @Override
        public BaseControl getEventSource() {
            return AbstractJposControl.this;
        }
    }
}

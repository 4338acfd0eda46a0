/*
 * Bridges the five JPOS event kinds (data, direct IO, error, output complete, status update) to
 * one IDtvJposDevice. Each handler first logs a lazily built debug line. Only when the notify flag
 * is set does it then forward the event to the device, logging any exception instead of
 * propagating it. addTo and removeFrom attach or detach this single object on a BaseControl by
 * reflection, trying each listener kind separately.
 */
package dtv.hardware;

import dtv.util.ArrayUtils;
import dtv.util.temp.InjectionHammer;

import java.lang.reflect.Method;
import java.util.EventListener;

import jpos.BaseControl;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JposListener implements ErrorListener, StatusUpdateListener, DirectIOListener,
    OutputCompleteListener, DataListener {

  private static final Logger LOG = LogManager.getLogger(JposListener.class);

  /**
   * Prefix for every debug line and for toString; the device-only constructor derives it with
   * makeName, e.g. "drawer1::" followed by the device type.
   */
  private final String name_;
  private final IDtvJposDevice device_;
  /**
   * When false the listener only logs events. The name-based public constructor uses false and
   * makeDeviceNotifier uses true.
   */
  private final boolean notifyDevice_;

  public JposListener(IDtvJposDevice argDevice, boolean argNotifyDevice) {
    this(makeName(argDevice), argDevice, argNotifyDevice);
  }

  public JposListener(String argName, IDtvJposDevice argDevice) {
    this(argName, argDevice, false);
  }

  protected JposListener(String argName, IDtvJposDevice argDevice, boolean argNotifyDevice) {
    // Injection is forced before the final fields are assigned. Any failure is only logged, so
    // construction never fails because of it.
    init();
    name_ = argName;
    device_ = argDevice;
    notifyDevice_ = argNotifyDevice;
  }

  /**
   * Each of the five add methods is attempted on its own, so a control lacking one listener kind
   * still gets the others.
   */
  public void addTo(BaseControl argControl) {
    addOrRemove(argControl, "add");
  }

  @Override
  public void dataOccurred(final DataEvent argDataEvent) {
    logDataOccurred(argDataEvent);
    // no need to handleJposException as this event does not mandate disable/release
    if (notifyDevice_) {
      try {
        getDevice().dataOccurred(argDataEvent);
      } catch (Exception ex) {
        LOG.error("CAUGHT EXCEPTION", ex);
      }
    }
  }

  @Override
  public void directIOOccurred(final DirectIOEvent argDirectIOEvent) {
    logDirectIOOccurred(argDirectIOEvent);
    // NOTE :: if this gets extended to include errors then use handleJposException
    if (notifyDevice_) {
      try {
        getDevice().directIOOccurred(argDirectIOEvent);
      } catch (Exception ex) {
        LOG.error("CAUGHT EXCEPTION", ex);
      }
    }
  }

  @Override
  public void errorOccurred(final ErrorEvent argErrorEvent) {
    logErrorOccurred(argErrorEvent);
    if (notifyDevice_) {
      try {
        getDevice().errorOccurred(argErrorEvent);
      } catch (Exception ex) {
        LOG.error("CAUGHT EXCEPTION", ex);
      }
    }
  }

  public IDtvJposDevice getDevice() {
    return device_;
  }

  @Override
  public void outputCompleteOccurred(final OutputCompleteEvent argOutputCompleteEvent) {
    logOutputCompleteOccurred(argOutputCompleteEvent);
    // no need to handleJposException as this event does not mandate disable/release
    if (notifyDevice_) {
      try {
        getDevice().outputCompleteOccurred(argOutputCompleteEvent);
      } catch (Exception ex) {
        LOG.error("CAUGHT EXCEPTION", ex);
      }
    }
  }

  public void removeFrom(BaseControl argControl) {
    addOrRemove(argControl, "remove");
  }

  @Override
  public void statusUpdateOccurred(final StatusUpdateEvent argStatusUpdateEvent) {
    logStatusOccurred(argStatusUpdateEvent);
    if (notifyDevice_) {
      try {
        getDevice().statusUpdateOccurred(argStatusUpdateEvent);
      } catch (Exception ex) {
        LOG.error("CAUGHT EXCEPTION", ex);
      }
    }
  }

  @Override
  public String toString() {
    return "JposListener[" + name_ + "]";
  }

  protected void logDataOccurred(final DataEvent argDataEvent) {
    // The supplier form means the StringBuffer and the device lookups run only when debug logging
    // is enabled.
    LOG.debug(() -> {
      final StringBuffer debugMsg = new StringBuffer(100);
      debugMsg.append("[");
      debugMsg.append(name_);
      debugMsg.append("] data event from '");
      debugMsg.append(getDevice().getName());
      debugMsg.append("':");
      debugMsg.append(argDataEvent.getStatus());
      return debugMsg.toString();
    });
  }

  protected void logDirectIOOccurred(final DirectIOEvent argDirectIOEvent) {
    LOG.debug(() -> {
      final StringBuffer debugMsg = new StringBuffer(100);
      debugMsg.append("[");
      debugMsg.append(name_);
      debugMsg.append("] direct IO event from '");
      debugMsg.append(getDevice().getName());
      debugMsg.append("':");
      debugMsg.append(argDirectIOEvent.getEventNumber());
      debugMsg.append(",");
      debugMsg.append(argDirectIOEvent.getData());
      debugMsg.append(",");
      // lowest common denominator, with a handy hexidecimal conversion
      Object object = argDirectIOEvent.getObject();
      // Any other payload, including null, goes through StringBuffer.append(Object), so null
      // appears as "null".
      if (object instanceof byte[]) {
        ArrayUtils.toString(debugMsg, (byte[]) object, 16, true);
      } else {
        debugMsg.append(object);
      }
      return debugMsg.toString();
    });
  }

  protected void logErrorOccurred(final ErrorEvent argErrorEvent) {
    LOG.debug(() -> {
      final StringBuffer debugMsg = new StringBuffer(100);
      debugMsg.append("[");
      debugMsg.append(name_);
      debugMsg.append("] error event from '");
      debugMsg.append(getDevice().getName());
      debugMsg.append("':");
      // The raw code pair is turned into a readable error type by the device itself rather than by
      // this listener.
      debugMsg.append(getDevice()
          .getJposErrorType(argErrorEvent.getErrorCode(), argErrorEvent.getErrorCodeExtended()));
      debugMsg.append(" with ");
      debugMsg.append(getDevice().getName());
      return debugMsg.toString();
    });
  }

  protected void logOutputCompleteOccurred(final OutputCompleteEvent argOutputCompleteEvent) {
    LOG.debug(() -> {
      final StringBuffer debugMsg = new StringBuffer(100);
      debugMsg.append("[");
      debugMsg.append(name_);
      debugMsg.append("] output complete event from '");
      debugMsg.append(getDevice().getName());
      debugMsg.append("':");
      debugMsg.append(argOutputCompleteEvent.getOutputID());
      return debugMsg.toString();
    });
  }

  protected void logStatusOccurred(final StatusUpdateEvent argStatusUpdateEvent) {
    LOG.debug(() -> {
      final StringBuffer debugMsg = new StringBuffer(100);
      debugMsg.append("[");
      debugMsg.append(name_);
      debugMsg.append("] hardware status update from '");
      debugMsg.append(getDevice().getName());
      debugMsg.append("':");
      // The numeric status is rendered by the device, since status codes differ between device
      // kinds.
      debugMsg.append(getDevice().getStatusString(argStatusUpdateEvent.getStatus()));
      return debugMsg.toString();
    });
  }

  /**
   * Method names are built from the prefix, e.g. "remove" gives removeDataListener through
   * removeOutputCompleteListener. The listener interface is passed as the exact parameter type for
   * the lookup.
   */
  private void addOrRemove(BaseControl argControl, String argAddOrRemove) {
    invokeListenerChangeMethod(argControl, argAddOrRemove + "DataListener", DataListener.class);
    invokeListenerChangeMethod(argControl, argAddOrRemove + "DirectIOListener", DirectIOListener.class);
    invokeListenerChangeMethod(argControl, argAddOrRemove + "StatusUpdateListener", StatusUpdateListener.class);
    invokeListenerChangeMethod(argControl, argAddOrRemove + "ErrorListener", ErrorListener.class);
    invokeListenerChangeMethod(argControl, argAddOrRemove + "OutputCompleteListener", OutputCompleteListener.class);
  }

  private void init() {
    try {
      InjectionHammer.forceAtInjectProcessing(this);
    } catch (Exception ex) {
      LOG.catching(ex);
    }
  }

  private void invokeListenerChangeMethod(BaseControl argControl, String argMethod,
      Class<? extends EventListener> argListenerClass) {

    try {
      Class<? extends BaseControl> c = argControl.getClass();
      // getMethod finds only public methods, including inherited ones, whose single parameter type
      // matches the interface exactly. Any failure other than a missing method, including an
      // exception thrown by the invoked method, is logged at error level and never rethrown.
      Method method = c.getMethod(argMethod, argListenerClass);
      method.invoke(argControl, this);
    } catch (NoSuchMethodException ex) {
      // thrown if optional listeners are not present
      LOG.debug("CAUGHT EXCEPTION", ex);
    } catch (Throwable ex) {
      LOG.error("CAUGHT EXCEPTION", ex);
    }
  }

  /**
   * Creates a handler which dispatches to an instance of IDtvJposDevice.
   * 
   * @param argDevice the device to send the events to
   * @return the listener for the device
   */
  public static JposListener makeDeviceNotifier(IDtvJposDevice argDevice) {
    // Unlike the name-based public constructor, this always forwards events, and its name comes
    // from makeName.
    return new JposListener(argDevice, true);
  }

  protected static String makeName(IDtvJposDevice argDevice) {
    // Calls getName and getType on the device, so argDevice must be non-null.
    return argDevice.getName() + "::" + argDevice.getType();
  }
}

/*
 * Creates a JavaPOS service object for a configuration entry by loading the class named in its
 * serviceClass property and trying three ways in order: a static getInstance(DtvJposEntry), a
 * constructor taking DtvJposEntry, then a public no-argument constructor. The first two helpers
 * return null when the class lacks that member, which moves on to the next way; any failure,
 * including a missing no-argument constructor, becomes a JposException with JPOS_E_NOSERVICE.
 */
package dtv.hardware.service;

import dtv.hardware.AbstractDtvJposDevice;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

/**
 * Creates instances of service classes.
 */
public class ServiceInstanceFactory implements JposServiceInstanceFactory {

  /**
   * Returns null only when no public DtvJposEntry constructor exists; errors thrown by the
   * constructor itself propagate.
   */
  private static JposServiceInstance createFromEntryCtor(Class<?> serviceClass,
      DtvJposEntry argEntry) throws IllegalArgumentException, InstantiationException,
      IllegalAccessException, InvocationTargetException {
    Constructor<?> ctor;
    try {
      ctor = serviceClass.getConstructor(DtvJposEntry.class);
    } catch (NoSuchMethodException ex) {
      return null;
    }
    return (JposServiceInstance) ctor.newInstance(argEntry);
  }

  private static JposServiceInstance createNoArgCtor(Class<?> serviceClass) throws SecurityException,
  NoSuchMethodException, IllegalArgumentException, InstantiationException,
  IllegalAccessException, InvocationTargetException {
    Constructor<?> ctor = serviceClass.getConstructor();
    return (JposServiceInstance)ctor.newInstance();
  }

  private static JposServiceInstance createWithGetInstance(Class<?> serviceClass,
      DtvJposEntry argEntry) throws IllegalArgumentException, IllegalAccessException,
      InvocationTargetException {
    Method method;
    try {
      method = serviceClass.getMethod("getInstance", DtvJposEntry.class);
    } catch (NoSuchMethodException ex) {
      return null;
    }
    // invoke with a null target works only when getInstance is static.
    return (JposServiceInstance) method.invoke(null, argEntry);
  }

  @Override
  public JposServiceInstance createInstance(String logicalName, JposEntry argEntry)
      throws JposException {
    // Checked before conversion so an entry without a service class fails with a clear message.
    if (!argEntry.hasPropertyWithName("serviceClass")) {
      throw new JposException(JposConst.JPOS_E_NOSERVICE,
          "The JposEntry does not contain the 'serviceClass' property");
    }

    // The entry is converted once and the same DtvJposEntry is passed to each way of creating.
    DtvJposEntry entry = DtvJposEntry.make(argEntry);

    try {
      String serviceClassName = entry.get("serviceClass", (String)null);
      Class<?> serviceClass = Class.forName(serviceClassName);
      JposServiceInstance serviceInstance;

      // check for a static getInstance method
      serviceInstance = createWithGetInstance(serviceClass, entry);
      if (serviceInstance != null) {
        return serviceInstance;
      }

      // check for a DtvJposEntry ctor
      serviceInstance = createFromEntryCtor(serviceClass, entry);
      if (serviceInstance != null) {
        return serviceInstance;
      }
      // go with standard no arg ctor
      return createNoArgCtor(serviceClass);
    } catch (Throwable e) {
      // Catching Throwable also covers class-loading errors and failed casts, so callers only see
      // JposException.
      throw AbstractDtvJposDevice.toJposException(JposConst.JPOS_E_NOSERVICE,
          "Could not create the service instance!", e);
    }

  }
}

package dtv.hardware;

import dtv.hardware.types.JposErrorType;

import jpos.JposException;

/**
 * Interface for all implementations that provide a mapping for JPOS errors to JposErrorType instances.
 */
public interface IJposErrorTypeMgr {

  /**
   * @param argSource the device producing the error
   * @param argValue the value for the error code
   * @param argExtendedValue the value for the extended error code
   * @return the specified error type
   */
  JposErrorType forJposEnum(IDtvDevice argSource, int argValue, int argExtendedValue);

  /**
   * @param argSource the device producing the error
   * @param argException the exception associated with the error
   * @return the specified error type
   */
  JposErrorType forJposEnum(IDtvDevice argSource, JposException argException);
}

/*
 * Adapts the base biometric device to one sensor service in three ways: it maps the service's
 * fingerprint status code to the JavaPOS fingerprint status, crops captured images, and puts a
 * service-generated header in front of stored templates that lack one. The header method is found
 * by reflection once per instance, at construction. If the system property ending in
 * ".disableHeaderAdd" is set, or the class or method cannot be loaded, templates without a
 * recognised header byte are dropped as null. initializeImpl reads the IgnoreLeadingX,
 * IgnoreLeadingY and Algorithm settings before base initialisation, and onClaim later pushes the
 * algorithm to the control.
 */
package dtv.hardware.biometric.crossmatch;

import dtv.hardware.IDtvDevice;
import dtv.hardware.biometric.DtvBiometricDevice;
import dtv.hardware.types.HardwareType;
import dtv.util.ArrayUtils;
import dtv.xst.dao.hrs.IEmployeeFingerprint;

import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jpos.BiometricsConst;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CrossmatchBiometricDevice extends DtvBiometricDevice {

  private static final Logger _logger = LogManager.getLogger(CrossmatchBiometricDevice.class);

  /**
   * Finger sensing service class. Checks for the
   * {@code com.digitalpersona.javapos.services.biometrics.BaseBiometricsService113} implementation
   * to use native header addition functionality. If the class cannot be found, or if the system
   * property {@code <dtv.hardware.biometric.crossmatch.CrossmatchBiometricDevice.disableHeaderAdd>} is set, the
   * generate header functionality will be unavailable.
   */
  private static final String SERVICE_CLASS = "com.digitalpersona.javapos.services.biometrics.BaseBiometricsService113";

  /**
   * {@code BaseBiometricsService113.generateHeader(int, int, int, int)}
   */
  private static final String GENERATE_HEADER_METHOD_NAME = "generateHeader";

  @SuppressWarnings("unused")
  private static final float IGNORE_LEADING_DEFAULT = 0.2f;

  private static final int ALGORITHM_DEFAULT = 0;

  @SuppressWarnings("unused")
  private static final int CM_EVT_FINGERPRINT = 0;

  @SuppressWarnings("unused")
  private static final int HEADER_FORMAT_BYTE = 4;

  @SuppressWarnings("unused")
  private static final int _10_BYTE_HEADER = 0x10;

  @SuppressWarnings("unused")
  private static final int _45_BYTE_HEADER = 0x20;

  /**
   * Locates the generate header method if native header functionality is available.
   *
   * @return the generate method
   */
  private static Method getGenerateHeaderMethod() {
    // Boolean.getBoolean is true only when the system property exists and equals "true", ignoring
    // case; the property name is the class name plus ".disableHeaderAdd".
    boolean generateHeaderDisabled = Boolean.getBoolean(CrossmatchBiometricDevice.class.getName() + ".disableHeaderAdd");
    if (generateHeaderDisabled) {
      return null;
    }

    _logger.debug("Attempting to find {} method on {}.", GENERATE_HEADER_METHOD_NAME, SERVICE_CLASS);
    Class<?> serviceClass;
    try {
      serviceClass = Class.forName(SERVICE_CLASS);
      // The lookup needs a public method with exactly four int parameters; any other signature
      // ends in NoSuchMethodException and leaves header addition off.
      return serviceClass.getMethod(GENERATE_HEADER_METHOD_NAME, int.class, int.class, int.class, int.class);
    } catch (ClassNotFoundException ex) {
      _logger.warn("Could not load service class {}.", SERVICE_CLASS, ex);
      return null;
    } catch (NoSuchMethodException | SecurityException ex) {
      _logger.warn("Could not load method {} on service class {}.", GENERATE_HEADER_METHOD_NAME, SERVICE_CLASS, ex);
      return null;
    }
  }

  /**
   * Null when header addition is disabled or unavailable; fixed for the life of the instance.
   */
  private final Method _generateHeaderMethod;
  /**
   * Fraction of the image width trimmed from the left edge; 0.2 unless IgnoreLeadingX is
   * configured.
   */
  private float _ignoreLeadingX = IGNORE_LEADING_DEFAULT;
  /**
   * Fraction of the image height trimmed from the top; the default 0 keeps the full height.
   */
  private float _ignoreLeadingY = 0.0f;
  private int _algorithm = ALGORITHM_DEFAULT;

  public CrossmatchBiometricDevice(HardwareType<? extends IDtvDevice> argHardwareType) {
    super(argHardwareType);

    // Detect ability to decorate data headers.
    _generateHeaderMethod = getGenerateHeaderMethod();
  }

  @Override
  public void statusUpdateOccurred(StatusUpdateEvent argEvent) {
    StatusUpdateEvent event = argEvent;
    // Only status 0 is rewritten to BIO_ST_FINGERPRINT; every other status reaches the base class
    // unchanged.
    if (argEvent.getStatus() == CM_EVT_FINGERPRINT) {
      // translate the fingerprint event into status 3
      event = new StatusUpdateEvent(argEvent.getSource(), BiometricsConst.BIO_ST_FINGERPRINT);
    }
    super.statusUpdateOccurred(event);
  }

  /**
   * Returns the generated header joined with the original bytes, or null in three cases: no header
   * method, a non-byte-array result, or a failed reflective call. getFingerprintData passes that
   * null on as "no usable template".
   */
  protected byte[] addHeader(byte[] argOrigArray) {
    if (_generateHeaderMethod != null) {
      try {
        // The method is invoked with a null receiver and the template length as its first
        // argument, so the header is sized to the data it precedes.
        Object raw = _generateHeaderMethod.invoke(null, argOrigArray.length, 3, 1, 70);
        if (!(raw instanceof byte[])) {
          _logger.warn("Unexpected [{}] was encountered when attempting to add header.", raw.getClass());
          return null;
        }
        byte[] header = (byte[]) raw;
        // The header array is passed ahead of the original bytes, so it lands in front of the
        // template data.
        return ArrayUtils.combine(new byte[][]{header, argOrigArray});
      } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
        _logger.error("An error occurred when attempting to add a header.", ex);
        return null;
      }
    }

    _logger.debug("Data of length {} was ignored because decoration functionality is disabled or unavailable.", argOrigArray.length);
    return null;
  }

  @Override
  protected byte[] getFingerprintData(IEmployeeFingerprint argTemplate) {
    byte[] data = super.getFingerprintData(argTemplate);
    String employeeId = argTemplate.getEmployeeId();
    // At least five bytes are needed so that index 4 exists; null data, or data of four bytes or
    // fewer, yields null.
    if (data != null && data.length > HEADER_FORMAT_BYTE) {
      // If byte 4 is 0x10 or 0x20, the data is treated as already headed and returned as is; any
      // other value is routed through addHeader.
      switch (data[HEADER_FORMAT_BYTE]) {
          case _10_BYTE_HEADER:
          case _45_BYTE_HEADER:
            _logger.trace("Found valid data of length {} for employee {}.", data.length, employeeId);
            return data;

          default:
            _logger.debug("Adding header to data of length {} for employee {}.", data.length, employeeId);
            return addHeader(data);
      }
    } else if (data != null) {
      _logger.debug("Ignoring data of length {} for employee {}.", data.length, employeeId);
    }

    return null;
  }

  @Override
  protected BufferedImage getImage(byte[] argSensorBytes, int argWidth, int argHeight) {
    // Example: width 500 with _ignoreLeadingX 0.2 gives x = 100 and width = 400, while the default
    // _ignoreLeadingY of 0 keeps y = 0 and the full height. Fractions must stay within [0, 1) so
    // the sub-image lies inside the raw image.
    int x = _ignoreLeadingX == 0.0f ? 0 : Math.round(argWidth * _ignoreLeadingX);
    int y = _ignoreLeadingY == 0.0f ? 0 : Math.round(argHeight * _ignoreLeadingY);
    int width = _ignoreLeadingX == 0.0f ? argWidth : (argWidth - x);
    int height = _ignoreLeadingY == 0.0f ? argHeight : (argHeight - y);
    // The full image is built first and then cropped; getSubimage shares its raster with rawImage
    // rather than copying pixels.
    BufferedImage rawImage = super.getImage(argSensorBytes, argWidth, argHeight);
    return rawImage.getSubimage(x, y, width, height);
  }

  @Override
  protected boolean initializeImpl() {
    // Each setting is optional, and an absent one keeps the current value; all three are read
    // before super.initializeImpl runs.
    Float f = getProperty("IgnoreLeadingX", null, false);
    if (f != null) {
      _ignoreLeadingX = f;
    }

    f = getProperty("IgnoreLeadingY", null, false);
    if (f != null) {
      _ignoreLeadingY = f;
    }

    Integer algorithm = getProperty("Algorithm", null, false);
    if (algorithm != null) {
      _algorithm = algorithm;
    }

    return super.initializeImpl();
  }

  @Override
  protected void onClaim() throws Exception {
    super.onClaim();
    // The algorithm is set as submitted work after the base claim; a JposException is logged, not
    // thrown, so the claim itself still succeeds.
    submitWork(() -> {
      try {
        getJposControl().setAlgorithm(_algorithm);
      } catch (JposException ex) {
        logJposException("Could not set template algorithm.", ex);
      }
    }, true);
  }
}

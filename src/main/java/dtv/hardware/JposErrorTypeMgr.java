/*
 * Maps a JPOS error code and extended code to a JposErrorType. Zero always yields SUCCESS.
 * Otherwise the first injected type whose JPOS value equals the code wins. Failing that, a new
 * "unknown" type is built on each call.
 */
package dtv.hardware;

import dtv.hardware.types.JposErrorType;

import java.util.Map;

import javax.inject.Inject;

import jpos.JposConst;
import jpos.JposException;

public class JposErrorTypeMgr implements IJposErrorTypeMgr {

  @Inject
  private Map<String, JposErrorType> _jposErrorTypes;
  @Inject
  private IHardwareFamilyTypeMgr _hardwareFamilyTypeMgr;

  @Override
  public JposErrorType forJposEnum(IDtvDevice argSource, final int argValue, final int argExtendedValue) {
    JposErrorType result;
    if (0 == argValue) {
      result = JposErrorType.SUCCESS;
    } else {
      // Only the main code is compared, never the extended code, so several injected types sharing
      // one JPOS value all resolve to whichever the map's iteration order yields first.
      Map.Entry<String, JposErrorType> entry = _jposErrorTypes.entrySet().stream()
          .filter(x -> x.getValue().getJposValue() == argValue).findFirst().orElse(null);

      if (entry != null) {
        result = entry.getValue();
      } else {
        switch (argValue) {
          case JposConst.JPOS_E_EXTENDED:
            // An unknown extended error takes the source device's family type, so argSource and
            // its type must be non-null here.
            result = new JposErrorType(_hardwareFamilyTypeMgr.forName(argSource.getType().getFamily()),
                "UNKNOWN EXTENDED ERROR (" + argExtendedValue + ")", argValue, argExtendedValue);
            break;
          default:
            // Any other unmatched code gets no family and an extended value of 0, e.g. an unmapped
            // code 7 becomes "UNKNOWN ERROR (7)".
            result = new JposErrorType(null, "UNKNOWN ERROR (" + argValue + ")", argValue, 0);
            break;
        }
      }
    }
    return result;
  }

  @Override
  public JposErrorType forJposEnum(IDtvDevice argSource, JposException argException) {
    return forJposEnum(argSource, argException.getErrorCode(), argException.getErrorCodeExtended());
  }

}

package dtv.hardware.ppad;

import dtv.hardware.IJposMasterDevice;

/**
 * A service interface for DTV PIN Pad devices.
 */
public interface IDtvJposPinPad
    extends IDtvPinPad, IJposMasterDevice {
}

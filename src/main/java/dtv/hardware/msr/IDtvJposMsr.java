/*
 * Combines the MSR control interface with the JavaPOS master-device interface.
 */
package dtv.hardware.msr;

import dtv.hardware.IJposMasterDevice;

public interface IDtvJposMsr extends IDtvMsr, IJposMasterDevice {
}

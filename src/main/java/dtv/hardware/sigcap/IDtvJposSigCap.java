/*
 * Joins the signature-capture and JPOS master-device contracts, adding no members.
 */
package dtv.hardware.sigcap;

import dtv.hardware.IJposMasterDevice;

public interface IDtvJposSigCap extends IDtvSigCap, IJposMasterDevice {
    // no members
}

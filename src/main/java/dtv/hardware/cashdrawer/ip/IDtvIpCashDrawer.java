/*
 * Extends the cash drawer contract so that an implementation can be handed the IP device record it
 * queries.
 */
package dtv.hardware.cashdrawer.ip;

import dtv.hardware.cashdrawer.IDtvCashDrawer;
import dtv.xst.dao.ctl.IIpCashDrawerDevice;

public interface IDtvIpCashDrawer extends IDtvCashDrawer {
    public void setIpDevice(IIpCashDrawerDevice argDevice);
}

/*
 * Callback that CashDrawerModel invokes, in registration order, on each drawer state change.
 */
package dtv.hardware.service.cashdrawer;

interface CashDrawerListener {
    void drawerStateChanged(CashDrawerStatusEvent aEvent);
}

/*
 * Immutable pair of the object that raised a drawer change and its new status, which
 * CashDrawerModel sets to OPENED or CLOSED.
 */
package dtv.hardware.service.cashdrawer;

import dtv.hardware.types.CashdrawerStatusUpdateType;

class CashDrawerStatusEvent {
    private final Object source;
    private final CashdrawerStatusUpdateType status;

    CashDrawerStatusEvent(Object aSource, CashdrawerStatusUpdateType aStatus) {
        source = aSource;
        status = aStatus;
    }

    Object getSource() {
        return source;
    }

    CashdrawerStatusUpdateType getType() {
        return status;
    }
    
}

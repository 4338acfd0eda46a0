/*
 * JavaPOS cash drawer service with no hardware behind it. It reports no status capabilities and
 * never shows the drawer as open. Opening and waiting only run the base-class claim check.
 */
package dtv.hardware.service.cashdrawer;

import dtv.hardware.service.AbstractDeviceService;
import dtv.hardware.service.DtvJposEntry;

import jpos.JposException;
import jpos.services.CashDrawerService17;

public class DoNothingCashdrawerService extends AbstractDeviceService
        implements CashDrawerService17 {

    public DoNothingCashdrawerService(DtvJposEntry argEntry) {
        super(argEntry);
    }

    @Override
    public boolean getCapStatus() {
        return false;
    }

    @Override
    public boolean getCapStatusMultiDrawerDetect() {
        return false;
    }

    @Override
    public boolean getDrawerOpened() throws JposException {
        // Always false once verifyClaimed returns, so callers polling for an open drawer never see
        // one.
        verifyClaimed();
        return false;
    }

    @Override
    public void openDrawer() throws JposException {
        verifyClaimed();
    }

    @Override
    public void waitForDrawerClose(int beepTimeout, int beepFrequency,
            int beepDuration, int beepDelay) throws JposException {
        // Returns as soon as verifyClaimed does, with no beeping, because the drawer never reads
        // as open.
        verifyClaimed();
    }

    @Override
    protected String getActualHardwareDescription() {
        return "Do Nothing Cashdrawer";
    }

    @Override
    protected String getActualHardwareName() {
        return "DoNothingCashDrawer";
    }

    @Override
    protected String getActualServiceDescription() {
        return "MICROS Retail Do Nothing CashDrawer Service";
    }

    @Override
    protected String getDeviceType() {
        return "CashDrawer";
    }

}

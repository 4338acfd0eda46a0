package dtv.hardware;

import dtv.hardware.config.HardwareConfigMgr;
import dtv.hardware.service.JposServiceFrame;
import dtv.hardware.startup.StartupDialogManager;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Starts the hardware layer on its own: loads the Spring context, starts the configured devices and shows the
 * "Hardware" frame of the software devices.
 */
public class HardwareMain {

  public static void main(String[] argArgs) {
    @SuppressWarnings("resource")
    ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("dtv-hardware-context.xml");
    HardwareMgr mgr = context.getBean(HardwareMgr.class);
    mgr.setStartupMessageConsumer(new StartupDialogManager()::addMessage);
    mgr.startup(HardwareConfigMgr.getInstance());
    mgr.waitForStartupComplete();
    JposServiceFrame.makeVisible();
  }
}

/*
 * Drives the hardware manager only through the platform MBean server, so each step checks what a
 * JMX client would see. A single test covers the states in order, each depending on the one before
 * it: MSR enabled, MSR disabled, configs cleared, invalid input, then a save that fails.
 */
package dtv.hardware;

import static org.junit.jupiter.api.Assertions.*;

import dtv.hardware.config.HardwareConfigMgr;
import dtv.hardware.types.HardwareType;

import java.io.File;
import java.io.UncheckedIOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Hardware management over JMX: the context registers HardwareDeviceManager; disabling the MSR writes
 * config/jmx/HardwareConfig.xml (under the working directory) and restarts the hardware without it; clearing
 * the configs brings it back.
 */
class HardwareDeviceManagerTest {
  private static final String OVERRIDE = "dtv.util.config.locator.GlobalConfigPathElement.PATCH_OVERRIDE";
  private static final String MSR = "is_MSR.MSR_enabled";

  @Test
  void disablingOverJmxWritesTheOverrideAndRestartsWithoutTheDevice() throws Exception {
    File saved = new File("config/jmx/HardwareConfig.xml");
    File blocker = new File(saved, "blocker");
    // The property is set before the configs are loaded, so the override goes to the jmx element
    // that the config/jmx path below expects.
    System.setProperty(OVERRIDE, "jmx");
    HardwareConfigMgr.clear();
    try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("dtv-hardware-context.xml")) {
      HardwareMgr mgr = context.getBean(HardwareMgr.class);
      mgr.startup(HardwareConfigMgr.getInstance());
      // Blocks until startup finishes, so the MBean and the device lookups below see a started
      // manager.
      mgr.waitForStartupComplete();
      MBeanServer server = ManagementFactory.getPlatformMBeanServer();
      ObjectName name = new ObjectName("dtv:type=HardwareDeviceManager");
      assertTrue(Arrays.stream(server.getMBeanInfo(name).getAttributes()).anyMatch(a -> MSR.equals(a.getName())));
      // The MSR starts enabled, so the later false reading comes from the change made here.
      assertEquals(true, server.getAttribute(name, MSR));
      assertNotNull(msr(mgr));

      server.setAttributes(name, new AttributeList(List.of(new Attribute(MSR, false))));
      assertEquals(false, server.getAttribute(name, MSR));
      assertTrue(Files.readString(saved.toPath()).contains("SwingMsr"));
      assertNull(msr(mgr));
      // Only the disabled device goes away; the cash drawer is still there after the restart.
      assertNotNull(mgr.getDevice(HardwareType.forUse("CashDrawer", "CASHDRAWER"), IDtvDevice.class));

      server.invoke(name, "clearHardwareConfigs", null, null);
      // Clearing the configs deletes the saved file and brings the MSR back enabled.
      assertFalse(saved.exists());
      assertEquals(true, server.getAttribute(name, MSR));
      assertNotNull(msr(mgr));

      // A name that is not one of the MBean's attributes is rejected, and a String value where a
      // boolean is expected is invalid.
      assertThrows(AttributeNotFoundException.class, () -> server.getAttribute(name, "MSR.MSR"));
      assertThrows(InvalidAttributeValueException.class, () -> server.setAttribute(name, new Attribute(MSR, "no")));

      assertTrue(blocker.mkdirs()); // a directory where the file goes: the save fails
      IDtvDevice running = msr(mgr);
      // The failed save reaches the caller as a RuntimeException whose cause is the
      // UncheckedIOException.
      RuntimeException ex = assertThrows(RuntimeException.class,
          () -> server.setAttributes(name, new AttributeList(List.of(new Attribute(MSR, false)))));
      assertInstanceOf(UncheckedIOException.class, ex.getCause());
      assertSame(running, msr(mgr)); // nothing reloaded
      mgr.shutdown(true);
    } finally {
      System.clearProperty(OVERRIDE);
      HardwareConfigMgr.clear();
      // The deletes run from the innermost path outward, because File.delete removes a directory
      // only when it is empty; a directory that still holds other files stays.
      blocker.delete();
      saved.delete();
      saved.getParentFile().delete();
      saved.getParentFile().getParentFile().delete();
    }
  }

  /**
   * Returns null while the MSR is disabled.
   */
  private static IDtvDevice msr(HardwareMgr argMgr) {
    return argMgr.getDevice(HardwareType.forUse("MSR", "MSR"), IDtvDevice.class);
  }
}

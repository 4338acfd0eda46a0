/*
 * Checks the hardware configuration that HardwareConfigMgr loads, first from the shipped file
 * alone and then with an override directory chosen through a system property. Each test clears the
 * manager's cached instance before calling getInstance, so a property set just before the clear
 * takes effect on that load. The AfterEach hook clears both the property and the cache, so neither
 * test sees the other's configuration. The assertions query the loaded IHardwareConfig by family,
 * by HardwareType use, by JavaPOS entry key and through its HTML-like information report.
 */
package dtv.hardware.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.hardware.HardwareFamilyTypeMgr;
import dtv.hardware.IDtvDevice;
import dtv.hardware.IHardwareConfig;
import dtv.hardware.posprinting.DtvPosPrinter;
import dtv.hardware.posprinting.IDtvPosPrinter;
import dtv.hardware.types.AvailabilityCode;
import dtv.hardware.types.HardwareFamilyType;
import dtv.hardware.types.HardwareType;
import dtv.util.config.locator.GlobalConfigPathElement;

import java.util.Arrays;

import jpos.config.JposEntry;
import jpos.config.simple.SimpleEntry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Loads the shipped HardwareConfig.xml, alone and with the override in config/hwtest/ (a test
 * resource).
 */
class HardwareConfigMgrTest {

    /**
     * The property name is GlobalConfigPathElement's class name plus a suffix; its value names the
     * config subdirectory read on top of the shipped file, here hwtest.
     */
    private static final String OVERRIDE_PATH = GlobalConfigPathElement.class.getName() + ".PATCH_OVERRIDE";

    @AfterEach
    void reset() {
        // The property is cleared before the cache, so the next getInstance rebuilds from the
        // shipped configuration only.
        System.clearProperty(OVERRIDE_PATH);
        HardwareConfigMgr.clear();
    }

    @Test
    void shippedConfigAnswersByFamilyAndUse() {
        // Clears first so that a configuration cached earlier in the same JVM, possibly loaded
        // with the override set, is not reused.
        HardwareConfigMgr.clear();
        IHardwareConfig config = HardwareConfigMgr.getInstance();

        // The shipped file configures exactly one POSPrinter and no ICC device.
        DeviceConfig[] printers = config.getEntries("POSPrinter");
        assertEquals(1, printers.length);
        assertEquals("Log4jPosPrinter", printers[0].getName());
        assertTrue(printers[0].isEnabled());
        assertEquals(0, config.getEntries("ICC").length);
        // the name doubles as the JavaPOS key; unknown uses get the default
        assertEquals("Log4jPosPrinter", config.getJposEntryKey("POSPrinter", HardwareType.forUse("POSPrinter", "RECEIPT"), "x"));
        // No device answers the SLIP use in the shipped file, so the fallback argument "x" comes
        // back unchanged.
        assertEquals("x", config.getJposEntryKey("POSPrinter", HardwareType.forUse("POSPrinter", "SLIP"), "x"));
        assertTrue(config.getForceCashDrawerClose());
        // without impl the family's default class is used
        HardwareFamilyType<IDtvPosPrinter> family =
                new HardwareFamilyType<>(IDtvPosPrinter.class, DtvPosPrinter.class, 10, AvailabilityCode.ESSENTIAL);
        // An anonymous family manager that knows only POSPrinter, mapping it to the family built
        // above whose default implementation is DtvPosPrinter; any other name yields null.
        HardwareFamilyTypeMgr families = new HardwareFamilyTypeMgr() {
            @Override
            public HardwareFamilyType<? extends IDtvDevice> forName(String argName) {
                return "POSPrinter".equals(argName) ? family : null;
            }
        };
        assertSame(DtvPosPrinter.class, config.getImplementationClass(HardwareType.forUse("POSPrinter", "RECEIPT"), families));

        // The report lists each type.use next to its entry name as a table row and has a port
        // section; the full text is the assertion message, so a failure shows it.
        String info = config.getConfigurationInformation();
        assertTrue(info.contains("<td>POSPrinter.RECEIPT</td><td>Log4jPosPrinter</td>"), info);
        assertTrue(info.contains("<H3>Port Information</H3><table"), info);
    }

    @Test
    void overrideAddsReplacesAndDropsDevices() {
        // The property must be set before clear and getInstance, since the load happens inside
        // getInstance.
        System.setProperty(OVERRIDE_PATH, "hwtest");
        HardwareConfigMgr.clear();
        IHardwareConfig config = HardwareConfigMgr.getInstance();

        // The override turns the shipped force-close setting from true to false.
        assertFalse(config.getForceCashDrawerClose());
        // nameless device dropped
        assertEquals(1, config.getEntries("Scanner").length);
        assertEquals("WedgeScanner", config.getEntries("Scanner")[0].getName());
        // No entry answers the HANDHELD use, so the fallback "-" is returned.
        assertEquals("-", config.getJposEntryKey("Scanner", HardwareType.forUse("Scanner", "HANDHELD"), "-"));
        // disabled device kept, reporting disabled
        DeviceConfig[] msrs = config.getEntries("MSR");
        assertEquals(1, msrs.length);
        assertFalse(msrs[0].isEnabled());

        HardwareType<?> slip = HardwareType.forUse("POSPrinter", "SLIP");
        // The override adds a second POSPrinter beside the shipped one; passing null as the
        // fallback means a missing SLIP key would fail the equality check.
        assertEquals(2, config.getEntries("POSPrinter").length);
        assertEquals("Log4jSlip", config.getJposEntryKey("POSPrinter", slip, null));
        assertSame(DtvPosPrinter.class, config.getImplementationClass(slip, null));
        // the bad priority is left out
        assertEquals(0, config.getHardwareRoot().getDeviceConfig(slip).getPriority());

        // lookUpOverrides changes the given JavaPOS entry in place and returns that same object:
        // the preset 1000 is replaced by 500 and dtvClaimOnDemand is added as true.
        JposEntry entry = new SimpleEntry();
        entry.addProperty("dtvClaimTimeoutMillis", 1000);
        assertSame(entry, config.lookUpOverrides("Log4jSlip", entry));
        assertEquals(500, entry.getPropertyValue("dtvClaimTimeoutMillis"));
        assertEquals(Boolean.TRUE, entry.getPropertyValue("dtvClaimOnDemand"));
        // An entry looked up under the shipped printer's key receives none of these properties, so
        // the overrides are keyed by entry name.
        JposEntry other = new SimpleEntry();
        config.lookUpOverrides("Log4jPosPrinter", other);
        assertFalse(other.hasPropertyWithName("dtvClaimTimeoutMillis"));

        // The SLIP device is named SlipPrinter while its JavaPOS key is Log4jSlip, so name and key
        // differ for it.
        assertTrue(Arrays.stream(config.getEntries("POSPrinter")).anyMatch(d -> "SlipPrinter".equals(d.getName())));
    }
}

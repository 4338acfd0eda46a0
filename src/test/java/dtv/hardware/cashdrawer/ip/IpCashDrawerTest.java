/*
 * Runs IP cash drawers end to end through the HardwareMgr mgr_ of the "ipcashdrawer" context,
 * against a peer drawer served on localhost. A random AES key is set once before the context
 * starts. Each test gets a fresh peer whose UDP port is handed to the ApgCashdrawerUtils bean, so
 * discover finds that peer and its command log and refusal count start empty. The tests cover
 * discovery, opening and close watching, a mismatched kup, reply unpadding, the update command
 * sequence, failure when the drawer is gone, and reloading drawer records from an in-memory H2
 * database.
 */
package dtv.hardware.cashdrawer.ip;

import static org.junit.jupiter.api.Assertions.*;

import dtv.data2.access.DataFactory;
import dtv.hardware.DtvHardwareEvent;
import dtv.hardware.TestHardware;
import dtv.hardware.cashdrawer.IpCashDrawerException;
import dtv.hardware.types.DtvHardwareEventType;
import dtv.hardware.types.HardwareType;
import dtv.util.Base64;
import dtv.util.crypto.DtvEncrypter;
import dtv.xst.dao.ctl.IIpCashDrawerDevice;

import java.io.IOException;
import java.net.ServerSocket;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.Level;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.cashdrawer.IpCashDrawerStandIn;

/**
 * IP cash drawers against the drawer stand-in on localhost, whose UDP port the test gives the
 * ApgCashdrawerUtils bean: HardwareMgr discovers it, the IP_CASHDRAWER drawer of config/ipcashdrawer opens and watches it,
 * and HardwareMgr updates its credentials, clock and address; reloadCashdrawers starts the store's active drawer
 * records of the record database.
 */
class IpCashDrawerTest extends TestHardware {
  private IpCashDrawerStandIn peer_;

  @BeforeAll
  static void start() {
    byte[] key = new byte[32]; // the drawers' key material is kept under a key of this run's own
    new SecureRandom().nextBytes(key);
    // This must happen before start, because DtvEncrypter caches one instance per name on first
    // use and keyFor reads this property only then; without it, keyFor throws
    // IllegalStateException. The 32 random bytes give an AES-256 key.
    System.setProperty("dtv.util.crypto.config.key", Base64.byteArrayToBase64(key));
    start("ipcashdrawer");
  }

  @BeforeEach
  void startPeer() throws IOException {
    peer_ = new IpCashDrawerStandIn("17", 0, 0);
    // The manager finds drawers through this UDP port, so it has to point at the new peer before
    // any test calls discover.
    context_.getBean(ApgCashdrawerUtils.class).setUdpPort(peer_.getUdpPort());
  }

  @AfterEach
  void stopPeer() throws IOException {
    peer_.close();
  }

  @Test
  void discoverFindsTheDrawer() {
    List<IIpCashDrawerDevice> found = mgr_.discover();
    assertEquals(1, found.size());
    assertEquals("17", found.get(0).getCashDrawerId());
    assertEquals("127.0.0.1", found.get(0).getIpAddress());
    // The record carries the peer's TCP port, which openDrawer and updateIpCashdrawer use later.
    assertEquals(peer_.getTcpPort(), found.get(0).getTcpPort());
  }

  @Test
  void drawerOpensIsWatchedUntilShutAndRefusesAWrongKey() {
    IDtvIpCashDrawer drawer = mgr_.getDevice(HardwareType.forUse("CashDrawer", "IP_CASHDRAWER"), IDtvIpCashDrawer.class);
    IIpCashDrawerDevice record = mgr_.discover().get(0);
    // The drawer is bound to the discovered record first; isPresent and openDrawer work from its
    // address, port and kup.
    drawer.setIpDevice(record);
    assertTrue(drawer.isPresent());
    List<Object> events = new CopyOnWriteArrayList<>();
    listen("dtv.hardware.input.CashDrawer", e -> events.add(((DtvHardwareEvent) e.getPayload()).getType()));

    drawer.openDrawer();
    assertTrue(peer_.isOpen());
    assertTrue(drawer.isDrawerOpened());
    drawer.startCashDrawerCloseThread();
    assertTrue(drawer.isWaitingForClose());
    // Opening and starting the close watch raise no CashDrawer event; only the shut below raises
    // one.
    assertTrue(events.isEmpty());
    peer_.shut();
    waitUntil(() -> events.contains(DtvHardwareEventType.DRAWER_CLOSED));
    assertFalse(drawer.isDrawerOpened());

    byte[] otherKey = new byte[264];
    Arrays.fill(otherKey, (byte) 1);
    // The kup is stored encrypted under the "config" key, so the other key material is encrypted
    // the same way. The drawer must refuse it: the peer counts one refusal and stays shut.
    record.setKup(DtvEncrypter.getInstance("config").encryptToString(otherKey));
    // Only WARN messages of ApgCashdrawerUtils are captured, and only from here on, so the alert
    // and the missing open signal can be checked.
    List<String> log = capture(ApgCashdrawerUtils.class, Level.WARN);
    drawer.openDrawer();
    assertFalse(peer_.isOpen());
    assertEquals(1, peer_.getRefused());
    assertTrue(log.stream().anyMatch(m -> m.startsWith("An alert response was received")), log.toString());
    assertTrue(log.stream().anyMatch(m -> m.contains("does not signal that it opened")), log.toString());
  }

  @Test
  void aDecryptedReplyWithoutThePaddingMarkIsTakenWhole() {
    ApgCashdrawerUtils utils = context_.getBean(ApgCashdrawerUtils.class);
    // unpad drops the 0x80 mark and the zeros after it, so the five bytes come back as "OK".
    assertArrayEquals(new byte[] {'O', 'K'}, utils.unpad(new byte[] {'O', 'K', (byte) 0x80, 0, 0}));
    byte[] garbled = {'O', 'K', 0x41, 0}; // as decrypted with another key: no 0x80 before the zero
    // The preemptive timeout makes the test fail instead of hanging if unpad loops on input that
    // has no mark.
    assertArrayEquals(garbled, assertTimeoutPreemptively(Duration.ofSeconds(5), () -> utils.unpad(garbled)));
  }

  @Test
  void updateChangesCredentialsClockAndAddress() throws Exception {
    IIpCashDrawerDevice record = mgr_.discover().get(0);
    // The factory kup is kept so that the end of the test can show the drawer no longer accepts it
    // after the credentials change.
    String factoryKup = record.getKup();
    long oldPort = record.getTcpPort();
    int newPort;
    // Binding port 0 and closing the socket at once yields a free local port for the drawer to
    // move to.
    try (ServerSocket s = new ServerSocket(0)) {
      newPort = s.getLocalPort();
    }
    record.setTcpPort(newPort);
    mgr_.updateIpCashdrawer(record, "127.0.0.1", oldPort); // waits for two drawer reboots, 30 s each
    assertEquals(newPort, peer_.getTcpPort());
    // The order of the commands matters: the credentials change first and the status query comes
    // last.
    assertEquals(List.of("TLSChange", "timeset", "killbuzz", "Change", "querystatus"), peer_.getCommands());
    // The clock set on the peer must read as hh:mm:ss followed by eight digits.
    assertTrue(peer_.getClock().matches("\\d\\d:\\d\\d:\\d\\d \\d{8}"), peer_.getClock());
    record.setKup(factoryKup);
    assertFalse(context_.getBean(ApgCashdrawerUtils.class).isDrawerPresent(record));
  }

  @Test
  void updateOfADrawerThatDoesNotAnswerFails() throws IOException {
    IIpCashDrawerDevice record = mgr_.discover().get(0);
    // With the peer closed nothing answers, so the update must end in IpCashDrawerException.
    peer_.close();
    assertThrows(IpCashDrawerException.class, () -> mgr_.updateIpCashdrawer(record, "127.0.0.1", record.getTcpPort()));
  }

  @Test
  void reloadStartsTheActiveDrawerRecordsOfTheStore() throws Exception {
    // DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive between connections, so the rows
    // inserted here are still there for reloadCashdrawers.
    String url = "jdbc:h2:mem:ipdrawers;DB_CLOSE_DELAY=-1";
    System.setProperty(DataFactory.URL_PROPERTY, url);
    mgr_.reloadCashdrawers(); // the empty database gets its schema, no drawer
    assertNull(mgr_.getDevice(HardwareType.forUse("CashDrawer", "17"), IDtvIpCashDrawer.class));
    try (Connection c = DriverManager.getConnection(url); PreparedStatement insert = c.prepareStatement(
        "INSERT INTO ip_cash_drawer_device (organization_id, retail_location_id, cash_drawer_id, drawer_status,"
            + " ip_address, tcp_port, kup) VALUES (1, ?, ?, ?, '127.0.0.1', ?, ?)")) {
      // The rows are (location 1, 17, ACTIVE), (1, 18, INACTIVE) and (2, 19, ACTIVE). Only 17 is
      // both active and at location 1, and the asserts below expect a device only for it.
      for (Object[] row : new Object[][] {{1, "17", "ACTIVE"}, {1, "18", "INACTIVE"}, {2, "19", "ACTIVE"}}) {
        insert.setObject(1, row[0]);
        insert.setObject(2, row[1]);
        insert.setObject(3, row[2]);
        insert.setLong(4, peer_.getTcpPort());
        // The factory kup matches the peer's credentials, so the drawer reloaded for 17 can open
        // it.
        insert.setString(5, context_.getBean(ApgCashdrawerUtils.class).getFactoryKup());
        insert.executeUpdate();
      }
    }
    mgr_.reloadCashdrawers();
    assertNull(mgr_.getDevice(HardwareType.forUse("CashDrawer", "18"), IDtvIpCashDrawer.class));
    assertNull(mgr_.getDevice(HardwareType.forUse("CashDrawer", "19"), IDtvIpCashDrawer.class));
    IDtvIpCashDrawer drawer = mgr_.getDevice(HardwareType.forUse("CashDrawer", "17"), IDtvIpCashDrawer.class);
    drawer.openDrawer();
    assertTrue(peer_.isOpen());
  }
}

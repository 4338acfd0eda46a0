/*
 * Starts HardwareMgr on the "biometrics" override, listens on the fingerprint device and on the
 * biometric event descriptor, and drives enrolment and identification through
 * BiometricsStandIn.present, which sets the finger the reader supplies next. Device events collect
 * in heard_, where waitFor and states look for events of a given state in arrival order. The tests
 * share the manager and these lists, so some clear heard_ before reading it, and the restart test
 * puts back the biometrics config and re-registers the listener. The view test renders the
 * enrolment views in a frame and reads their label texts.
 */
package dtv.hardware.biometric;

import static org.junit.jupiter.api.Assertions.*;

import dtv.data2.access.IObjectId;
import dtv.hardware.TestHardware;
import dtv.hardware.config.HardwareConfigMgr;
import dtv.hardware.types.DtvHardwareEventType;
import dtv.hardware.types.HardwareType;
import dtv.pos.iframework.IModeController;
import dtv.pos.iframework.ui.model.IFormModel;
import dtv.pos.ui.UIResponsivenessMgr;
import dtv.xst.dao.hrs.IEmployeeFingerprint;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.biometrics.BiometricsStandIn;

/**
 * Fingerprint enrolment and identification on the reader stand-in of config/biometrics, the enrolment
 * views, and the do-nothing device of the shipped config.
 */
class BiometricTest extends TestHardware {
  /**
   * The fingerprint reader's type, looked up by use in the "BIOMETRIC" family.
   */
  private static final HardwareType<?> FINGERPRINT = HardwareType.forUse("BIOMETRIC", "FINGERPRINT");
  /**
   * Filled on other threads, hence copy-on-write lists: heard_ gets the device's own events,
   * posted_ the payloads of events posted on BIOMETRIC_EVENTS.
   */
  private static final List<IDtvBiometricEvent> heard_ = new CopyOnWriteArrayList<>();
  private static final List<Object> posted_ = new CopyOnWriteArrayList<>();

  @BeforeAll
  static void start() {
    start("biometrics");
    // Added once here; a restart makes a new device, so the restart test adds it again.
    device().addListener(heard_::add);
    listen(IDtvBiometricDevice.BIOMETRIC_EVENTS, e -> posted_.add(e.getPayload()));
  }

  @Test
  void enrollIdentifyAndAbort() throws Exception {
    IDtvBiometricDevice device = device();
    assertTrue(mgr_.isBiometricDevicePresent());
    // Sets the finger the reader supplies; the enrolment then runs to its end with no further
    // calls.
    BiometricsStandIn.present("ann");
    device.startEnroll();
    assertTrue(device.isInEnrollmentMode());
    IDtvBiometricEvent enrolled = waitFor(BioEventState.ENROLLMENT_SUCCESS);
    List<IDtvBiometricEvent> images = states(BioEventState.IMAGE_CAPTURED);
    // The enrolment must give three captured images, 64 pixels wide, and its template must equal
    // the bytes bir makes for the same finger.
    assertEquals(3, images.size());
    assertEquals(64, ((BufferedImage) images.get(0).getImage()).getWidth());
    assertArrayEquals(bir("ann"), (byte[]) enrolled.getBioData());
    assertFalse(device.isInEnrollmentMode());
    // Every event heard from the device must also have been posted through the event manager.
    assertTrue(posted_.containsAll(heard_), "posted on " + IDtvBiometricDevice.BIOMETRIC_EVENTS);

    // The first print holds the data just enrolled and the second a template from bir; the match
    // is checked by identity, so the exact print object must come back.
    List<IEmployeeFingerprint> prints = List.of(print("1", enrolled.getBioData()), print("2", bir("bob")));
    BiometricsStandIn.present("bob");
    device.startIdentify(prints);
    assertSame(prints.get(1), waitFor(BioEventState.IDENTIFY_SUCCESS).getMatchedEmployeeFingerprint());
    BiometricsStandIn.present("eve");
    device.startIdentify(prints);
    // A finger with no stored print gives IDENTIFY_FAILED with no matched print.
    assertNull(waitFor(BioEventState.IDENTIFY_FAILED).getMatchedEmployeeFingerprint());

    // Cleared so that only events after the abort count; the abort must end enrolment mode at
    // once, and no event may follow.
    heard_.clear();
    device.startEnroll();
    device.abortEnroll();
    assertFalse(device.isInEnrollmentMode());
    Thread.sleep(600); // the stand-in would have enrolled within 400 ms
    assertEquals(List.of(), heard_);
  }

  @Test
  void identifyReportsTheMatchedPrintWhenAPrintHasNoData() {
    // The first print has null data; identify must pass over it and still match the third, whose
    // data is the presented finger's template.
    List<IEmployeeFingerprint> prints = List.of(print("1", null), print("2", bir("ann")), print("3", bir("bob")));
    BiometricsStandIn.present("bob");
    // Cleared before and after, so earlier IDENTIFY_SUCCESS events do not satisfy waitFor and this
    // test's events do not reach later ones.
    heard_.clear();
    try {
      device().startIdentify(prints);
      assertSame(prints.get(2), waitFor(BioEventState.IDENTIFY_SUCCESS).getMatchedEmployeeFingerprint());
    } finally {
      heard_.clear();
    }
  }

  @Test
  void enrollViewsShowTheSteps() throws Exception {
    EnrollFingerView view = new EnrollFingerView();
    EnrollFingerInfoView info = new EnrollFingerInfoView();
    List<BioEventState> routed = new CopyOnWriteArrayList<>(); // heard after the views
    // The test waits on this list for ENROLLMENT_SUCCESS before reading the views.
    context_.getBean(IModeController.class).getEventRouter()
        .addListener(e -> routed.add(((IDtvBiometricEvent) e).getState()), DtvHardwareEventType.BIO_EVENT);
    // The values the views read: the finger text and the maximum and current enrolled counts.
    Map<String, Object> values =
        Map.of("selectedFingerText", "left thumb", "maximumEnrolledFingerCount", 4, "currentEnrolledFingerCount", 1);
    // Each key the views ask for is looked up in values.
    IFormModel model = () -> values::get;
    JFrame frame = new JFrame("enroll");
    frame.add(view);
    SwingUtilities.invokeAndWait(() -> {
      view.setModel(model);
      info.setModel(model);
      frame.pack(); // laid out, so the captured images are scaled to the slots
      frame.setVisible(true);
    });
    assertTrue(texts(view).contains("Select a finger to enroll."), texts(view).toString());
    // Before enrolment, every label with empty text, the image slots, is hidden.
    assertTrue(labels(view).filter(l -> l.getText().isEmpty()).noneMatch(JLabel::isVisible)); // no scan slots yet
    // The info view starts with the first scan waiting for a finger and the other two not done.
    assertEquals(List.of("Place finger", "Not completed", "Not completed"), statuses(info));

    UIResponsivenessMgr ui = context_.getBean(UIResponsivenessMgr.class);
    BiometricsStandIn.present("ann");
    // The block runs on the event thread, so the device's events are held until both models are
    // set again and the views have shown the start of the enrolment.
    SwingUtilities.invokeAndWait(() -> {
      ui.setResponsive(false); // events wait until the views show the enrolment
      device().startEnroll();
      view.setModel(model);
      info.setModel(model);
      ui.setResponsive(true);
    });
    assertTrue(texts(view).contains("Place your left thumb on the reader."), texts(view).toString());
    waitUntil(() -> routed.contains(BioEventState.ENROLLMENT_SUCCESS));
    // After success, three visible labels carry the captured images, one per scan.
    assertEquals(3, labels(view).filter(l -> l.getIcon() != null && l.isVisible()).count());
    assertEquals(List.of("Completed", "Completed", "Completed"), statuses(info));
    // Setting the model again refreshes the view, whose text then names the enrolled finger.
    SwingUtilities.invokeAndWait(() -> view.setModel(model));
    assertTrue(texts(view).contains("The left thumb was enrolled."), texts(view).toString());
    SwingUtilities.invokeAndWait(frame::dispose);
  }

  @Test
  void withoutAReaderTheDefaultDeviceIsNotPresent() throws Exception {
    // Without the override and with the config cache cleared, the restart reads only the shipped
    // config, which has no reader.
    System.clearProperty(OVERRIDE);
    HardwareConfigMgr.clear();
    try {
      mgr_.restart(HardwareConfigMgr.getInstance());
      IDtvBiometricDevice device = device();
      assertTrue(device instanceof DefaultBiometricDevice);
      assertFalse(device.isPresent());
      assertFalse(mgr_.isBiometricDevicePresent());
      device.startEnroll(); // does nothing
      assertFalse(device.isInEnrollmentMode());
    } finally {
      // Restores the biometrics config and restarts, so later tests again get the reader; the
      // listener is added to the device this restart made.
      System.setProperty(OVERRIDE, "biometrics");
      HardwareConfigMgr.clear();
      mgr_.restart(HardwareConfigMgr.getInstance());
      device().addListener(heard_::add);
    }
  }

  private static IDtvBiometricDevice device() {
    return mgr_.getDevice(FINGERPRINT, IDtvBiometricDevice.class);
  }

  private static byte[] bir(String argFinger) {
    // A template is "BIR:" plus the finger name in UTF-8, the same bytes the enrolment result is
    // compared with.
    return ("BIR:" + argFinger).getBytes(StandardCharsets.UTF_8);
  }

  private static IEmployeeFingerprint print(String argEmployee, Object argBir) {
    // A minimal fingerprint record: no object id, only the employee id and the template, which may
    // be null.
    return new IEmployeeFingerprint() {
      @Override
      public IObjectId getObjectId() {
        return null;
      }

      @Override
      public Object getBiometricData() {
        return argBir;
      }

      @Override
      public String getEmployeeId() {
        return argEmployee;
      }
    };
  }

  private static List<IDtvBiometricEvent> states(BioEventState argState) {
    // Keeps heard_'s arrival order, so waitFor gets the earliest event of the state.
    return heard_.stream().filter(e -> e.getState() == argState).collect(Collectors.toList());
  }

  private static Stream<JLabel> labels(JPanel argView) {
    // Only the view's direct children are looked at, not labels nested in panels.
    return Stream.of(argView.getComponents()).filter(JLabel.class::isInstance).map(JLabel.class::cast);
  }

  private static List<String> texts(JPanel argView) {
    // Strips tags, so a label written in HTML compares as its plain text.
    return labels(argView).map(l -> l.getText().replaceAll("<[^>]*>", "")).collect(Collectors.toList());
  }

  /** The status column of the info view (its labels alternate caption, status). */
  private static List<String> statuses(EnrollFingerInfoView argView) {
    // Reads the view's scans_ array of status labels directly, one per scan, hence three entries.
    return Stream.of(argView.scans_).map(JLabel::getText).collect(Collectors.toList());
  }

  private static IDtvBiometricEvent waitFor(BioEventState argState) {
    // Gives null until an event of the state has arrived, so waitUntil keeps polling up to its
    // time limit.
    return waitUntil(() -> states(argState).stream().findFirst().orElse(null));
  }
}

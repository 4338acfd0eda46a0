/*
 * Keeps the live set of hardware devices and answers lookups on it for the rest of the POS.
 * startup builds two snapshots, one keyed by hardware type and one by family name, and publishes
 * them by swapping whole volatile maps. reloadCashdrawers and shutdown replace them the same way,
 * so a reader copies a field once and works on a finished map. Family lookups go through devices,
 * which returns a sorted copy, highest priority first; first, getCustDisplay and
 * setActiveCashdrawer rely on that order. The startup future, the last print job and the active
 * drawer are the other shared state, read by the waiters and getters.
 */
package dtv.hardware;

import dtv.docbuilding.IPrinterTargetInfo;
import dtv.hardware.cashdrawer.IDtvCashDrawer;
import dtv.hardware.cashdrawer.IpCashDrawerException;
import dtv.hardware.cashdrawer.ip.Apg486Cashdrawer;
import dtv.hardware.cashdrawer.ip.ApgCashdrawerUtils;
import dtv.hardware.cashdrawer.ip.IDtvIpCashDrawer;
import dtv.hardware.config.DeviceConfig;
import dtv.hardware.config.HardwareConfigMgr;
import dtv.hardware.custdisplay.DtvMultiCustDisplay;
import dtv.hardware.custdisplay.IDtvCustDisplay;
import dtv.hardware.electronicjournal.IDtvElectronicJournal;
import dtv.hardware.fiscal.IDtvFiscalDevice;
import dtv.hardware.inputrules.EventDiscriminator;
import dtv.hardware.inputrules.IEventDiscriminator;
import dtv.hardware.labelprinting.IDtvLabelPrinter;
import dtv.hardware.labelprinting.config.elements.ILabel;
import dtv.hardware.lights.IDtvLights;
import dtv.hardware.micr.IDtvMicr;
import dtv.hardware.micr.MicrRead;
import dtv.hardware.msr.IDtvJposMsr;
import dtv.hardware.msr.MsrSwipe;
import dtv.hardware.posprinting.IDtvPosPrinter;
import dtv.hardware.posprinting.IPosPrintStation;
import dtv.hardware.posprinting.IPrintQueue;
import dtv.hardware.posprinting.PageBreakException;
import dtv.hardware.posprinting.PosPrintJob;
import dtv.hardware.posprinting.PosPrinterException;
import dtv.hardware.posprinting.RcptStack;
import dtv.hardware.ppad.IDtvJposPinPad;
import dtv.hardware.ppad.IDtvPinPad;
import dtv.hardware.ppad.PinEntry;
import dtv.hardware.question.IDtvQuestionDevice;
import dtv.hardware.scale.IDtvPricingScaleDevice;
import dtv.hardware.sigcap.IDtvJposSigCap;
import dtv.hardware.sigcap.IDtvSigCap;
import dtv.hardware.sigcap.ISignature;
import dtv.hardware.startup.StartupMessageType;
import dtv.hardware.types.AvailabilityCode;
import dtv.hardware.types.DtvHardwareEventType;
import dtv.hardware.types.HardwareFamilyType;
import dtv.hardware.types.HardwareFamilyTypeConstants;
import dtv.hardware.types.HardwareType;
import dtv.i18n.FormattableFactory;
import dtv.pos.iframework.hardware.IHardwareType;
import dtv.util.temp.InjectionHammer;
import dtv.xst.dao.ctl.IIpCashDrawerDevice;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import javax.inject.Inject;
import javax.inject.Provider;

import jpos.JposException;
import jpos.events.ErrorEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The Spring singleton behind {@link IHardwareMgr}. startup builds the configured devices family by family (UI_REQUIRED
 * families before it returns, then ESSENTIAL devices one at a time and OPTIONAL ones in parallel), each startable device
 * in its own thread of the hardware thread group with its own timeout. Devices are never built while the bean itself
 * is created.
 */
public class HardwareMgr implements IHardwareMgr {
  private static final Logger LOG = LogManager.getLogger(HardwareMgr.class);
  /**
   * Set by every constructor call, so it holds the most recently created manager; volatile for the
   * double-checked read in getCurrentHardwareMgr.
   */
  private static volatile IHardwareMgr CURRENT;

  /**
   * The running manager; a program started without the Spring context loads it here.
   */
  public static IHardwareMgr getCurrentHardwareMgr() {
    // Double-checked under the class lock so only one thread loads the context. The bean is
    // fetched only so that constructing it sets CURRENT; the returned value is discarded.
    if (CURRENT == null) {
      synchronized (HardwareMgr.class) {
        if (CURRENT == null) {
          new ClassPathXmlApplicationContext("dtv-hardware-context.xml").getBean(IHardwareMgr.class);
        }
      }
    }
    return CURRENT;
  }

  /**
   * Each device startup thread and the HardwareStartup thread are created in this group.
   */
  private final ThreadGroup _threadGroup = new ThreadGroup("hardware");
  /**
   * Synchronized because storeProperty and getProperty may run on any thread.
   */
  private final Map<String, Object> _properties = Collections.synchronizedMap(new HashMap<>());
  @Inject
  private IHardwareFamilyTypeMgr _familyTypeMgr;
  /**
   * A Provider, so the queue is obtained on each print call rather than at injection.
   */
  @Inject
  private Provider<IPrintQueue> _printQueue;
  @Inject
  private IRcptLogger _rcptLogger;
  /**
   * Null until setStartupMessageConsumer is called. It is passed to every HardwareStartupMessages
   * made here, including those for devices started later by getDevices or reloadCashdrawers.
   */
  private BiConsumer<String, StartupMessageType> _messageConsumer;
  private volatile IHardwareConfig _config;
  /**
   * Both snapshots are replaced as a whole and never changed after publication.
   */
  private volatile Map<HardwareType<?>, IDtvDevice> _byType = Collections.emptyMap();
  private volatile Map<String, List<IDtvDevice>> _byFamily = Collections.emptyMap();
  /**
   * Null before the first startup and while startup is building devices. It is set once the
   * UI_REQUIRED devices have started, and completes when the essential and optional ones have.
   */
  private volatile CompletableFuture<HardwareStartupMessages> _startup;
  /**
   * Explicit choice from setActiveCashdrawer; null makes getActiveCashdrawer fall back to the
   * highest priority drawer.
   */
  private volatile IDtvCashDrawer _activeCashdrawer;
  @Inject
  private ApgCashdrawerUtils _ipCashdrawerUtils;
  /**
   * Exactly the drawers made by the last reloadCashdrawers, so the next reload can remove them and
   * leave the configured ones.
   */
  private volatile List<IDtvDevice> _listedIpDrawers = Collections.emptyList();
  /**
   * Cached combined display, cleared by each startup so it is rebuilt from the new displays.
   */
  private volatile DtvMultiCustDisplay _multiCustDisplay;
  private volatile boolean _documentPresent;
  /**
   * Only the most recently queued job is kept, so waitForPrintCompletion waits on that job alone.
   */
  private volatile PosPrintJob _lastPrintJob;

  public HardwareMgr() {
    CURRENT = this;
  }

  @Override
  public boolean areIpCashDrawersPresent() {
    // Looks at the current snapshot's drawers, configured or reloaded; an empty family gives
    // false.
    return devices(HardwareFamilyTypeConstants.CashDrawer).stream().anyMatch(d -> d instanceof IDtvIpCashDrawer);
  }

  /**
   * Builds the device and injects its @Inject members (devices not built on AbstractDtvDevice do not do it
   * themselves).
   */
  @Override
  public <T extends IDtvDevice> T createDevice(Class<T> argClass, HardwareType<?> argType) {
    try {
      // Each device class needs a public constructor taking a HardwareType. A missing constructor,
      // or an exception thrown inside it, comes back as IllegalArgumentException.
      T device = argClass.getConstructor(HardwareType.class).newInstance(argType);
      InjectionHammer.forceAtInjectProcessing(device);
      return device;
    } catch (ReflectiveOperationException ex) {
      throw new IllegalArgumentException("cannot create " + argClass.getName() + " for " + argType, ex);
    }
  }

  /**
   * Asks the IP cash drawers to report (UDP to the address and port of the ApgCashdrawerUtils bean); new records carry
   * the factory credentials.
   */
  @Override
  public List<IIpCashDrawerDevice> discover() {
    return _ipCashdrawerUtils.discover();
  }

  @Override
  public void fireStatusUpdateEvent(IDtvDevice argDevice, DtvHardwareEventType argType) {
    // The status change travels as a routed input event on the device's own eventor, with the
    // event type's text as its message and null as the last argument.
    argDevice.getEventor().post(IDtvInputDevice.EVENT_ROUTED_EVENT,
        new DtvHardwareEvent(argDevice.getType(), argType, argType.toString(), null));
  }

  @Override
  public IDtvCashDrawer getActiveCashdrawer() {
    // Read once into a local so a concurrent change between the check and the return cannot yield
    // null.
    IDtvCashDrawer active = _activeCashdrawer;
    return (active != null) ? active : first(HardwareFamilyTypeConstants.CashDrawer, IDtvCashDrawer.class);
  }

  @Override
  public IDtvPricingScaleDevice getActiveScale() {
    return first(HardwareFamilyTypeConstants.PRICING_SCALE, IDtvPricingScaleDevice.class);
  }

  /** The customer display; with several, one {@link DtvMultiCustDisplay} that passes each call to all of them. */
  @Override
  public IDtvCustDisplay getCustDisplay() {
    List<IDtvDevice> displays = devices(HardwareFamilyTypeConstants.CustomerDisplay);
    DtvMultiCustDisplay multi = _multiCustDisplay;
    // With zero or one display, the single display (or null) is returned and the cache is left
    // alone. With two or more, one combined display is built and cached until the next startup.
    // Example: displays A (priority 5) and B (priority 2) give one DtvMultiCustDisplay holding A,
    // then B.
    if (displays.size() < 2) {
      return first(HardwareFamilyTypeConstants.CustomerDisplay, IDtvCustDisplay.class);
    } else if (multi == null) {
      multi = new DtvMultiCustDisplay(HardwareType.forUse(HardwareFamilyTypeConstants.CustomerDisplay, "ALL"));
      for (IDtvDevice d : displays) {
        multi.addDevice((IDtvCustDisplay) d);
      }
      _multiCustDisplay = multi;
    }
    return multi;
  }

  @Override
  public <T extends IDtvDevice> T getDevice(HardwareType<?> argType, Class<T> argClass) {
    IDtvDevice device = _byType.get(argType);
    // Exact lookup by type. A missing device and a device of another class both give null, never a
    // ClassCastException.
    return argClass.isInstance(device) ? argClass.cast(device) : null;
  }

  @Override
  public IDtvDevice[] getDevices(String argFamily) {
    return getDevices(argFamily, IDtvDevice.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T extends IDtvDevice> T[] getDevices(String argFamily, Class<T> argClass) {
    List<T> result = new ArrayList<>();
    // Startup state is read once, so every device in the loop sees the same decision.
    CompletableFuture<HardwareStartupMessages> startup = _startup;
    for (IDtvDevice device : devices(argFamily)) {
      if (argClass.isInstance(device)) {
        // A startable device that is not present is started again here, in the calling thread, but
        // only once the whole startup has finished. Until then the startup threads own it. The
        // messages object made for this call is discarded afterwards.
        if (device instanceof IStartableDevice && !device.isPresent() && startup != null && startup.isDone()) {
          ((IStartableDevice) device).startup(new HardwareStartupMessages(_messageConsumer));
        }
        result.add(argClass.cast(device));
      }
    }
    // An array of the requested component type, so callers get a real T[]; it is empty when no
    // device of the family matches.
    return result.toArray((T[]) Array.newInstance(argClass, result.size()));
  }

  @Override
  public boolean getDocumentPresent() {
    return _documentPresent;
  }

  @Override
  public IDtvElectronicJournal getElectronicJournal(String argDeviceType) {
    // Electronic journals, fiscal printers and POS printers are found by exact type: the family
    // plus the given use string.
    return getDevice(HardwareType.forUse(HardwareFamilyTypeConstants.ElectronicJournal, argDeviceType),
        IDtvElectronicJournal.class);
  }

  @Override
  public IEventDiscriminator getEventDiscriminator() {
    return EventDiscriminator.getInstance();
  }

  @Override
  public IDtvFiscalDevice getFiscalPrinter(String argType) {
    return getDevice(HardwareType.forUse(HardwareFamilyTypeConstants.FISCAL, argType), IDtvFiscalDevice.class);
  }

  /**
   * The configuration of the last startup, or the shared one before the first.
   */
  @Override
  public IHardwareConfig getHardwareConfig() {
    IHardwareConfig config = _config;
    return (config != null) ? config : HardwareConfigMgr.getInstance();
  }

  @Override
  public ThreadGroup getHardwareThreadGroup() {
    return _threadGroup;
  }

  @Override
  public IDtvLights getLights() {
    return first(HardwareFamilyTypeConstants.Lights, IDtvLights.class);
  }

  @Override
  public IDtvMicr getMicr() {
    return first(HardwareFamilyTypeConstants.MICR, IDtvMicr.class);
  }

  @Override
  public IDtvPinPad getPinPad() {
    return first(HardwareFamilyTypeConstants.PinPad, IDtvPinPad.class);
  }

  @Override
  public IDtvPosPrinter getPOSPrinter(String argStationId) {
    return getDevice(HardwareType.forUse(HardwareFamilyTypeConstants.POSPrinter, argStationId), IDtvPosPrinter.class);
  }

  @Override
  public Object getProperty(String argKey) {
    return _properties.get(argKey);
  }

  @Override
  public IDtvQuestionDevice getQuestionDevice() {
    return first(HardwareFamilyTypeConstants.QUESTION, IDtvQuestionDevice.class);
  }

  @Override
  public IRcptLogger getRcptLogger() {
    return _rcptLogger;
  }

  @Override
  public List<IHardwareType> getSelectableHardwareList(IHardwareType argType) {
    return getHardwareConfig().getHardwareRoot().getDeviceListForType(argType);
  }

  @Override
  public IDtvSigCap getSigCap() {
    return first(HardwareFamilyTypeConstants.SignatureCapture, IDtvSigCap.class);
  }

  @Override
  public void handleErrorEvent(ISignature argSignature, IDtvJposSigCap argSigCap, ErrorEvent argEvent) {
    logErrorEvent(argSigCap, argEvent);
  }

  @Override
  public void handleErrorEvent(MicrRead argMicrRead, IDtvMicr argMicr, ErrorEvent argEvent) {
    logErrorEvent(argMicr, argEvent);
  }

  @Override
  public void handleErrorEvent(MsrSwipe argMsrRead, IDtvJposMsr argMsr, ErrorEvent argEvent) {
    logErrorEvent(argMsr, argEvent);
    // the failed swipe reaches the POS as its input event (the MSR error event)
    argMsr.getEventor().post(IDtvInputDevice.EVENT_ROUTED_EVENT, getEventDiscriminator().translateEvent(argMsrRead));
  }

  @Override
  public void handleErrorEvent(PinEntry argPinEntry, IDtvPinPad argDevice, ErrorEvent argEvent) {
    logErrorEvent(argDevice, argEvent);
  }

  @Override
  public void handleJposException(IDtvJposPinPad argDevice, JposException argException) {
    logJposException(argDevice, argException);
  }

  /**
   * Logs the failure and hands it to the print job as a PosPrinterException.
   */
  @Override
  public void handleJposException(IPosPrintStation argStation, JposException argException)
      throws PosPrinterException {
    logJposException(argStation, argException);
    // Always throws after logging, so the caller's print job fails with the station attached.
    throw new PosPrinterException(argStation, argException);
  }

  /**
   * True if a device of the given family is configured as customer controlled.
   */
  @Override
  public boolean hasCustomerControlledDevice(String argFamily) {
    // Disabled entries count too; only the configuration is consulted, not whether a device
    // started.
    for (DeviceConfig dc : getHardwareConfig().getEntries(argFamily)) {
      if (dc.isCustomerControlled()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean hasDeviceList(IHardwareType argType) {
    List<IHardwareType> list = getSelectableHardwareList(argType);
    // A null device list is treated like an empty one.
    return (list != null) && !list.isEmpty();
  }

  @Override
  public boolean isBiometricDevicePresent() {
    return isPresent(HardwareFamilyTypeConstants.BIOMETRIC);
  }

  @Override
  public boolean isCustomerControlledDevice(IHardwareType argType) {
    return getHardwareConfig().isCustomerControlledDevice(argType);
  }

  @Override
  public boolean isFiscalPrinterPresent() {
    return isPresent(HardwareFamilyTypeConstants.FISCAL);
  }

  @Override
  public boolean isScalePresent() {
    return isPresent(HardwareFamilyTypeConstants.PRICING_SCALE);
  }

  @Override
  public boolean isSigCapPresent() {
    return isPresent(HardwareFamilyTypeConstants.SignatureCapture);
  }

  @Override
  public boolean isTargetAvailable(IPrinterTargetInfo argTarget) {
    IDtvPosPrinter printer = getPOSPrinter(argTarget.getPrinterType());
    // The target's printer type serves as the POS printer use. A printer that is configured but
    // failed to start counts as unavailable.
    return (printer != null) && printer.isPresent();
  }

  @Override
  public void logJposException(IDtvJposDevice argDevice, JposException argException) {
    logJposException("", argDevice, argException);
  }

  @Override
  public void logJposException(String argContext, IDtvJposDevice argDevice, JposException argException) {
    // The exception follows the six filled placeholders, so Log4j also logs its stack trace.
    LOG.warn("{} {} [{}]: JposException {}/{} {}", argContext, argDevice.getType(), argDevice.getName(),
        argException.getErrorCode(), argException.getErrorCodeExtended(), argException.getMessage(), argException);
  }

  @Override
  public void print(List<ILabel> argLabelList) throws IOException {
    // The highest priority label printer gets the whole list; with none, the caller gets an
    // IOException.
    IDtvLabelPrinter printer = first(HardwareFamilyTypeConstants.LabelPrinter, IDtvLabelPrinter.class);
    if (printer == null) {
      throw new IOException("no label printer configured");
    }
    printer.print(argLabelList);
  }

  /**
   * Queues the stack on the print queue; waitForPrintCompletion waits for it.
   */
  @Override
  public void print(RcptStack argStack, PageBreakException argPageBreak, boolean argHeader) {
    PosPrintJob job = new PosPrintJob(argStack, argPageBreak, false);
    _printQueue.get().enqueueJob(job);
    // Recorded after enqueueing, so waitForPrintCompletion only sees a job that is already in the
    // queue.
    _lastPrintJob = job;
  }

  /**
   * Replaces the drawers of the last reload with one started Apg486Cashdrawer (use = drawer id) per active IP drawer
   * record of this store; configured drawers stay. A replaced active drawer is selected again by its id.
   */
  @Override
  public synchronized void reloadCashdrawers() {
    List<IDtvDevice> old = _listedIpDrawers;
    List<IDtvDevice> listed = new ArrayList<>();
    // Works on copies of both snapshots and publishes them only at the end. Every type entry whose
    // device equals one of the previous reload's drawers is removed first.
    Map<HardwareType<?>, IDtvDevice> byType = new LinkedHashMap<>(_byType);
    byType.values().removeAll(old);
    // Each record's drawer is built and started here, in the calling thread, in record order and
    // with no timeout, before anything is published.
    for (IIpCashDrawerDevice record : _ipCashdrawerUtils.getIpCashdrawerList()) {
      HardwareType<?> type = HardwareType.forUse(HardwareFamilyTypeConstants.CashDrawer, record.getCashDrawerId());
      Apg486Cashdrawer drawer = createDevice(Apg486Cashdrawer.class, type);
      drawer.setIpDevice(record);
      drawer.startup(new HardwareStartupMessages(_messageConsumer));
      byType.put(type, drawer);
      listed.add(drawer);
    }
    // Only the cash drawer list is rebuilt; other family lists carry over unchanged. Example:
    // configured drawer C plus old IP drawers X and Y, with records for Z and W, gives [C, Z, W].
    Map<String, List<IDtvDevice>> byFamily = new HashMap<>(_byFamily);
    List<IDtvDevice> drawers =
        new ArrayList<>(byFamily.getOrDefault(HardwareFamilyTypeConstants.CashDrawer, Collections.emptyList()));
    drawers.removeAll(old);
    drawers.addAll(listed);
    byFamily.put(HardwareFamilyTypeConstants.CashDrawer, drawers);
    _listedIpDrawers = listed;
    _byType = byType;
    _byFamily = byFamily;
    IDtvCashDrawer active = _activeCashdrawer;
    // If the active drawer was one of the old IP drawers, the new drawer with the same id takes
    // over. With no match the active drawer becomes null and getActiveCashdrawer falls back to the
    // highest priority one.
    if (old.contains(active)) {
      _activeCashdrawer = (IDtvCashDrawer) listed.stream()
          .filter(d -> active.getDrawerId().equals(((IDtvCashDrawer) d).getDrawerId())).findFirst().orElse(null);
    }
    // Old drawers are shut down only after the new snapshot is published, so lookups made after
    // that no longer return them. A failure is logged and does not stop the others.
    for (IDtvDevice device : old) {
      try {
        ((IStartableDevice) device).shutdown();
      } catch (RuntimeException ex) {
        LOG.warn("problem shutting down {}", device.getType(), ex);
      }
    }
  }

  @Override
  public HardwareStartupMessages restart() {
    return restart(getHardwareConfig());
  }

  @Override
  public HardwareStartupMessages restart(IHardwareConfig argNewConfig) {
    // shutdown(false) first waits for any running startup. The final join blocks until the new
    // essential and optional devices are done, then returns their messages.
    shutdown(false);
    startup(argNewConfig);
    return waitForStartupComplete();
  }

  @Override
  public IDtvCashDrawer setActiveCashdrawer(String argName) throws IllegalArgumentException {
    for (IDtvDevice device : devices(HardwareFamilyTypeConstants.CashDrawer)) {
      IDtvCashDrawer drawer = (IDtvCashDrawer) device;
      // Matches either the configured use or the drawer id. Drawers are tried highest priority
      // first, so a name that two drawers match selects the higher one.
      if (argName.equals(drawer.getType().getUse()) || argName.equals(drawer.getDrawerId())) {
        _activeCashdrawer = drawer;
        return drawer;
      }
    }
    throw new IllegalArgumentException("no cash drawer named " + argName);
  }

  @Override
  public void setDocumentPresent(boolean argDocumentPresent) {
    _documentPresent = argDocumentPresent;
  }

  /**
   * Receives every startup message as it is raised, e.g. StartupDialogManager::addMessage.
   */
  public void setStartupMessageConsumer(BiConsumer<String, StartupMessageType> argConsumer) {
    _messageConsumer = argConsumer;
  }

  /**
   * Shuts every startable device down; unless forced, a running startup is first waited for.
   */
  @Override
  public synchronized void shutdown(boolean argForceShutdown) {
    // Waiting keeps devices from being shut down while startup threads are still starting them; a
    // forced shutdown skips the wait.
    if (!argForceShutdown) {
      waitForStartupComplete();
    }
    // A set, because one multiuse device may sit under several types and must be shut down only
    // once.
    Set<IDtvDevice> devices = new LinkedHashSet<>(_byType.values());
    // Cleared before the shutdown calls, so lookups made during shutdown find nothing.
    _byType = Collections.emptyMap();
    _byFamily = Collections.emptyMap();
    _activeCashdrawer = null;
    _listedIpDrawers = Collections.emptyList();
    for (IDtvDevice device : devices) {
      if (device instanceof IStartableDevice) {
        try {
          ((IStartableDevice) device).shutdown();
        } catch (RuntimeException ex) {
          LOG.warn("problem shutting down {}", device.getType(), ex);
        }
      }
    }
  }

  @Override
  public synchronized void startup(IHardwareConfig argConfig) {
    // Set first so getHardwareConfig reports the new configuration while devices are built.
    _config = argConfig;
    HardwareStartupMessages messages = new HardwareStartupMessages(_messageConsumer);
    Map<HardwareType<?>, IDtvDevice> byType = new LinkedHashMap<>();
    Map<String, List<IDtvDevice>> byFamily = new HashMap<>();
    // Keyed by implementation class and configured name. Example: two entries named P with
    // implementation X give one instance with both uses, started once, if X is an
    // IDtvMultiuseDevice. Otherwise they give two instances, each started, and the second replaces
    // the first in this map.
    Map<String, IDtvDevice> shared = new HashMap<>();
    // Startable devices grouped by their family's availability code. Each new instance is listed
    // once, under the family it was first built for.
    Map<AvailabilityCode, List<IStartableDevice>> toStart = new HashMap<>();

    // Families come in the order the family manager lists them. That order sets the order within
    // each family list and the order in which devices of one group are started.
    for (HardwareFamilyType<?> family : _familyTypeMgr.getHardwareFamilyTypes()) {
      for (DeviceConfig dc : argConfig.getEntries(family.getName())) {
        // Disabled entries are only logged; they add no startup message.
        if (!dc.isEnabled()) {
          LOG.info("{} is disabled", dc.getUse());
          continue;
        }
        try {
          HardwareType<?> type = dc.getUse();
          Class<? extends IDtvDevice> impl =
              argConfig.getImplementationClass(type, _familyTypeMgr).asSubclass(IDtvDevice.class);
          String key = impl.getName() + '|' + dc.getName();
          IDtvDevice device = shared.get(key);
          if (!(device instanceof IDtvMultiuseDevice)) {
            device = createDevice(impl, type);
            shared.put(key, device);
            if (device instanceof IStartableDevice) {
              toStart.computeIfAbsent(family.getAvailabilityCode(), k -> new ArrayList<>())
                  .add((IStartableDevice) device);
            }
          }
          if (device instanceof IDtvMultiuseDevice) {
            ((IDtvMultiuseDevice) device).addUse(type);
          }
          // Called for every entry, including each use of a shared multiuse device.
          device.setPriority(dc.getPriority());
          device.addSourceDescription(dc.getSourceDescription());
          // A multiuse device appears once per use in both maps, so its family list can hold it
          // more than once.
          byType.put(type, device);
          byFamily.computeIfAbsent(family.getName(), k -> new ArrayList<>()).add(device);
        } catch (RuntimeException | LinkageError ex) {
          LOG.error("cannot build device {}", dc, ex);
          messages.appendMessage(FormattableFactory.getInstance().getLiteral(dc.getUse() + ": " + ex));
        }
      }
    }
    _startup = null; // getDevices leaves the devices to this startup until it is done
    // Published before any device starts, so lookups during startup can return devices that are
    // not yet present.
    _byType = byType;
    _byFamily = byFamily;
    _multiCustDisplay = null;

    // UI_REQUIRED devices start in parallel, and this call waits for them, up to each one's
    // timeout, before returning.
    startAll(toStart.get(AvailabilityCode.UI_REQUIRED), messages);
    List<IStartableDevice> essential = toStart.getOrDefault(AvailabilityCode.ESSENTIAL, Collections.emptyList());
    // Each essential device is passed alone to startAll, so it waits for the previous one;
    // optional devices then start together. This work runs on a new HardwareStartup thread in the
    // hardware group, not a shared pool, and all of it writes into the same messages object.
    _startup = CompletableFuture.supplyAsync(() -> {
      for (IStartableDevice device : essential) {
        startAll(Collections.singletonList(device), messages);
      }
      startAll(toStart.get(AvailabilityCode.OPTIONAL), messages);
      return messages;
    }, r -> new Thread(_threadGroup, r, "HardwareStartup").start());
  }

  @Override
  public void storeProperty(String argKey, Object argValue) {
    _properties.put(argKey, argValue);
  }

  /**
   * Gives the drawer new credentials (kept in the record), sets its clock and buzzer and moves it to the address and
   * command port of the record (ApgCashdrawerUtils.updateDrawer).
   *
   * @param argOldIpAddress the address the drawer answers at now
   * @param argOldTcpPort its command port now
   * @throws IpCashDrawerException if it then does not answer at the record's address
   */
  @Override
  public void updateIpCashdrawer(IIpCashDrawerDevice argIpCashdrawer, String argOldIpAddress, long argOldTcpPort)
      throws IpCashDrawerException {
    _ipCashdrawerUtils.updateDrawer(argIpCashdrawer, argOldIpAddress, argOldTcpPort);
    // The new settings are checked by asking the drawer at the address now in the record.
    if (!_ipCashdrawerUtils.isDrawerPresent(argIpCashdrawer)) {
      throw new IpCashDrawerException("cash drawer " + argIpCashdrawer.getCashDrawerId() + " does not answer at "
          + argIpCashdrawer.getIpAddress() + ":" + argIpCashdrawer.getTcpPort());
    }
  }

  @Override
  public void waitForPrintCompletion() throws PosPrinterException, PageBreakException {
    PosPrintJob job = _lastPrintJob;
    // Null before the first print; then nothing is waited on.
    if (job != null) {
      job.waitForPrintCompletion();
    }
  }

  @Override
  public HardwareStartupMessages waitForStartupComplete() {
    CompletableFuture<HardwareStartupMessages> startup = _startup;
    // Null when no future has been published yet, including while startup is building devices.
    // join rethrows a failure of the startup task as a CompletionException.
    return (startup == null) ? null : startup.join();
  }

  @Override
  public HardwareStartupMessages waitForStartupComplete(int argStartupPollMillis) {
    CompletableFuture<HardwareStartupMessages> startup = _startup;
    // Polls rather than joining so that an interrupt can end the loop. The flag is restored, and
    // the final call still joins, which blocks until startup ends.
    while (startup != null && !startup.isDone()) {
      try {
        Thread.sleep(argStartupPollMillis);
      } catch (InterruptedException ex) {
        Thread.currentThread().interrupt();
        break;
      }
    }
    return waitForStartupComplete();
  }

  /**
   * Devices of the family, highest priority first.
   */
  private List<IDtvDevice> devices(String argFamily) {
    // Sorting a copy leaves the shared snapshot untouched; reverseOrder applies the devices'
    // natural order, which puts the highest priority first.
    List<IDtvDevice> list = new ArrayList<>(_byFamily.getOrDefault(argFamily, Collections.emptyList()));
    list.sort(Collections.reverseOrder());
    return list;
  }

  /**
   * Returns the highest priority device of the family that has the class, or null if there is
   * none.
   */
  private <T extends IDtvDevice> T first(String argFamily, Class<T> argClass) {
    for (IDtvDevice device : devices(argFamily)) {
      if (argClass.isInstance(device)) {
        return argClass.cast(device);
      }
    }
    return null;
  }

  private boolean isPresent(String argFamily) {
    // True if any device of the family reports present; false for an empty family.
    return devices(argFamily).stream().anyMatch(IDtvDevice::isPresent);
  }

  private void logErrorEvent(IDtvDevice argDevice, ErrorEvent argEvent) {
    LOG.warn("error event on {} [{}]: {}/{} locus {}", argDevice.getType(), argDevice.getName(),
        argEvent.getErrorCode(), argEvent.getErrorCodeExtended(), argEvent.getErrorLocus());
  }

  /**
   * Starts the devices in parallel, each in its own thread of the hardware group with its own messages, and waits up
   * to each one's timeout; their messages then join argMessages in order (a late one gets a timeout message).
   */
  private void startAll(List<IStartableDevice> argDevices, HardwareStartupMessages argMessages) {
    // Null stands for an availability group with no devices in this startup.
    if (argDevices == null) {
      return;
    }
    List<Thread> threads = new ArrayList<>();
    List<Long> deadlines = new ArrayList<>();
    List<HardwareStartupMessages> deviceMessages = new ArrayList<>();
    for (IStartableDevice device : argDevices) {
      // Each device gets its own messages so parallel threads never share one list; they are
      // merged below in list order.
      HardwareStartupMessages m = new HardwareStartupMessages(_messageConsumer);
      Thread t = new Thread(_threadGroup, () -> device.startup(m), "startup-" + device.getType());
      // A daemon thread, so a device hung in startup does not keep the JVM alive.
      t.setDaemon(true);
      // Taken before start, so each timeout counts from launch. Example: timeouts of 5000 and 3000
      // ms start together; after 5000 ms spent on the first join, the second has negative time
      // left and gets the minimum 1 ms join.
      deadlines.add(System.currentTimeMillis() + device.getStartupTimeoutMillis());
      t.start();
      threads.add(t);
      deviceMessages.add(m);
    }
    for (int i = 0; i < threads.size(); i++) {
      try {
        // At least 1, because join(0) would wait with no limit.
        threads.get(i).join(Math.max(1, deadlines.get(i) - System.currentTimeMillis()));
      } catch (InterruptedException ex) {
        // The flag stays set, so each later join throws at once and devices still running are
        // reported as timed out.
        Thread.currentThread().interrupt();
      }
      // A thread still running gets a timeout message and its own messages are dropped; the thread
      // keeps running in the background.
      if (threads.get(i).isAlive()) {
        argDevices.get(i).appendTimeoutMessage(argMessages);
      } else {
        argMessages.getMessages().addAll(deviceMessages.get(i).getMessages());
      }
    }
  }
}

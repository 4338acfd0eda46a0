package dtv.hardware.service.posprinter;

import dtv.barcode.BarcodeType;
import dtv.hardware.AbstractDtvJposDevice;
import dtv.hardware.audio.AudioMgr;
import dtv.hardware.service.DtvJposEntry;
import dtv.hardware.service.posprinter.PrinterModelInfo.PrintCode;
import dtv.hardware.types.PosPrintErrorStationType;
import dtv.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jpos.CashDrawerConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.StatusUpdateEvent;
import jpos.services.CashDrawerService17;
import jpos.services.EventCallbacks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractPosPrinterService extends DoNothingPosPrinterService implements
    JposConst, CashDrawerService17 {
  private static final Logger logger_ = LogManager.getLogger(AbstractPosPrinterService.class);

  private static final boolean DEFAULT_ALARM_SOUND_ENABLED = true;

  /** stores if printer is online/offline currently */
  private boolean online_ = false;

  /** stores if cash drawer is considered currently open (based on printer response) */
  private boolean drawerExpectedOpen_ = false;

  private final Map<Integer, String> validResponses_ = new HashMap<Integer, String>();

  private int minResponseLength_ = 1;
  private int maxResponseLength_ = 1;

  private final StringBuffer dataBuffer_ = new StringBuffer();

  private String charset_ = "US-ASCII";

  private PrinterModelInfo printerInfo_;

  private boolean isAlarmSoundEnabled_ = DEFAULT_ALARM_SOUND_ENABLED;

  final LinkedList<Runnable> printQueue_ = new LinkedList<Runnable>();

  private int timeout_ = 10000;

  private Thread queueProcessor_ = null;

  /**
   * CTOR
   * 
   * @param argEntry
   */
  public AbstractPosPrinterService(DtvJposEntry argEntry) {
    super(argEntry);
  }

  /*
   * (non-Javadoc)
   * 
   * @see dtv.hardware.service.posprinter.DoNothingPosPrinterService#beginInsertion(int)
   */
  @Override
  public void beginInsertion(int argTimeout) throws JposException {
    logger_.debug("beginInsertion(int) - start");

    // The timeout is kept so endInsertion and endRemoval use the same limit as the matching begin
    // call.
    timeout_ = argTimeout;
    sendData(printerInfo_.get(PrintCode.OPEN_SLIP_STATION), timeout_);

    logger_.debug("beginInsertion(int) - end");
  }

  /*
   * (non-Javadoc)
   * 
   * @see dtv.hardware.service.posprinter.DoNothingPosPrinterService#beginRemoval(int)
   */
  @Override
  public void beginRemoval(int argTimeout) throws JposException {
    logger_.debug("beginRemoval(int) - start");

    timeout_ = argTimeout;
    sendData(printerInfo_.get(PrintCode.OPEN_SLIP_STATION), timeout_);

    logger_.debug("beginRemoval(int) - end");
  }

  /*
   * (non-Javadoc)
   * 
   * @see dtv.hardware.service.posprinter.DoNothingPosPrinterService#clearOutput()
   */
  @Override
  public void clearOutput() throws JposException {
    logger_.debug("clearOutput() - start");

    try {
      // Clearing and interrupting under the queue lock keeps enqueue from starting a new processor
      // between the two steps; a job already taken from the queue may still finish or fail from
      // the interrupt.
      synchronized (printQueue_) {
        printQueue_.clear();
        if (queueProcessor_ != null) {
          queueProcessor_.interrupt();
        }
      }
    } catch (Exception ex) {
      logger_.error("clearOutput()", ex);
      throw makeFailedException(ex);
    }

    logger_.debug("clearOutput() - end");
  }

  /*
   * (non-Javadoc)
   * 
   * @see dtv.hardware.service.posprinter.DoNothingPosPrinterService#cutPaper(int)
   */
  @Override
  public void cutPaper(int argPercentage) throws JposException {
    logger_.debug("cutPaper(int) - start");

    if (getCapRecPapercut()) {
      String cutMessage;
      // Anything under 100 percent selects the partial cut code; 100 or more gives a full cut.
      if (argPercentage < 100) {
        cutMessage = printerInfo_.get(PrintCode.PAPER_CUT_PARTIAL);
      } else {
        cutMessage = printerInfo_.get(PrintCode.PAPER_CUT_FULL);
      }

      sendData(cutMessage, 0);
    } else {
      super.cutPaper(argPercentage);
    }

    logger_.debug("cutPaper(int) - end");
  }

  /*
   * (non-Javadoc)
   * 
   * @see dtv.hardware.service.posprinter.DoNothingPosPrinterService#endInsertion()
   */
  @Override
  public void endInsertion() throws JposException {
    logger_.debug("endInsertion() - start");

    sendData(printerInfo_.get(PrintCode.CLOSE_SLIP_STATION), timeout_);

    logger_.debug("endInsertion() - end");
  }

  /*
   * (non-Javadoc)
   * 
   * @see dtv.hardware.service.posprinter.DoNothingPosPrinterService#endRemoval()
   */
  @Override
  public void endRemoval() throws JposException {
    logger_.debug("endRemoval() - start");

    sendData(printerInfo_.get(PrintCode.CLOSE_SLIP_STATION), timeout_);

    logger_.debug("endRemoval() - end");
  }

  /*
   * (non-Javadoc)
   * 
   * @see dtv.hardware.service.posprinter.DoNothingPosPrinterService#getCapRecBarCode()
   */
  @Override
  public boolean getCapRecBarCode() {
    return printerInfo_.capRecBarCode();
  }

  /*
   * (non-Javadoc)
   * 
   * @see jpos.services.PosPrinterService19#getCapRecBold()
   */
  @Override
  public boolean getCapRecBold() {
    return (printerInfo_.get(PrintCode.BOLD_BEGIN)).length() != 0;
  }

  /*
   * (non-Javadoc)
   * 
   * @see dtv.hardware.service.posprinter.DoNothingPosPrinterService#getCapRecDhigh()
   */
  @Override
  public boolean getCapRecDhigh() {
    return printerInfo_.capRecDoubleHigh();
  }

  /*
   * (non-Javadoc)
   * 
   * @see dtv.hardware.service.posprinter.DoNothingPosPrinterService#getCapRecDwide()
   */
  @Override
  public boolean getCapRecDwide() {
    return printerInfo_.capRecDoubleWide();
  }

  /*
   * (non-Javadoc)
   * 
   * @see dtv.hardware.service.posprinter.DoNothingPosPrinterService#getCapRecDwideDhigh()
   */
  @Override
  public boolean getCapRecDwideDhigh() {
    return printerInfo_.capRecDoubleHigh() && printerInfo_.capRecDoubleWide();
  }

  /*
   * (non-Javadoc)
   * 
   * @see jpos.services.PosPrinterService19#getCapRecItalic()
   */
  @Override
  public boolean getCapRecItalic() {
    return printerInfo_.get(PrintCode.ITALICS_BEGIN).length() != 0;
  }

  /*
   * (non-Javadoc)
   * 
   * @see dtv.hardware.service.posprinter.DoNothingPosPrinterService#getCapRecPapercut()
   */
  @Override
  public boolean getCapRecPapercut() {
    // Paper cut support is judged only from the full cut code, though a partial cut request sends
    // the partial code, which may be empty.
    return (printerInfo_.get(PrintCode.PAPER_CUT_FULL)).length() != 0;
  }

  /*
   * (non-Javadoc)
   * 
   * @see jpos.services.PosPrinterService19#getCapRecUnderline()
   */
  @Override
  public boolean getCapRecUnderline() {
    return printerInfo_.get(PrintCode.UNDERLINE_BEGIN).length() != 0;
  }

  /*
   * (non-Javadoc)
   * 
   * @see jpos.services.PosPrinterService19#getCapSlpPresent()
   */
  @Override
  public boolean getCapSlpPresent() {
    logger_.debug("getCapSlpPresent() - start/end");

    return true;
  }

  /*
   * (non-Javadoc)
   * 
   * @see jpos.services.CashDrawerService17#getCapStatus()
   */
  public boolean getCapStatus() {
    // Status is only claimed when both the open and closed responses are registered; with just one
    // of them the drawer state could never be seen to change back.
    return validResponses_.size() > 1;
  }

  /*
   * (non-Javadoc)
   * 
   * @see jpos.services.CashDrawerService17#getCapStatusMultiDrawerDetect()
   */
  public boolean getCapStatusMultiDrawerDetect() {
    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see dtv.hardware.service.posprinter.DoNothingPosPrinterService#getCoverOpen()
   */
  @Override
  public boolean getCoverOpen() {
    logger_.debug("getCoverOpen() - start/end");

    // The cover is reported open whenever the printer is offline, as no separate cover state is
    // tracked.
    return !online_;
  }

  /**
   * 
   * @return
   * @see CashDrawerService
   */
  public boolean getDrawerOpened() {
    try {
      sendDataImmediate(getModelInfo().get(PrintCode.QUERY_CASHDRAWER));
    } catch (JposException e) {
      logger_.error("CAUGHT EXCEPTION", e);
    }

    // The query is sent but its reply is handled asynchronously through doProcessData, so the
    // returned value is the last state seen, which may lag the query just sent.
    return (getCapStatus() && getDrawerExpectedOpen());
  }

  /*
   * (non-Javadoc)
   * 
   * @see jpos.services.PosPrinterService18#getRecLineChars()
   */
  @Override
  public int getRecLineChars() throws JposException {
    verifyEnabled();

    return printerInfo_.getRecLineChars();
  }

  /*
   * (non-Javadoc)
   * 
   * @see dtv.hardware.service.posprinter.DoNothingPosPrinterService#getRecLineCharsList()
   */
  @Override
  public String getRecLineCharsList() {
    return "" + printerInfo_.getRecLineChars();
  }

  /**
   * 
   * @throws JposException
   * @see CashDrawerService
   */
  public void openDrawer() throws JposException {
    logger_.debug("openDrawer() - start");

    // Marked open before the command is sent so a later closed response flips the state and fires
    // a closed status event.
    setDrawerExpectedOpen(true);

    sendData(printerInfo_.get(PrintCode.OPEN_CASHDRAWER), 0);

    logger_.debug("openDrawer() - end");
  }

  /*
   * (non-Javadoc)
   * 
   * @see dtv.hardware.service.posprinter.DoNothingPosPrinterService#printBarCode(int, java.lang.String, int,
   * int, int, int, int)
   */
  @Override
  public void printBarCode(int argStation, String argData, int argSymbology, int argHeight,
      int argWidth, int argAlignment, int argTextPosition) throws JposException {
    // Prints to the receipt (2) and slip (4) stations; other stations fail as not supported.
    if (argStation == 2 || argStation == 4) {
      verifyEnabled();

      BarcodeType type = BarcodeType.forJposEnum(argSymbology);
      String barcodeCommand = printerInfo_.get(type, argData);
      if (StringUtils.isEmpty(barcodeCommand)) {
        throw new JposException(JPOS_E_ILLEGAL,
            "unsupported barcode symbology " + type);
      }

      // print the data as centered text above the barcode if requested
      if (argTextPosition == POSPrinterConst.PTR_BC_TEXT_ABOVE) {
        try {
          sendData(
              new GenericPrintParser("\u001b|cA" + argData, false, printerInfo_).parse(), 0);
        } catch (PrintParseJposException ex) {
          // The cause is rewrapped because JposException takes an Exception; an Error cause is
          // wrapped in a new Exception to fit.
          throw new JposException(ex.getErrorCode(), ex.getErrorCodeExtended(), ex.getMessage(),
              ex.getCause() instanceof Error ? new Exception(ex.getCause())
                  : (Exception) ex.getCause());
        }
      }

      // print barcode
      sendData(barcodeCommand, 0);

      // print the data as centered text below the barcode if requested, then return to normal
      if (argTextPosition == POSPrinterConst.PTR_BC_TEXT_BELOW) {
        try {
          sendData(
              new GenericPrintParser("\u001b|cA" + argData + "\n\u001b|N", false, printerInfo_)
                  .parse(),
              0);
        } catch (PrintParseJposException ex) {
          throw new JposException(ex.getErrorCode(), ex.getErrorCodeExtended(), ex.getMessage(),
              ex.getCause() instanceof Error ? new Exception(ex.getCause())
                  : (Exception) ex.getCause());
        }
      }
    } else {
      throw makeNotSupportedException(String.format("printBarCode for station='%s'",
          PosPrintErrorStationType.forJposEnum(argStation).toString()));
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see dtv.hardware.service.posprinter.DoNothingPosPrinterService#printNormal(int, java.lang.String)
   * @see PosPrinterService
   */
  @Override
  public void printNormal(int argStation, String argData) throws JposException {
    logger_.debug("printNormal(int, String) - start");

    if (argStation == 2 || argStation == 4) {
      verifyEnabled();
      try {
        sendData(
            new GenericPrintParser(argData, false, printerInfo_).parse(), 0);
      } catch (Exception ex) {
        logger_.error("printNormal(int, String)", ex);
        throw makeFailedException(ex);
      } // end of try-catch

      logger_.debug("printNormal(int, String) - end");
    } else {
      throw makeNotSupportedException(String.format("printNormal for station='%s'",
          PosPrintErrorStationType.forJposEnum(argStation).toString()));
    }
  }

  /**
   * @see dtv.hardware.service.posprinter.DoNothingPosPrinterService#validateData(int, java.lang.String)
   */
  @Override
  public void validateData(int argStation, String argData) throws JposException {
    logger_.debug("validateData(int, String) - start");

    try {
      // Parsing with the validate flag checks the data without sending anything to the printer.
      new GenericPrintParser(argData, true, printerInfo_).parse();
    } catch (PrintParseJposException ex) {
      throw new JposException(ex.getErrorCode(), ex.getErrorCodeExtended(), ex.getMessage(),
          ex.getCause() instanceof Error ? new Exception(ex.getCause())
              : (Exception) ex.getCause());
    }

    logger_.debug("validateData(int, String) - end");
  }

  /**
   * @see CashDrawerService
   */
  public void waitForDrawerClose(int argBeepTimeout, int argBeepFrequency, int argBeepDuration,
      int argBeepDelay) throws JposException {
    // Without status support the drawer state is unknown, so this returns at once instead of
    // waiting forever.
    if (!getCapStatus()) {
      return;
    }

    verifyClaimed();

    // This is a specialized version of sleep() that will
    // not force an exception if the sleep() call is
    // interrupted for a legitimate reason, which is if
    // the drawer is closed.
    sleepIfOpened(argBeepTimeout);

    // Each pass re-queries the drawer; beeps repeat every argBeepDelay ms until it closes or the
    // sleep is interrupted.
    while (getDrawerOpened()) {
      if (isAlarmSoundEnabled_) {
        AudioMgr.beep(argBeepFrequency, argBeepDuration);
      }
      if (!sleepIfOpened(argBeepDelay)) {
        break;
      }
    }
  }

  /**
   * 
   * @param bytes
   * @param offset
   * @param length
   * @throws UnsupportedEncodingException
   */
  protected final void appendData(byte[] bytes, int offset, int length)
      throws UnsupportedEncodingException {
    // Bytes are decoded with the configured charset, US-ASCII unless the dtvCharset property sets
    // another.
    appendData(new String(bytes, offset, length, charset_));
  }

  /**
   * 
   * @param argData
   */
  protected final void appendData(CharSequence argData) {
    dataBuffer_.append(argData);
  }

  /*
   * (non-Javadoc)
   * 
   * @see dtv.hardware.AbstractDtvJposService#doOpen(java.lang.String, jpos.events.EventCallbacks)
   */
  @Override
  protected void doOpen(String argLogicalDeviceName, EventCallbacks argEventCallbacks)
      throws Exception {
    super.doOpen(argLogicalDeviceName, argEventCallbacks);

    printerInfo_ = new PrinterModelInfo(getJposEntry());

    isAlarmSoundEnabled_ = getProp("alarmSoundEnabled",
        DEFAULT_ALARM_SOUND_ENABLED, false).booleanValue();

    charset_ = getProp("dtvCharset", "US-ASCII", false);

    // initialize the response table
    addValidResponse(PrinterModelInfo.PrintCode.DRAWER_OPEN_RESPONSE.ordinal(),
        getModelInfo().get(PrintCode.DRAWER_OPEN_RESPONSE));
    addValidResponse(PrinterModelInfo.PrintCode.DRAWER_CLOSED_RESPONSE.ordinal(),
        getModelInfo().get(PrintCode.DRAWER_CLOSED_RESPONSE));

    // initialize length information for valid responses
    if (!validResponses_.isEmpty()) {
      // Resets the bounds from the placeholder 1 to the actual shortest and longest registered
      // response lengths, e.g. responses of length 1 and 3 give min 1, max 3.
      minResponseLength_ = Integer.MAX_VALUE;
      maxResponseLength_ = Integer.MIN_VALUE;

      for (String response : validResponses_.values()) {
        minResponseLength_ = Math.min(minResponseLength_, response.length());
        maxResponseLength_ = Math.max(maxResponseLength_, response.length());
      }
    }

    if (logger_.isDebugEnabled()) {
      logger_.debug("init: " + validResponses_.size()
          + " valid response messages registered");
    }
  }

  /**
   * Consumes recognized responses from the start of the received data buffer.
   */
  protected void doProcessData() {
    String data = dataBuffer_.toString();

    if (data.length() == 0) {
      return;
    }

    if (logger_.isTraceEnabled()) {
      logger_.trace("processing: '" + StringUtils.toEscapedAscii(data) + "' ... ");
    }

    // Only parses once at least the shortest registered response has arrived; with no responses
    // registered both bounds stay 1, so nothing matches and nothing is ever dropped, letting data
    // accumulate.
    if (data.length() >= minResponseLength_) {
      for (Iterator<Entry<Integer, String>> it = validResponses_.entrySet().iterator(); it
          .hasNext();) {
        Entry<Integer, String> entry = it.next();
        String response = entry.getValue();

        // The first registered response that is a prefix of the buffer wins; map iteration order
        // is unspecified, so if one response were a prefix of another the shorter could match
        // first.
        if ((response.length() <= data.length()) && data.startsWith(response)) {
          dataBuffer_.delete(0, response.length());
          doProcessResponse(entry.getKey(), response);

          // Recurses so several responses arriving in one read are all consumed; each call removes
          // at least one character, so recursion depth is bounded by the buffer length.
          doProcessData();
          return;
        }
      }

      // A buffer no longer than the longest response may still be a partial response, so it is
      // kept until more bytes arrive rather than discarded.
      if (data.length() <= maxResponseLength_) {
        return;
      }

      // message can't be processed (maybe garbage data?), remove the
      // first character and then call processData() again
      if (logger_.isDebugEnabled()) {
        logger_.debug("message unrecognized & too long : '"
            + StringUtils.toEscapedAscii(data) + "' - removing first character");
      }

      // Longer than any response and still unmatched, the leading character cannot start a valid
      // response; dropping one character at a time resynchronizes on the next real response.
      dataBuffer_.deleteCharAt(0);
      doProcessData();
    }
  }

  /**
   * 
   * @param argId
   * @param argResponse
   */
  protected void doProcessResponse(int argId, String argResponse) {
    if (argId == PrintCode.DRAWER_OPEN_RESPONSE.ordinal()) {
      if (logger_.isDebugEnabled()) {
        logger_.debug("Received drawer open state response");
      }

      if (!getDrawerExpectedOpen()) {
        setDrawerExpectedOpen(true);

        // Events fire only on a change of state; repeated identical responses from polling raise
        // nothing. 1 means open and 0 closed here.
        getEventCallbacks().fireStatusUpdateEvent(new StatusUpdateEvent(this, CashDrawerConst.CASH_SUE_DRAWEROPEN));
      }
    } else if (argId == PrintCode.DRAWER_CLOSED_RESPONSE.ordinal()) {
      if (logger_.isDebugEnabled()) {
        logger_.debug("Received drawer closed state response");
      }

      if (getDrawerExpectedOpen()) {
        setDrawerExpectedOpen(false);

        getEventCallbacks().fireStatusUpdateEvent(new StatusUpdateEvent(this, CashDrawerConst.CASH_SUE_DRAWERCLOSED));
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see dtv.hardware.AbstractDtvJposService#getActualHardwareDescription()
   */
  @Override
  protected abstract String getActualHardwareDescription();

  /*
   * (non-Javadoc)
   * 
   * @see dtv.hardware.AbstractDtvJposService#getActualHardwareName()
   */
  @Override
  protected abstract String getActualHardwareName();

  /*
   * (non-Javadoc)
   * 
   * @see dtv.hardware.AbstractDtvJposService#getActualServiceDescription()
   */
  @Override
  protected abstract String getActualServiceDescription();

  /**
   * 
   * @return String
   */
  protected String getCharset() {
    return charset_;
  }

  /*
   * (non-Javadoc)
   * 
   * @see dtv.hardware.AbstractDtvJposService#getDeviceType()
   */
  @Override
  protected String getDeviceType() {
    logger_.debug("getDeviceType() - start/end");

    return "posprinter";
  }

  /**
   * 
   * @return boolean
   */
  protected final boolean getDrawerExpectedOpen() {
    return drawerExpectedOpen_;
  }

  /**
   * 
   * @return PrinterModelInfo
   */
  protected PrinterModelInfo getModelInfo() {
    return printerInfo_;
  }

  /**
   * 
   * @return boolean
   */
  protected boolean isOnline() {
    return online_;
  }

  /**
   * 
   * @param argData
   * @throws JposException
   */
  protected abstract void sendDataImmediate(String argData) throws JposException;

  /**
   * 
   * @param argValue
   */
  protected final void setDrawerExpectedOpen(boolean argValue) {
    drawerExpectedOpen_ = argValue;
  }

  /**
   * 
   * @param argOnline
   */
  protected void setOnline(boolean argOnline) {
    online_ = argOnline;
  }

  /**
   * 
   * @param argId
   * @param argResponse
   */
  private void addValidResponse(int argId, String argResponse) {
    // Empty or null codes are skipped so a model without drawer status support registers nothing
    // and getCapStatus reports false.
    if ((argResponse != null) && (argResponse.length() > 0)) {
      validResponses_.put(argId, argResponse);
    }
  }

  /**
   * 
   * @param argRunnable
   */
  private void enqueue(final Runnable argRunnable) {
    logger_.debug("enqueue(Runnable) - start");

    synchronized (printQueue_) {
      printQueue_.add(argRunnable);

      // A processor exits once the queue is empty, so a new daemon thread is started whenever none
      // is alive; enqueue holds the lock so only one is started at a time.
      if ((queueProcessor_ == null) || !queueProcessor_.isAlive()) {
        queueProcessor_ = new QueueProcessor();
        queueProcessor_.setDaemon(true);
        queueProcessor_.start();
      }
    }

    logger_.debug("enqueue(Runnable) - end");
  }

  /**
   * 
   * @param argData
   * @param argTimeout
   * @throws JposException
   */
  private void sendData(final String argData, int argTimeout) throws JposException {
    logger_.debug("sendData(String, int) - start");

    if (getAsyncMode()) {
      FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {

        @Override
        public Boolean call() throws JposException {
          sendDataImmediate(argData);
          return true;
        }

      });

      enqueue(task);

      try {
        // A timeout of 0 or less waits until the job has run.
        if (argTimeout <= 0) {
          task.get();
        } else {
          task.get(argTimeout, TimeUnit.MILLISECONDS);
        }
      } catch (TimeoutException ex) {
        logger_.error("sendData(String, int)", ex);
        throw AbstractDtvJposDevice.toJposException(JPOS_E_TIMEOUT, ex);
      } catch (ExecutionException ex) {
        logger_.error("sendData(String, int)", ex);
        // The cause is unwrapped so the caller sees the JposException or error from
        // sendDataImmediate rather than the executor wrapper.
        throw makeFailedException(ex.getCause());
      } catch (InterruptedException ex) {
        logger_.error("sendData(String, int)", ex);
        throw makeFailedException(ex);
      }
    } else {
      sendDataImmediate(argData);
    }

    logger_.debug("sendData(String, int) - end");
  }

  /**
   * This is a specialized version of {@link Thread#sleep(long)} that does not throw an exception but
   * returns success/failure The method will sleep as long as a drawer is open, but once the drawer is
   * closed, it will return immediately. If the sleep is interrupted before the drawer closes, the
   * method will return false. If the sleep terminates due to a drawer closing before the timeout, or
   * from a timeout, the method will return true.<br>
   * <br>
   * The only time this method will return false is if the sleep is interrupted either externally, from
   * another thread, or due to a closing of the application.
   * 
   * @param argTime
   * @return false if a sleep was interrupted
   */
  private boolean sleepIfOpened(long argTime) {
    try {
      long stopTime = System.currentTimeMillis() + argTime;
      // Polls every 100 ms so a close is noticed within about that long after getDrawerOpened
      // reports it; each check also sends a query to the printer.
      while (getDrawerOpened() && (stopTime > System.currentTimeMillis())) {
        Thread.sleep(100);
      }
      return true;
    } catch (InterruptedException ex) {
      return false;
    }
  }

  /**
   * Runs the queued print jobs one after another until the queue is empty.
   */
  class QueueProcessor extends Thread {
    @Override
    public void run() {
      logger_.debug("run() - start");

      // The emptiness check and the exit run under the lock, so enqueue either hands its item to
      // this processor or starts a new one.
      while (true) {
        Runnable r = null;
        synchronized (printQueue_) {
          if (printQueue_.isEmpty()) {
            if (queueProcessor_ == this) {
              queueProcessor_ = null;
            }
            break;
          }
          r = printQueue_.removeFirst();
        }
        try {
          // A failing job is logged and skipped so later jobs still run; the failure itself
          // reaches the caller through the FutureTask.
          r.run();
        } catch (Throwable ex) {
          logger_.error("CAUGHT EXCEPTION", ex);
        }
      }

      logger_.debug("run() - end");
    }
  }
}

/*
 * Tracks the point-of-sale transaction that is current and turns its life cycle into sale
 * notifications for a buffered display worker. onOpen picks a renderer, builds an
 * EftLinkBufferedDisplayEventHandler around it and registers for current-transaction events.
 * onEnable then runs that handler on its own thread, so onOpen has to come first or the no-op
 * bufferer is run instead. When a retail or post-void transaction becomes current, a sale-start
 * event is queued and a second handler is registered on that transaction to queue an in-progress
 * event for each update. When anything else becomes current, that handler is deregistered and a
 * sale-end event is queued.
 */
package dtv.hardware.eftlink.custdisplay;

import dtv.event.Event;
import dtv.event.EventDescriptor;
import dtv.event.EventHandler;
import dtv.event.EventManager;
import dtv.event.Eventor;
import dtv.event.IEventAware;
import dtv.event.IEventConstraint;
import dtv.event.constraint.Constraints;
import dtv.event.constraint.NameConstraint;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.AbstractDtvJposDevice;
import dtv.hardware.custdisplay.IBufferedDisplayCallback;
import dtv.hardware.custdisplay.IBufferedDisplayEventHandler;
import dtv.hardware.custdisplay.IDtvCustDisplay;
import dtv.hardware.events.EftLinkSaleNotificationEvent;
import dtv.hardware.statelevel.IStateLevelCallback;
import dtv.hardware.types.HardwareFamilyTypeConstants;
import dtv.hardware.types.HardwareType;
import dtv.hardware.types.InputType;
import dtv.i18n.IFormattable;
import dtv.pos.common.TransactionType;
import dtv.pos.framework.scope.TransactionScope;
import dtv.util.IValueContainer;
import dtv.util.StringUtils;
import dtv.xst.dao.trl.IRetailTransaction;
import dtv.xst.dao.trn.IPosTransaction;
import dtv.xst.dao.trn.IPostVoidTransaction;
import dtv.xst.daocommon.IRetailTransactionManager;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;

import javax.inject.Inject;

import jpos.BaseControl;
import jpos.LineDisplay;

import org.apache.log4j.Logger;

/**
 * This customer display implementation is used with EFTLink.
 *
 */

public class EftLinkCustDisplay extends AbstractDtvJposDevice<IStateLevelCallback> implements
        IDtvCustDisplay, IEventAware {

    private static final Logger _logger = Logger.getLogger(EftLinkCustDisplay.class);
    /**
     * Matches transaction-scope events named for the current transaction; it is used when
     * registering in onOpen.
     */
    private static final IEventConstraint currentTransConstraint_;
    /**
     * Matches transaction events named as transaction updates; it is used when registering on the
     * tracked transaction.
     */
    private static final IEventConstraint transLineAddedConstraint_;

    static {
       currentTransConstraint_ = Constraints.and(new NameConstraint(
                       TransactionScope.CURRENT_TRANSACTION));
       transLineAddedConstraint_ = Constraints.and(new NameConstraint(
                       IRetailTransactionManager.TRANSACTION_UPDATED));
    }

    /**
     * Shared by all instances and raised before use, so the first enabled thread is named
     * CustDisplayThread-1, the next CustDisplayThread-2, and so on.
     */
    private static int threadIndex_ = 0;
    @Inject private TransactionScope _transactionScope;
    @Inject private EventManager _eventManager;

    private final Eventor events_ = new DefaultEventor(new EventDescriptor("dtv.hardware.input.CustomerDisplay", this));
    /**
     * Until onOpen replaces it, events handed to this no-op bufferer go nowhere.
     */
    IBufferedDisplayEventHandler _eventBufferer = new IBufferedDisplayEventHandler.NoOp();

    /**
     * Holds the tracked retail or post-void transaction, or null when none is tracked; it decides
     * whether an end event is sent.
     */
    private IPosTransaction transaction_;
    /**
     * Control that has the implementation to get I/O.
     */
    private LineDisplay control_;
    private Thread handlerThread_ = null;
    private IBufferedDisplayCallback _renderer;

    /**
     * Constructs a customer display using the default device name.
     *
     * @param argHardwareType The type of hardware. Can't be null.
     */
    public EftLinkCustDisplay(HardwareType<?> argHardwareType) {
        // Only this constructor creates the LineDisplay; the two-argument one leaves control_
        // null, and getJposControl returns that value.
        this(argHardwareType, "EFTLink customer display");
        control_ = new LineDisplay();
    }

    /**
     * Constructs a customer display using the given device name.
     *
     * @param argHardwareType The type of hardware. Can't be null.
     * @param argDeviceName   The device name
     */
    public EftLinkCustDisplay(HardwareType<?> argHardwareType, String argDeviceName) {
        super(argHardwareType, argDeviceName);
    }

    @Override public void addSourceDescription(String argDescription) {

    }

    @Override public void clearDisplay() {

    }

    @Override public void displayText(IFormattable argFormattable) {

    }

    @Override public IValueContainer getConfig() {
        return null;
    }

    public EventHandler getEventImplementation() {
        return modelChangeHandler_;
    }

    @Override public Eventor getEventor() {
        return events_;
    }

    @Override public String getSourceDescription() {
        return null;
    }

    @Override public void idleDisplay() {

    }

    @Override public boolean isPresent() {
        return false;
    }

    @Override
    public void setAmountDue(BigDecimal argAmtDue) {
    }

    @Override
    public void setChangeDue(BigDecimal argChangeDue) {
    }

    @Override
    public void subtotalMode(boolean argNewValue) {
    }

    @Override
    protected void beforeShutdown() {
        // Deregistering first means no more events reach the bufferer while it stops. The
        // interrupt also cuts short the worker's sleep.
        _eventManager.deregisterEventHandler(this, _transactionScope.getEventSource());
        if (_eventBufferer != null) {
            _eventBufferer.requestStop();
            try {
                if (handlerThread_ != null) {
                    handlerThread_.interrupt();
                    // Waits at most half a second, so shutdown goes on even if the worker has not
                    // finished.
                    handlerThread_.join(500);
                }
            } catch (InterruptedException argEx) {

            } catch (Exception argE) {
                _logger.warn("CAUGHT EXCEPTION", argE);
            }
        }
    }

    @Override
    protected String getHardwareFamilyType() {
        return HardwareFamilyTypeConstants.CustomerDisplay;
    }

    @Override
    protected BaseControl getJposControl() {
        return control_;
    }

    @Override
    protected void onEnable() {
        // Runs whichever bufferer is current when enabling happens; after onOpen that is the
        // EftLinkBufferedDisplayEventHandler built there.
        handlerThread_ = new Thread(getHardwareMgr().getHardwareThreadGroup(),_eventBufferer ,
                "CustDisplayThread-" + (++threadIndex_));
        handlerThread_.start();
    }

    @Override
    protected void onOpen() throws Exception {
        // An optional renderer class must have a public constructor that takes an
        // EftLinkCustDisplay and must implement IBufferedDisplayCallback. Any failure in loading,
        // construction or the cast is logged, and the default renderer is used.
        String rendererClassName = getProperty("RendererClass", (String) null, false);
        IBufferedDisplayCallback renderer = null;
        if (!StringUtils.isEmpty(rendererClassName)) {
            try {
                Class<?> clazz = Class.forName(rendererClassName);
                Constructor<?> ctor = clazz.getConstructor(EftLinkCustDisplay.class);
                renderer = ((IBufferedDisplayCallback) ctor.newInstance(this));
            } catch (Throwable argThrowable) {
                _logger.error("CAUGHT EXCEPTION", argThrowable);
            }
        }
        if (renderer == null) {
            renderer = new EftLinkCustDisplayRenderer();
        }
        _renderer = renderer;
        // Registration comes after this line, so no transaction event can reach the old bufferer
        // once opening is under way.
        _eventBufferer = new EftLinkBufferedDisplayEventHandler(_renderer);
        _eventManager.registerEventHandler(this, _transactionScope.getEventSource(), currentTransConstraint_);
    }

    /**
     * Handles current-transaction events from the transaction scope; a retail or post-void payload
     * starts tracking, and any other payload ends tracking of the previous transaction.
     */
    private final EventHandler modelChangeHandler_ = new EventHandler() {

        @Override
        public void handle(Event argEvent) {
            if (_logger.isDebugEnabled()) {
                _logger.debug("     " + getClass().getName()
                        + ": Received Model Change Event = " + argEvent);
            }

            // instanceof is false for null, so a null payload takes the else branch and ends
            // tracking.
            if (argEvent.getPayload() instanceof IRetailTransaction
                    || argEvent.getPayload() instanceof IPostVoidTransaction) {
                transaction_ = (IPosTransaction) argEvent.getPayload();
                EftLinkSaleNotificationEvent saleEvent = new EftLinkSaleNotificationEvent(InputType.SALE_START_EVENT_TYPE,
                        transaction_);
                _eventBufferer.add(saleEvent);
                // Crude pause before registering for updates of this transaction.
                try {
                    // An interrupt during this pause is ignored and the update registration still
                    // happens.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                // Uses the transaction itself as the event source, so only updates to this
                // transaction reach transAttrChangeHandler_.
                _eventManager.registerEventHandler(transAttrChangeHandler_, transaction_, transLineAddedConstraint_);
            } else {
                // No keeper should be left over.
                if (transaction_ != null) {
                    // Built before transaction_ is cleared, since the end event carries the
                    // transaction being closed.
                    EftLinkSaleNotificationEvent endEvent = new EftLinkSaleNotificationEvent(InputType.SALE_END_EVENT_TYPE,
                            transaction_);
                    // Remove the registration for this current transaction. One can create another one
                    _eventManager.deregisterEventHandler(transAttrChangeHandler_, transaction_);
                    _eventBufferer.add(endEvent);
                    // Clearing this means a second non-transaction event in a row sends no further
                    // end event.
                    transaction_ = null;

                }
            }
        }
    };

    /**
     * Queues one in-progress event per transaction update; the bufferer decides which of the
     * queued events are displayed.
     */
    private final EventHandler transAttrChangeHandler_ = new EventHandler() {

        @Override protected void handle(Event argEvent) {
            // The update carries the transaction being tracked, which this handler was
            // registered on.
            EftLinkSaleNotificationEvent saleEvent = new EftLinkSaleNotificationEvent(InputType.SALE_IN_PROGRESS_EVENT_TYPE,
                    transaction_);
            _eventBufferer.add(saleEvent);
        }
    };
}

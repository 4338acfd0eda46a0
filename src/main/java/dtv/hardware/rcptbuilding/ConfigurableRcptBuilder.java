/*
 * Builds receipts and tender frankings from layouts supplied by a lazily created RcptConfigHelper.
 * getRcpts asks the helper which copies a source needs, and for each copy picks an email or a
 * print receipt by the layout's isEmailDoc flag, fills it through initRcpt, and sets the copy
 * count on each non-null result. An IOException while building is logged and turned into null, so
 * callers get fewer receipts rather than an exception. The helper is held in a field read and
 * replaced only under the instance lock; reinitialize drops it and loads it again.
 */
package dtv.hardware.rcptbuilding;

import dtv.docbuilding.IDocBuilder;
import dtv.docbuilding.IDocElementFactory;
import dtv.docbuilding.IPrinterTargetInfo;
import dtv.hardware.IHardwareMgr;
import dtv.hardware.franking.ITenderFranking;
import dtv.hardware.franking.ITenderFrankingBuilder;
import dtv.hardware.franking.TenderFranking;
import dtv.hardware.posprinting.LineTransformerResolver;
import dtv.hardware.rcptbuilding.config.ITenderDocBuilder;
import dtv.hardware.rcptbuilding.config.RcptConfigHelper;
import dtv.hardware.rcptbuilding.copyrules.RcptCopyRequest;
import dtv.hardware.rcptbuilding.copyrules.RcptCopyRequestList;
import dtv.i18n.IFormattable;
import dtv.i18n.LocaleManager;
import dtv.i18n.OutputContextType;
import dtv.pos.framework.scope.TransactionScope;
import dtv.util.CompositeObject;
import dtv.util.StringUtils;
import dtv.util.spring.IgnoreSingletonValidation;
import dtv.xst.dao.crm.IParty;
import dtv.xst.dao.trl.IRetailTransaction;
import dtv.xst.dao.trn.IPosTransaction;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Provider;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Does rcpt building based on the receipt configuration.
 *
 */
public class ConfigurableRcptBuilder implements IRcptBuilder, ITenderFrankingBuilder {

    private static final Logger logger_ = LogManager.getLogger(ConfigurableRcptBuilder.class);
    /**
     * Null before first use; read only through getRcptConfigHelper, so every access happens under
     * the instance lock.
     */
    private RcptConfigHelper rcptConfigHelper_;
    @Inject
    @IgnoreSingletonValidation(justification="This will be accessed from session-bound thread on mobile. The provider will return the appropriate instance.")
    private Provider<TransactionScope> _transactionScope;
    @Inject
    private IHardwareMgr _hardwareMgr;
    @Inject
    private LocaleManager _localeManager;
    @Inject
    private LineTransformerResolver _resolver;
    
 
    
    ConfigurableRcptBuilder() {}

    /**
     * {@inheritDoc}
     */
    @Override
    public ITenderFranking buildTenderFranking(Object argLineItem,CompositeObject.ThreePiece<String, String, Boolean> argType) {
        ITenderDocBuilder layout = getRcptConfigHelper().getTenderDocBuilder(argType);
        // With no tender layout configured for this type there is no franking, and null is
        // returned instead of an exception.
        if (layout == null) return null;
        IPrinterTargetInfo targetInfo = layout.getPrinterTargetInfo();
        // Returns before any building work when the layout's printer target is not available.
        if (!_hardwareMgr.isTargetAvailable(targetInfo))
            return null;
        try {
            IFormattable desc = layout.getTenderLineDescription(argLineItem);
            IDocElementFactory fact = RcptElementFactory.getInstance();
            // The franking starts with the line description and target; the layout then fills it
            // using the shared element factory.
            return layout.build(new TenderFranking(desc,targetInfo), argLineItem, fact);
        } catch (IOException ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IRcpt getRcpt(Object argSource, String argType) {
        IDocBuilder<CompositeObject> layout = getRcptConfigHelper().getRcptDocBuilder(argType);
        // Passes null for both source description and default locale, so no trace element is
        // added, and a layout without a locale gets null from initRcpt.
        return getRcpt(argSource, layout, argType, null, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ReceiptDocInfo> getRcptCopyList(Object argSource) {
        List<ReceiptDocInfo> rcptList = new ArrayList<ReceiptDocInfo>();
        // Only describes each copy's type, email flag and locale; nothing is built here.
        RcptCopyRequestList copyReqs = getRcptConfigHelper().getRcptTypes(argSource);
        for (RcptCopyRequest req : copyReqs) {            
            IDocBuilder<CompositeObject> layout = getRcptConfigHelper().getRcptDocBuilder(req.getDocumentId());
            ReceiptDocInfo rcptInfo = new ReceiptDocInfo();
            rcptInfo.setDocumentType(req.getDocumentId());
            rcptInfo.setEmailable(layout.isEmailDoc());
            rcptInfo.setLocale(layout.getLocale());
            rcptList.add(rcptInfo);
        }
        return rcptList;      
    }   

    /**
     * {@inheritDoc}
     */
    @Override
    public IRcpt[] getRcpts(Object argSource) {
        RcptCopyRequestList copyReqs = getRcptConfigHelper().getRcptTypes(argSource);
        logger_.info("Size of Receipt Copy Request: " + copyReqs.size());
        List<IRcpt> rcpts = new ArrayList<IRcpt>();
        for (RcptCopyRequest req : copyReqs) {
            IDocBuilder<CompositeObject> layout = getRcptConfigHelper().getRcptDocBuilder(req.getDocumentId());
            IRcpt rcpt = null;

            String buildRequestSource = buildRequestSource(req.getSourceDescription());
            // Read on each pass and formatted as language_country, so "en" and "US" give "en_US";
            // initRcpt uses it only when the layout has no locale of its own.
            Locale currentRcptLocale = _localeManager.getLocale(OutputContextType.RECEIPT);
            String rcptLocale = currentRcptLocale.getLanguage() + "_" + currentRcptLocale.getCountry();
            if (layout.isEmailDoc()) {
                rcpt = getEmailRcpt(argSource, layout, req.getDocumentId(), buildRequestSource, rcptLocale);
            }
            else {
                rcpt = getRcpt(argSource, layout, req.getDocumentId(), buildRequestSource, rcptLocale);
            }
            // Failed builds and print receipts with no elements come back null and are dropped, so
            // three requests with one empty print receipt give two receipts.
            if (rcpt != null) {
                rcpt.setPrintCount(req.getCount());
                logger_.info(req);
                rcpts.add(rcpt);
            }            
        }
        return rcpts.toArray(new IRcpt[0]);
    }

    /**
     * Discards the current receipt configuration and loads it again.
     */
    public synchronized void reinitialize() {
        // Clearing first makes the next call build a fresh helper; both steps run under the same
        // reentrant lock, so no other thread sees the null.
        rcptConfigHelper_ = null;
        getRcptConfigHelper(); // forces reinitialization
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String traceRcpt(File argDir, String argRcptType) {
        File output = getRcptConfigHelper().dumpRcptGraph(argDir, argRcptType);
        return output.getAbsolutePath();
    }

    protected IRcpt getEmailRcpt(Object argSource,
            IDocBuilder<CompositeObject> argLayout,
            String argType,
            String argSourceDescription,
            String argDefaultLocale) {

        IParty party = null;
        // The customer comes from the source when it is a retail transaction, else from the
        // current transaction in scope.
        if (argSource instanceof IRetailTransaction) {
            party = ((IRetailTransaction) argSource).getCustomerParty();
        }
        else {
            IPosTransaction trans = _transactionScope.get().getTransaction();
            if (trans instanceof IRetailTransaction) {
                party = ((IRetailTransaction) trans).getCustomerParty();
            }
        }

        String emailAddress = null;
        if (party != null) {
            // A missing or invalid address leaves null, but the email receipt is still built.
            if (StringUtils.isValidEmailAddress(party.getEmailAddress())) {
                emailAddress = party.getEmailAddress();
            }
        }

        EmailRcpt rcpt = new EmailRcpt();
        try {
            initRcpt(rcpt, argSource, argLayout, argType, argSourceDescription, argDefaultLocale);
            // Set only after initRcpt succeeds; on IOException the whole receipt becomes null.
            rcpt.setEmailAddress(emailAddress);
        }
        catch (IOException ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
            rcpt = null;
        }

        return rcpt;
    }

    protected IRcpt getRcpt(Object argSource,
            IDocBuilder<CompositeObject> argLayout,
            String argType,
            String argSourceDescription,
            String argDefaultLocale) {

        IRcpt rcpt = new Rcpt();
        try {
            initRcpt(rcpt, argSource, argLayout, argType, argSourceDescription, argDefaultLocale);
            // An empty print receipt counts as nothing to print; email receipts have no such
            // check.
            return (rcpt.getElements().length > 0 ? rcpt : null);
        }
        catch (IOException ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
            return null;
        }
    }

    private String buildRequestSource(String argSourceDescription) {
        // Null or empty yields null, which makes initRcpt skip the trace element.
        if ((argSourceDescription == null) || (argSourceDescription.length() == 0)) {
            return null;
        }
        return "**** receipt source:" + argSourceDescription;
    }

    private synchronized RcptConfigHelper getRcptConfigHelper() {
        if (rcptConfigHelper_ == null) {

            // the field is assigned only once the helper is fully initialized
            RcptConfigHelper rcptConfigHelper = new RcptConfigHelper();
            // If initialize throws, the field stays null and the next call tries again.
            rcptConfigHelper.initialize();
            rcptConfigHelper_ = rcptConfigHelper;
        }

        return rcptConfigHelper_;
    }

    private void initRcpt(IRcpt argRcpt,
            Object argSource,
            IDocBuilder<CompositeObject> argLayout,
            String argType,
            String argSourceDescription,
            String argDefaultLocale)
            throws IOException {

        IDocElementFactory elementFactory = RcptElementFactory.getInstance();
        // Added before the layout builds, so the trace comes first in the receipt, and only when
        // tracing is on.
        if (elementFactory.isTraceEnabled() && (argSourceDescription != null)) {
            argRcpt.appendElement(elementFactory.makeTraceElement(argSourceDescription));
        }
        if (StringUtils.isEmpty(argLayout.getLocale())) {
            // The default is written into the layout object itself, so it stays set on that object
            // after this call.
            argLayout.setLocale(argDefaultLocale);
        }
        
        // Set doc builders property based on locale property
        argLayout.setIncludeFieldSeparator(_resolver.getLineTransformer(argLayout.getLocale()).includeFieldSeparator());
        argRcpt.setDocumentId(argType);
        IRcpt rcpt = argLayout.build(argRcpt, argSource, elementFactory);
        // Priority is set on the receipt that build returns, with the layout's own priority.
        rcpt.setPriority(argLayout.getPriority());
    }
}

/*
 * Base class for an integrated pricing scale that hands every operation to the IScaleModule in
 * scaleModule_. setScaleModule must supply that module before startImpl, which runs the startup
 * handshake. Each scale command has a Sync form that calls the module and turns exceptions into
 * error ScaleResponses. Its asynchronous form runs the Sync form on a new thread and passes the
 * result to a subclass hook: triggerWeightEvent for pricing and cancel, handleResponse for tare
 * and zero. Getters and supports* checks return null or false while no module is set. stop resets
 * the scale, hides its display and releases the module.
 */
package dtv.hardware.scale;

import dtv.hardware.AbstractDtvDevice;
import dtv.hardware.types.HardwareType;
import dtv.util.TypeSafeMapKey;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class used for pricing into a integrated scale.
 */
public abstract class AbstractPricingScale extends AbstractDtvDevice implements IDtvPricingScaleDevice {

    private static final Logger logger_ = LogManager.getLogger(AbstractPricingScale.class);

    /**
     * Null until setScaleModule runs, and set back to null when startImpl fails with a
     * ScaleException. Read by every thread started below.
     */
    protected IScaleModule scaleModule_ = null;

    public AbstractPricingScale(HardwareType<?> argHardwareType, String argName) {
        super(argHardwareType, argName);
    }

    /**
     * Returns at once. The cancel result reaches triggerWeightEvent on a separate thread, so the
     * subclass hook must not rely on running on the caller's thread.
     */
    public void cancelItemPricing() {
        new Thread(new Runnable() {
            public void run() {
                ScaleResponse response = cancelItemPricingSync();
                triggerWeightEvent(response);
            }
        }).start();
    }

    /**
     * A user-cancel response follows as soon as the reset request is written without an exception;
     * the module's answer to the reset is not examined. With no module the result is an INTERNAL
     * error. A ScaleException keeps its own error and any other exception becomes COM_ERROR.
     */
    public ScaleResponse cancelItemPricingSync() {
        try {
            if (scaleModule_ != null) {
                scaleModule_.writeResetRequest();
                return ScaleResponse.forUserCancel();
            }
            return ScaleResponse.forError(ScaleError.INTERNAL);
        } catch (Exception ex) {
            return getResponseForException(ex, ScaleError.COM_ERROR);
        }
    }

    /**
     * This and the following getters return null while no module is set; otherwise they return the
     * module's current value for the item being weighed.
     */
    public String getCertificateName() {
        return scaleModule_ == null ? null : scaleModule_.getCertificateName();
    }

    public String getCurrentItemDescription() {
        return scaleModule_ == null ? null : scaleModule_.getCurrentItemDescription();
    }

    public String getCurrentPrintLine() {
        return 	scaleModule_ == null ? null : scaleModule_.getCurrentPrintLine();
    }

    public BigDecimal getCurrentSellingPrice() {
        return scaleModule_ == null ? null : scaleModule_.getCurrentSellingPrice();
    }

    public BigDecimal getCurrentTare() {
        return scaleModule_ == null ? null : scaleModule_.getCurrentTare();
    }

    public String getCurrentTareType() {
        return scaleModule_ == null ? null : scaleModule_.getCurrentTareType();
    }

    public String getCurrentTareUnitOfMeasureCode() {
        return scaleModule_ == null ? null : scaleModule_.getCurrentTareUnitOfMeasureCode();
    }

    public String getCurrentUnitOfMeasureCode() {
        return scaleModule_ == null ? null : scaleModule_.getCurrentUnitOfMeasureCode();
    }

    public BigDecimal getCurrentUnitPrice() {
        return scaleModule_ == null ? null : scaleModule_.getCurrentUnitPrice();
    }

    public BigDecimal getCurrentWeight() {
        return scaleModule_ == null ? null : scaleModule_.getCurrentWeight();
    }	   

    public String getDefaultPrintLayout() {
        return scaleModule_ == null ? null : scaleModule_.getDefaultPrintLayout();
    }

    public String getNegativePrintLayout() {
        return scaleModule_ == null ? null : scaleModule_.getNegativePrintLayout();
    }

    /**
     * Read from the module's configuration rather than the module itself, so it is null when no
     * module is set.
     */
    public ScaleOperationMode getOperationMode() {
        return scaleModule_ == null ? null : scaleModule_.getConfig().getOperationMode();
    }
    
    public IScaleModule getScaleModule() {
        return scaleModule_;
    }

    public String getSoftwareChecksum() {
        return scaleModule_ == null ? null : scaleModule_.getSoftwareChecksum();
    }

    public String getSoftwareIdentification() {
        return scaleModule_ == null ? null : scaleModule_.getSoftwareIdentification();
    }

    public void priceItem() {
        new Thread(new Runnable() {
            public void run() {
                ScaleResponse response = priceItemSync();
                triggerWeightEvent(response);
            }
        }).start();
    }

    public void priceItem(Map<TypeSafeMapKey<?>, Object> argParams) {        
        //NOTE: these values are from the original thread, so the current context will NOT be available
        // in the thread.
        final BigDecimal unitPrice = KEY_ITEM_UNIT_PRICE.retrieve(argParams);
        final String unitOfMeasureCode = KEY_ITEM_UNIT_OF_MEASURE_CODE.retrieve(argParams);
        final BigDecimal tare = KEY_TARE.retrieve(argParams);
        // The same description value is evaluated twice: once by evaluateString for the display
        // text and once by evaluatePrintString for the printed text.
        final String description = evaluateString(KEY_ITEM_DESCRIPTION.retrieve(argParams));
        final String tareUnitOfMeasureCode = KEY_TARE_UNIT_OF_MEASURE_CODE.retrieve(argParams);
        final String printItemDescription = evaluatePrintString(KEY_ITEM_DESCRIPTION.retrieve(argParams));
        final String taxName = KEY_ITEM_TAX_NAME.retrieve(argParams);
        final String saleItemType = KEY_ITEM_SALE_TYPE.retrieve(argParams);
        
        new Thread(new Runnable() {
            public void run() {
               
                // Runs with the values captured above. The result goes to triggerWeightEvent, as
                // in the parameterless priceItem.
                ScaleResponse response = priceItemImpl(unitPrice, unitOfMeasureCode, tare, tareUnitOfMeasureCode, description, 
                                                                                        printItemDescription, taxName, saleItemType);
                triggerWeightEvent(response);
            }
        }).start();         
    }      

    /**
     * Prices from the item values the module already holds. A weigh request is sent only when the
     * module's current state is NO_ERROR. WEIGHT_ZERO, UNDERLOAD, NO_EQUILIBRIUM and any other
     * state are logged and returned as an error response carrying that state. For example, state
     * NO_EQUILIBRIUM gives forError(NO_EQUILIBRIUM) and nothing is written to the scale.
     */
    public ScaleResponse priceItemSync() {
        try {
            if (ScaleError.NO_ERROR.equals(scaleModule_.getCurrentScaleState())) {
                logger_.info("polling data ok --> capturing weight");
                return scaleModule_.writeWeighRequest(scaleModule_.getCurrentUnitPrice(), scaleModule_.getCurrentUnitOfMeasureCode(), scaleModule_.getCurrentTare(), 
                                                      scaleModule_.getCurrentTareUnitOfMeasureCode(), scaleModule_.getCurrentItemDescription(), 
                                                      scaleModule_.getCurrentPrintItemDescription(), scaleModule_.getCurrentTaxName(), 
                                                      scaleModule_.getCurrentSaleItemType());
            } 
            else if (ScaleError.WEIGHT_ZERO.equals(scaleModule_.getCurrentScaleState()) || ScaleError.UNDERLOAD.equals(scaleModule_.getCurrentScaleState())) {
                logger_.info("polling data indicates zero or negative weight or state [" + scaleModule_.getCurrentScaleState() + "; weight: " + scaleModule_.getCurrentWeight() + "]");
            }
            else if (ScaleError.NO_EQUILIBRIUM.equals(scaleModule_.getCurrentScaleState())) {
                logger_.info("polling data indicates weight not stable [" + scaleModule_.getCurrentScaleState() + "]");
            }
            else {
                logger_.info("polling data indicates general error [" + scaleModule_.getCurrentScaleState() + "; weight: " + scaleModule_.getCurrentWeight() + "]");	
            }
            return ScaleResponse.forError(scaleModule_.getCurrentScaleState());
        } catch (Exception ex) { 
            return getResponseForException(ex, ScaleError.COM_ERROR);
        }
    }


    /**
     * Same parameter extraction as the asynchronous priceItem(Map). Here it runs on the caller's
     * thread and the response is returned rather than passed to triggerWeightEvent.
     */
    public ScaleResponse priceItemSync(Map<TypeSafeMapKey<?>, Object> argParams) {
        final BigDecimal unitPrice = KEY_ITEM_UNIT_PRICE.retrieve(argParams);
        final String unitOfMeasureCode = KEY_ITEM_UNIT_OF_MEASURE_CODE.retrieve(argParams);
        final BigDecimal tare = KEY_TARE.retrieve(argParams);
        final String description = evaluateString(KEY_ITEM_DESCRIPTION.retrieve(argParams));
        final String tareUnitOfMeasureCode = KEY_TARE_UNIT_OF_MEASURE_CODE.retrieve(argParams);
        final String printItemDescription = evaluatePrintString(KEY_ITEM_DESCRIPTION.retrieve(argParams));
        final String taxName = KEY_ITEM_TAX_NAME.retrieve(argParams);
        final String saleItemType = KEY_ITEM_SALE_TYPE.retrieve(argParams);
        return priceItemImpl(unitPrice, unitOfMeasureCode, tare, tareUnitOfMeasureCode, description, 
                                                                printItemDescription, taxName, saleItemType);
    }

    /**
     * Unlike the pricing calls, the tare and zero commands send their result to handleResponse.
     */
    public void requestRemoteTare() {
        new Thread(new Runnable() {
            public void run() {
                ScaleResponse response = requestRemoteTareSync();
                handleResponse(response);
            }
        }).start();


    }

    /**
     * No null check on the module here. A missing module raises a NullPointerException, which the
     * catch reports as COM_ERROR.
     */
    public ScaleResponse requestRemoteTareSync() {
        try {
            return scaleModule_.writeTareRequest();
        } catch (Exception ex) { 
            return getResponseForException(ex, ScaleError.COM_ERROR);
        }
    }

    public void requestRemoteTareType() {
        new Thread(new Runnable() {
            public void run() {
                ScaleResponse response = requestRemoteTareTypeSync();
                handleResponse(response);
            }
        }).start();

    }

    public ScaleResponse requestRemoteTareTypeSync() {
        try {
            return scaleModule_.writeTareTypeRequest();
        } catch (Exception ex) { 
            return getResponseForException(ex, ScaleError.COM_ERROR);
        }
    }

    public void setRemoteTare() {
        new Thread(new Runnable() {
            public void run() {
                ScaleResponse response = setRemoteTareSync();
                handleResponse(response);
            }
        }).start();

    }

    public ScaleResponse setRemoteTareSync() {
        try {
            return scaleModule_.writeSetRemoteTareRequest();
        } catch (Exception ex) { 
            return getResponseForException(ex, ScaleError.COM_ERROR);
        }
    }

    /**
     * Must be called before startImpl. It is also needed again after a failed start, because that
     * failure clears the field.
     */
    public void setScaleModule(IScaleModule argScaleModule) {
        scaleModule_ = argScaleModule;
    }

    public void setZero() {
        new Thread(new Runnable() {
            public void run() {
                ScaleResponse response = setZeroSync();
                handleResponse(response);
            }
        }).start();
    }

    public ScaleResponse setZeroSync() {
        try {
            return scaleModule_.writeSetZeroRequest();
        } catch (Exception ex) { 
            return getResponseForException(ex, ScaleError.COM_ERROR);
        }
    }

    /**
     * This and the following capability checks return false while no module is set; otherwise they
     * return the matching flag from the module's configuration.
     */
    public boolean supportsClear() {
        return scaleModule_ == null ? false : scaleModule_.getConfig().supportsClear();
    }

    public boolean supportsFixedTare() {
        return scaleModule_ == null ? false : scaleModule_.getConfig().supportsFixedTare();
    }

    public boolean supportsNonWeightDisplay() {
        return scaleModule_ == null ? false : scaleModule_.getConfig().supportsNonWeightDisplay();
    }

    public boolean supportsRemoteTare() {
        return scaleModule_ == null ? false : scaleModule_.getConfig().supportsRemoteTare();
    }

    public boolean supportsRequestTare() {
        return scaleModule_ == null ? false : scaleModule_.getConfig().supportsRequestTare();
    }

    public boolean supportsRequestTareType() {
        return scaleModule_ == null ? false : scaleModule_.getConfig().supportsRequestTareType();
    }

    public boolean supportsSharedDisplay() {
        return scaleModule_ == null ? false : scaleModule_.getConfig().supportsSharedDisplay();
    }

    public boolean supportsTogglePricing() {
        return scaleModule_ == null ? false : scaleModule_.getConfig().supportsTogglePricing();
    }

    public boolean supportsZeroSet() {
        return scaleModule_ == null ? false : scaleModule_.getConfig().supportsZeroSet();
    }

    /**
     * Converts the argString to a different display value depending on the application.
     * @param argString
     */
    protected abstract String evaluateString(String argString);
    
    /**
     * Converts the argString to a different print value depending on the application.
     * @param argString
     */
    protected abstract String evaluatePrintString(String argString);
    
    /**
     * Logs at debug level only. A ScaleException keeps its own error code. Any other exception,
     * including runtime ones, is reported with the default: for example, an IOException with
     * default COM_ERROR gives forError(COM_ERROR).
     */
    protected ScaleResponse getResponseForException(Exception argException, ScaleError argDefaultError) {
        logger_.debug("CAUGHT EXCEPTION:", argException);
        return ScaleResponse.forError(argException instanceof ScaleException ? ((ScaleException)argException).getError() : argDefaultError);
    }

    /**
     * Intended for handling response initiated from signals. Implemented by subclass.
     * @param argResponse
     */
    protected abstract void handleResponse(ScaleResponse argResponse);

    /**
     * In CHECKOUT_SCALE mode the given values go out as a weigh request. In any other mode,
     * including a null mode, they are written as item data instead. Exceptions, including those
     * from a missing module, become error responses through getResponseForException.
     */
    protected ScaleResponse priceItemImpl(BigDecimal argUnitPrice, String argUnitOfMeasureCode, BigDecimal argTare, 
                                          String argTareUnitOfMeasureCode, String argDescription, String argPrintItemDescription,                                                   
                                          String argTaxName, String argSaleItemType) {
        try {
            if (ScaleOperationMode.CHECKOUT_SCALE.equals(scaleModule_.getConfig().getOperationMode())) {
                return scaleModule_.writeWeighRequest(argUnitPrice, argUnitOfMeasureCode, argTare, 
                                                      argTareUnitOfMeasureCode, argDescription, argPrintItemDescription, argTaxName, argSaleItemType);
            }
            return scaleModule_.writeItemData(argUnitPrice, argUnitOfMeasureCode, argTare,
                                              argTareUnitOfMeasureCode, argDescription, argPrintItemDescription, argTaxName, argSaleItemType);
        } catch (Exception ex) { 
            return getResponseForException(ex, ScaleError.COM_ERROR);
        }
    }

    /**
     * Startup handshake, in order: init the module, send the init request, show the display,
     * request status, add the default and negative print layouts, then reset. Each reply up to the
     * layouts must be acceptable or the start fails with INVALID_RESPONSE. Only ScaleException is
     * caught for cleanup.
     */
    protected void startImpl() throws ScaleException {
        if (scaleModule_ != null) {        
            try {
                scaleModule_.init();
                ScaleResponse response = scaleModule_.writeInitRequest();
                // The init reply is checked for null and for the INITSUCCESS type. The later
                // replies are only checked with isOk().
                if (response == null || response.type() != ScaleResponse.Type.INITSUCCESS) {                    
                    logger_.error("Scale Startup: received unexpected response: " + response);
                    throw new ScaleException(ScaleError.INVALID_RESPONSE);
                }

                response = scaleModule_.writeShowDisplayRequest();

                if (!response.isOk()) {
                    logger_.error("Scale show display: received unexpected response: " + response);
                    throw new ScaleException(ScaleError.INVALID_RESPONSE);
                }

                response = scaleModule_.writeStatusRequest();

                if (!response.isOk()) {
                    logger_.error("Scale status: received unexpected response: " + response);
                    throw new ScaleException(ScaleError.INVALID_RESPONSE);
                }             

                // add default print layout
                response = scaleModule_.writeAddPrintLayoutRequest(PrintLayoutMode.DEFAULT.getValue(), scaleModule_.getDefaultPrintLayout());

                if (!response.isOk()) {
                    logger_.error("Add PrintLayout: received unexpected response: " + response);
                    throw new ScaleException(ScaleError.INVALID_RESPONSE);
                }

                // add negative print layout
                response = scaleModule_.writeAddPrintLayoutRequest(PrintLayoutMode.NEGATIVE.getValue(), scaleModule_.getNegativePrintLayout());

                if (!response.isOk()) {
                    logger_.error("Add PrintLayout: received unexpected response: " + response);
                    throw new ScaleException(ScaleError.INVALID_RESPONSE);
                }
                
                //reset scale state
                scaleModule_.writeResetRequest();
                
                return;
            } catch (ScaleException ex) {
                logger_.error("CAUGHT EXCEPTION", ex);
                // On a failed start the module is released and the field cleared. After that,
                // getters return null, supports* return false, and a repeated start throws
                // INTERNAL until a new module is set.
                scaleModule_.release();
                scaleModule_ = null;
                throw ex;
            }
        } else {
            // Starting with no module fails at once with INTERNAL, without contacting any
            // hardware.
            throw new ScaleException(ScaleError.INTERNAL);
        }
    }

    /**
     * The steps run in order: reset, hide display, release. If reset or hide throws, the exception
     * is logged and the later steps, including release, are skipped. The field is not cleared
     * here.
     */
    protected void stop() {
        if (scaleModule_ != null) {
            try {                
                scaleModule_.writeResetRequest();
                scaleModule_.writeHideDisplayRequest();
                scaleModule_.release();
            } catch (Exception ex) { 
                logger_.error("CAUGHT EXCEPTION", ex);
            }
        }	  
    }

    /**
     * Called from the worker threads started by cancelItemPricing and both priceItem methods,
     * never on the caller's thread.
     */
    protected abstract void triggerWeightEvent(ScaleResponse argResponse);	

}

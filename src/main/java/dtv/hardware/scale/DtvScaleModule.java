/*
 * Drives a JavaPOS scale through a fixed call order: writeInitRequest opens, claims and enables
 * the device and sets flgOpen_, which close() clears again. writeItemData and writeWeighRequest
 * touch scale_ only while flgOpen_ is true; otherwise they return GENERAL_ERROR. writeWeighRequest
 * first sends unit price, tare and description through writeItemData, then reads a raw weight and
 * the scale's sales price and converts the weight into the requested unit. Item values are kept
 * through inherited setters, and unit conversion and error translation come from inherited
 * helpers. Several other requests return OK or null without contacting the device.
 */
package dtv.hardware.scale;

import dtv.hardware.scale.config.IScaleModuleConfig;

import java.math.BigDecimal;

import jpos.JposException;
import jpos.Scale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Weighing scale module base class for jpos.Scale scales
 */
public class DtvScaleModule extends AbstractScaleModule {

    private static final Logger logger_ = LogManager.getLogger(DtvScaleModule.class);

    /**
     * Replaced by a new Scale on every writeInitRequest; device calls on it are made only while
     * flgOpen_ is true.
     */
    private Scale scale_ = null;

    /**
     * Logical device name passed to Scale.open, so it must be set before writeInitRequest.
     */
    protected String jposDeviceName_;

    /**
     * Tracks whether scale_ has been opened and not yet successfully closed; it gates every device
     * call in this class.
     */
    protected boolean flgOpen_ = false;

    /**
     * Configuration
     */
    protected IScaleModuleConfig config_;

    /**
     * Closes only when open; if close throws, flgOpen_ stays true and the failure is only logged,
     * so a later close() will try again.
     */
    public void close() {
        if (flgOpen_) {
            try {
                scale_.close();
                flgOpen_ = false;
            } catch (JposException e) {
                // Logs the wrapped driver exception when one is present, otherwise the
                // JposException itself.
                logger_.error("DtvScale.close(" + jposDeviceName_ + ")", (e
                        .getOrigException() != null) ? e
                                        .getOrigException() : e);
            }
        }
    }

    /**
     * @return true if the module is open.
     */
    @Override
    public boolean isRunning() {
        return flgOpen_;
    }

    @Override
    public IScaleModuleConfig getConfig() {
        return config_;
    }

    public String getJposDeviceName() {
        return jposDeviceName_;
    }

    /**
     * Empty: the device is opened in writeInitRequest and closed in close(), not here.
     */
    @Override
    public void init() throws ScaleException {
    }

    /**
     * Empty, so release() does not close the device; close() must be called for that.
     */
    @Override
    public void release() {
    }



    @Override
    public void setConfig(IScaleModuleConfig argConfig) {
        config_ = argConfig;
    }

    public void setJposDeviceName(String argJposDeviceName) {
        jposDeviceName_ = argJposDeviceName;
    }

    @Override
    public ScaleResponse writeAddPrintLayoutRequest(String argIndex, String argPrintLayout) throws ScaleException {
        // Reports success without sending the layout to the device.
        return ScaleResponse.forOk();
    }

    /**
     * Request the scale to checks it's gross amount
     *
     * @return  The response from the scale.
     * @throws ScaleException
     */
    @Override
    public ScaleResponse writeCheckTotalRequest(String argTotal) throws ScaleException {
        return null;
    }

    @Override
    public ScaleResponse writeClearRequest() throws ScaleException {
        return null;
    }

    @Override
    public ScaleResponse writeDisablePricingRequest() throws ScaleException {
        return null;
    }

    @Override
    public ScaleResponse writeEnablePricingRequest() throws ScaleException {
        return null;
    }

    @Override
    public ScaleResponse writeHideDisplayRequest() throws ScaleException {
        return null;
    }

    @Override
    public ScaleResponse writeInitRequest() throws ScaleException {

        // A device opened before is closed first, then a new object is opened.
        if (flgOpen_)
        {
            close();
        }

        // A fresh Scale object is created on each init, so no state from an earlier session is
        // reused.
        scale_ = new Scale();

        try {

            // connect to the jpos device
            scale_.open(jposDeviceName_);
            // Set right after open and before claim, so a failure in claim or enable still lets
            // close() in the catch block close the opened device.
            flgOpen_ = true;

            // claim the device, AFTER the Open() and if successful the caller is the "owner" exclusively.
            // Scale uses one parameter, an integer long specifying the time out value to make an
            // attempt to get the ownership.
            scale_.claim(1000);

            // short pause before enabling the device
            try
            {
                // An interruption of this pause is only logged and enabling continues.
                Thread.sleep(250);
            } catch (Exception intEr)
            {
                logger_.error("CAUGHT EXCEPTION", intEr);
            }

            // enable the device
            scale_.setDeviceEnabled(true);

            // requesting data will only work if the device was enabled !
            scale_.setDataEventEnabled(true);

        }
        catch (JposException jposException)
        {
            // Any failure in open, claim or enable lands here; it is logged as fatal, the device
            // is closed if it was opened, and the extended error code becomes a ScaleError.
            logger_.fatal("DtvScale.open(" + jposDeviceName_ + ")", (jposException
                    .getOrigException() != null) ? jposException
                                    .getOrigException() : jposException);
            close();
            return ScaleResponse.forError(translateError(jposException.getErrorCodeExtended()));
        }
        // Success carries no payload.
        return ScaleResponse.forInitSuccess(null);
    }

    @Override
    public ScaleResponse writeItemData(BigDecimal argPricePerUnit,
            String argUnitOfMeasureCode,
            BigDecimal argTare,
            String argTareUnitOfMeasureCode,
            String argItemDescription,
            String argPrintItemDescription, String argTaxName, String argSaleItemType) throws ScaleException {

        if (flgOpen_)
        {

            // A null unit price is stored here but makes the conversion below throw a
            // NullPointerException.
            setCurrentUnitPrice(argPricePerUnit);
            // Missing values fall back: a null tare becomes zero, and a null tare unit or item
            // unit uses the unit configured for tare or inquiry amount.
            setCurrentTare((argTare == null) ? BigDecimal.ZERO : argTare);
            setCurrentTareUnitOfMeasureCode((argTareUnitOfMeasureCode == null) ? getConfig().getTareUnitOfMeasure() : argTareUnitOfMeasureCode);
            setCurrentItemDescription(argItemDescription);
            setCurrentUnitOfMeasureCode((argUnitOfMeasureCode == null) ? getConfig().getInquiryAmountUnitOfMeasure() : argUnitOfMeasureCode);
            // Cleared so a selling price or weight from the previous item is not reported for this
            // one.
            setCurrentSellingPrice(null);
            setCurrentWeight(null);

            String itemDescription = argItemDescription;

            // now update the data on the scale etc.. -------------------------->>

            // price per item unit * 10000 => 0.0001$ per scale unit
            long priceToScale = convertUnitPriceRegisterToScale(argPricePerUnit.movePointRight(4), getCurrentUnitOfMeasureCode()).longValue();

            // tare as integer in scale unit
            int tare = convertTareRegisterToScale(getCurrentTare(), getCurrentTareUnitOfMeasureCode()).intValue();

            try
            {

                // Each feature is sent only if the device reports the capability; a missing one
                // only logs a warning and the method still returns OK.
                if (scale_.getCapTareWeight())
                {
                    scale_.setTareWeight(tare);
                }
                else
                {
                    logger_.warn("scale cannot set tare !");
                }

                if (scale_.getCapPriceCalculating())
                {
                    scale_.setUnitPrice(priceToScale);
                }
                else
                {
                    logger_.warn("scale cannot calculate price !");
                }

                if (scale_.getCapDisplayText())
                {
                    int txtlen = scale_.getMaxDisplayTextChars();
                    // A limit of 0 means no truncation; example: with 20 display characters, a
                    // 25-character description is cut to its first 20.
                    if (txtlen > 0 && txtlen < itemDescription.length()) {
                        logger_.debug("limit text to: " + txtlen);
                        itemDescription = itemDescription.substring(0, txtlen);
                    }
                    scale_.displayText(itemDescription);
                }
                else
                {
                    logger_.warn("scale cannot display text !");
                }

            }
            catch (JposException jposException)
            {
                // The first failing setter stops the remaining steps; the values already stored
                // above stay as set.
                return ScaleResponse.forError(translateError(jposException.getErrorCodeExtended()));
            }

            return ScaleResponse.forOk();
        }


        return ScaleResponse.forError(ScaleError.GENERAL_ERROR);
    }

    @Override
    public ScaleResponse writeItemNonWeight(BigDecimal argPricePerUnit,
            BigDecimal argAmount,
            BigDecimal argQuantity,
            String argSign,
            String argUnit,
            String argScale,
            String argItemDescription) throws ScaleException {

        return null;
    }

    @Override
    public void writeResetRequest() throws ScaleException {
    }

    @Override
    public ScaleResponse writeResetTotalRequest() throws ScaleException {

        return null;
    }

    @Override
    public ScaleResponse writeSetFixedTareRequest() throws ScaleException {

        return null;
    }

    @Override
    public ScaleResponse writeSetItemPrintDataRequest(String argIndex, String argItemDescription, String argTaxName, String argTare,
            String argTareType) throws ScaleException {

        return null;
    }

    @Override
    public ScaleResponse writeSetRemoteTareRequest() throws ScaleException {

        return null;
    }

    @Override
    public ScaleResponse writeSetZeroRequest() throws ScaleException {

        return null;
    }

    @Override
    public ScaleResponse writeShowDisplayRequest() throws ScaleException {

        return ScaleResponse.forOk();
    }

    @Override
    public ScaleResponse writeStatusRequest() throws ScaleException {

        return ScaleResponse.forOk();
    }

    @Override
    public void writeStopRequest() throws ScaleException {

    }

    @Override
    public ScaleResponse writeTareRequest() throws ScaleException {

        return null;
    }

    @Override
    public ScaleResponse writeTareTypeRequest() throws ScaleException {

        return null;
    }

    @Override
    public ScaleResponse writeUpdateTotalRequest(String argMode, String argExtendedAmount) throws ScaleException {

        return null;
    }

    /**
     * Sends the item data to the scale, reads the weight and returns it
     * together with the sales price calculated by the scale.
     * @return The response containing the weight.
     */
    @Override
    public ScaleResponse writeWeighRequest(BigDecimal argPricePerUnit,
            String argUnitOfMeasureCode,
            BigDecimal argTare,
            String argTareUnitOfMeasureCode,
            String argItemDescription,
            String argPrintItemDescription, String argTaxName, String argSaleItemType) throws ScaleException {

        // readWeight writes its result into element 0 of this array.
        int[] weightdata = new int[1];

        if (flgOpen_)
        {

            try
            {

                // set the item data BEFORE reading the weight so some scales can display price directly for non-verification type use-cases
                ScaleResponse itemResponse = writeItemData(argPricePerUnit, argUnitOfMeasureCode, argTare, argTareUnitOfMeasureCode, argItemDescription, argPrintItemDescription, argTaxName, argSaleItemType);
                // An error from sending item data, such as a rejected tare or price, is returned
                // as is and no weight is read.
                if (itemResponse.isError()) {
                    return itemResponse;
                }

                // GO FOR IT: -------------------------------------------------->>
                weightdata[0] = 0;
                // Blocks for up to the configured timeout in milliseconds waiting for a weight.
                scale_.readWeight(weightdata, getConfig().getWeightTimeoutMs());

                // Stays 0 when the scale cannot calculate prices, so the response then carries a
                // sales price of zero.
                long salesprice = 0;
                if (scale_.getCapPriceCalculating())
                {
                    salesprice = scale_.getSalesPrice();
                }

                logger_.info("scale weight: " + weightdata[0] + "; salesprice: " + salesprice);

                // convert raw scale weight using scale unit
                if (weightdata[0] >= 0) {
                    // The raw weight is converted from the scale's weight unit into the requested
                    // unit, and the sales price is read with four decimals, so 24900 becomes
                    // 2.4900; a negative raw weight skips this and falls through to GENERAL_ERROR.
                    return ScaleResponse.forWeight(convertWeightScaleToRegister(new BigDecimal(weightdata[0]), String.valueOf(scale_.getWeightUnit()), argUnitOfMeasureCode),
                        argPricePerUnit,
                        BigDecimal.valueOf(salesprice, 4),
                        argUnitOfMeasureCode,
                        argTare,
                        argTareUnitOfMeasureCode,
                        null,
                        null);
                }



            }
            catch (JposException jposException)
            {
                // A driver failure in reading the weight or sales price is translated from its
                // extended error code.
                return ScaleResponse.forError(translateError(jposException.getErrorCodeExtended()));
            }

        }

        // Reached when the device is not open or the scale returned a negative raw weight.
        return ScaleResponse.forError(ScaleError.GENERAL_ERROR);
    }

}

package dtv.hardware.vf.forms;

import dtv.hardware.HardwareMgr;
import dtv.hardware.sigcap.IDtvSigCap;
import dtv.hardware.statelevel.StateLevel;
import dtv.hardware.vf.VerifoneFrmAgentDevice;
import dtv.i18n.FormatterType;
import dtv.i18n.IFormattable;
import dtv.i18n.OutputContextType;
import dtv.util.StringUtils;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import jpos.JposException;

/**
 * This is an implementation of {@link IDeviceForm} to handle signature capture. This class will handle the display of a
 * specific message as well as configurable labels for "Cancel" and "Accept" buttons. Whether the cancel button is shown
 * is controlled by a translatable setting.
 */
public class SignatureCaptureForm extends AbstractDeviceForm {

    public static final String PROP_LINE_ITEM_WIDTH = "dtvLineItemWidth";
    private final IFormattable pleaseSignMessageText_;
    // This is the message that is displayed to ask for customer signature.

    private final IFormattable creditTermsText_;
    // The text that is displayed that consists of the signature terms.

    private final IFormattable acceptButtonText_;
    // The text that is displayed for the accept button.

    private final IFormattable cancelButtonText_;
    // The text that is displayed for the cancel button

    private final IFormattable cancelButtonVisible_;

    // The controls.
    /**
     * Signature capture message panel - Line 1
     */
    public final LabelControl lblMessage_ = new LabelControl(this, 1, true, "Please Sign Below");
    /**
     * Signature capture accept button - Line 2
     */
    public final ButtonControl btnAccept_ = new ButtonControl(this, 2, true, 1);
    /**
     * Signature capture cancel button - Line 3
     */
    public final ButtonControl btnCancel_ = new ButtonControl(this, 3, true, 2);
    /**
     * Signature capture terms - Line 4
     */
    public final LabelControl lblTerms1_ = new LabelControl(this, 4, true, "The cardholder agrees to pay the amount due");
    /**
     * Signature capture terms - Line 5
     */
    public final LabelControl lblTerms2_ = new LabelControl(this, 5, true, "in accordance with their cardholder agreement.");

    /**
     * Signature capture customer name.
     */
    public final LabelControl lblCustomerName_ = new LabelControl(this, 9, false);
    {
        // Names longer than 24 characters are limited by the control before display on line 9.
        lblCustomerName_.maxCaptionLength(24);
    }

    /**
     * Signature capture tender total
     */
    public final LabelControl lblTenderTotal_ = new LabelControl(this, 10, false);

    /**
     * Constructor.
     */
    public SignatureCaptureForm() {
        super("SIGCAP");
        pleaseSignMessageText_ = makeTranslatable("_sigCapPleaseSign");
        creditTermsText_ = makeTranslatable("_sigCapCreditCardTerms");
        acceptButtonText_ = makeTranslatable("_sigCapAcceptButton");
        cancelButtonText_ = makeTranslatable("_sigCapCancelButton");
        cancelButtonVisible_ = makeTranslatable("_sigCapCancelButtonVisible");
    }

    /**
     * Populate the signature captures panels and terms into the device.
     */
    @Override
    protected void afterInitForm(StateLevel argPreviousState) throws JposException {
        btnAccept_.setCaptionAndVisibility(acceptButtonText_); //Line 2 - Button 1
        if (cancelButtonShouldBeVisible()) { //Line 3 - Button 2
            btnCancel_.setCaptionAndVisibility(cancelButtonText_);
        } else {
            // An empty caption dims button 2 rather than removing it, keeping the accept and
            // cancel positions fixed.
            btnCancel_.setCaptionAndVisibility(IFormattable.EMPTY); //Dims the button
        }

        IFormattable msg = creditTermsText_;
        lblMessage_.setCaptionAndVisibility(pleaseSignMessageText_); //This will go on Line 1.

        ICreditDebitTenderLineItem line = IDtvSigCap.CREDIT_DEBIT_LINE_KEY.retrieve(getCallback().getSuppliedParameters());
        // With no credit/debit line item supplied, the name and total labels (lines 9 and 10,
        // initially hidden) stay hidden.
        if (line != null) {
            IFormattable name = FF.getSimpleFormattable(line.getCustomerName());
            IFormattable amount = FF.getSimpleFormattable(line.getAmount(), FormatterType.MONEY);
            IFormattable amountMessage = FF.getTranslatable("_sigcapAmountDisplay", new IFormattable[] {amount});

            lblCustomerName_.setCaptionAndVisibility(name);
            lblTenderTotal_.setCaptionAndVisibility(amountMessage);
        }

        // A message supplied with the callback parameters replaces the translated credit terms, so
        // callers can show their own terms text.
        IFormattable suppliedmsg = IDtvSigCap.FORMATTABLE_MESSAGE_KEY.retrieve(getCallback().getSuppliedParameters());
        if (suppliedmsg != null) {
            msg = suppliedmsg;
        }

        // Null only when the translation itself yields null and nothing was supplied; the terms
        // lines then keep their initial captions.
        if (msg != null) {
            // Falls back to 45 characters when the sig cap config has no dtvLineItemWidth entry; a
            // message longer than this is split across lines 4 and 5.
            int maxLineLen = HardwareMgr.getCurrentHardwareMgr().getSigCap().getConfig().get(PROP_LINE_ITEM_WIDTH, 45, false);
            String strMsg = msg.toString(OutputContextType.VIEW);
            // Only messages over the width are split; a shorter one goes whole onto line 5 and
            // line 4 is blanked, so no default terms text is left showing above it.
            if (strMsg.length() > maxLineLen) {
                CharSequence[] splittedMsg = StringUtils.splitTo2Lines(strMsg, maxLineLen);

                lblTerms1_.setCaptionAndVisibility(splittedMsg[0].toString());
                lblTerms2_.setCaptionAndVisibility(splittedMsg[1].toString());
            } else {
                lblTerms1_.setCaptionAndVisibility("");
                lblTerms2_.setCaptionAndVisibility(msg);
            }
        }
    }

    /**
     * Invokes the super afterShowForm and then defines the signature capture box area and some general signature capture
     * properties.
     *
     * @param argPreviousState The previous state level
     * @throws JposException
     */
    @Override
    protected void afterShowForm(StateLevel argPreviousState) throws JposException {
        // The parent's show logic runs first so the form is on screen before the capture settings
        // and box are sent.
        super.afterShowForm(argPreviousState);

        // Parameters are sent before the box area, so the timeouts and modes are set by the time
        // the capture region is defined.
        setSigCapParams();
        setSigCapBoxArea();
    }

    /**
     * Determines if the cancel button should be visible.
     * @return True if the "Cancel" button should be visible, false otherwise.
     */
    protected boolean cancelButtonShouldBeVisible() {
        // Any translation other than "true" (case ignored), including a missing one, hides the
        // cancel button.
        return Boolean.valueOf(cancelButtonVisible_.toString(getCallback().getOutputContextType()));
    }

    /**
     * Defines the signature capture box dimensions.
     */
    protected void setSigCapBoxArea() {
        String x1, x2, y1, y2;
        VerifoneFrmAgentDevice instance = VerifoneFrmAgentDevice.getInstance(null);
        // Corner values are joined without separators, so each override must keep the three-digit
        // form of the defaults, e.g. "004" and "313".
        x1 = instance.getProperty("dtvSigCapX1", "004", false); // Xlefthandcorner
        x2 = instance.getProperty("dtvSigCapX2", "313", false); // Xrighthandcorner
        y1 = instance.getProperty("dtvSigCapY1", "104", false); // Yhandcorner
        y2 = instance.getProperty("dtvSigCapY2", "201", false); // Ylowerhandcorner

        String clearArea = "0"; // 1 is clear, 0 is don't clear.
        // With the defaults the command is "S04" + "004104313201" + "0": left X, top Y, right X,
        // bottom Y, then the clear flag.
        sendCommand("S04" + x1 + y1 + x2 + y2 + clearArea, 0);
    }

    /**
     * Defines signature capture parameters such as: signature capture timeout and display mode, using the fixed length
     * command.
     */
    protected void setSigCapParams() {
        // Both wait times are three-digit second counts; 060 is one minute before and after
        // signing.
        String beginSignWaitSecs = "060";
        String postSignWaitSecs = "060";
        String displayMode = "0";
        String endianOption = "0";
        String resolution = "000"; // 000 represents default resolution.
        String saveMode = "0";
        String saveToFlashFlag = "0"; // do not save the capture to flash file system.

        // This is a fixed-length command, so each field must keep its width: with these values it
        // is "S03" + "060060000000000", 15 characters after the prefix.
        sendCommand("S03" + beginSignWaitSecs + postSignWaitSecs + displayMode + endianOption + resolution + saveMode + saveToFlashFlag, 0);
    }
}

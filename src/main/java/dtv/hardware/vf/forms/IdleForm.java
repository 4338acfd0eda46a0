/*
 * Form shown while the terminal is idle, with form id "IDLE". After the form is initialised, it
 * shows the translated idle text in the first label, blanks and hides the second label, and
 * switches off the LED.
 */
package dtv.hardware.vf.forms;

import dtv.hardware.statelevel.StateLevel;
import dtv.i18n.IFormattable;

import jpos.JposException;

import org.apache.log4j.Logger;

//// class body
public class IdleForm
extends AbstractDeviceForm {

    ////////////////////////////////////////////////////////////////////////////
    private static final Logger logger_ = Logger.getLogger(IdleForm.class);


    ////////////////////////////////////////////////////////////////////////////
    private final IFormattable text1_;

    private final IFormattable text2_;

    /**
     * Field initialisers run after the base constructor, so the control list exists when these
     * labels register; label 1 starts visible and label 2 hidden.
     */
    private final LabelControl lblMessage1_ = new LabelControl(this, 1, true);

    private final LabelControl lblMessage2_ = new LabelControl(this, 2, false);

    private final LedControl led_;


    ////////////////////////////////////////////////////////////////////////////
    public IdleForm() {
        super("IDLE");
        text1_ = makeTranslatable("_poleIdleText");
        text2_ = IFormattable.EMPTY;
        // Built last, so the LED is the third control on the list and is reset and given the
        // callback after both labels.
        led_ = new LedControl(this);
    }


    ////////////////////////////////////////////////////////////////////////////
    @Override
    protected void afterInitForm(StateLevel argPreviousState) {
        try {
            lblMessage1_.setCaptionAndVisibility(text1_);
            // The second text is empty, so this label is blanked and hidden.
            lblMessage2_.setCaptionAndVisibility(text2_);
            led_.setVisible(false);
        } catch (JposException ex) {
            // Errors are logged here and not rethrown, so show() goes on to the modifier, the
            // redraw and the batch commit.
            logger_.error("CAUGHT EXCEPTION", ex);
        }
    }

}

/*
 * State level for the item list screen, backed by its own TransactionInfoForm and created as a
 * breakpoint level. Entering initializes the form and makes it current, adding a refresh step when
 * coming back from a level that compares greater; exiting hides the form's message and then falls
 * through to the base exit.
 */
package dtv.hardware.vf.statelevel;

import dtv.hardware.statelevel.IStateLevelCallback;
import dtv.hardware.statelevel.StateLevel;
import dtv.hardware.vf.forms.TransactionInfoForm;

import jpos.JposException;

public class ItemsStateLevel
	extends VfStateLevel<TransactionInfoForm>
{
    /**
     * Creates a new instance of <code>ItemsStateLevel</code>
     */
    public ItemsStateLevel (String argName, int argLevel)
    {
        super(argName, argLevel, true, new TransactionInfoForm());
    }

    /**
     * @see dtv.hardware.vf.statelevel.VfStateLevel#doEnterState(dtv.hardware.statelevel.IStateLevelCallback,
     *      dtv.hardware.statelevel.StateLevel)
     */
    @Override
    protected boolean doEnterState (IStateLevelCallback argCallback, StateLevel argPrevious)
    {
        final TransactionInfoForm form = getForm();
        final IVfStateLevelCallback callback = (IVfStateLevelCallback)argCallback;
        // Re-entering the same level does nothing, so the form is not initialized or made current
        // a second time.
        if (form != null && argPrevious != this)
        {
            form.initialize(callback);
            Runnable modifier = null;
            // A modifier is built only for a return from a level that compares greater; otherwise
            // null is passed and the form is just made current.
            if (argPrevious.compareTo(this) > 0)
            {
                modifier = new Runnable() {
                    public void run ()
                    {
                        try
                        {
                            form.refreshPreviousState();
                        }
                        catch (JposException ex)
                        {
                            // Runnable.run cannot throw a checked exception, so a refresh failure
                            // is logged through the callback instead.
                            callback.logJposException(ex);
                        }
                    }
                };
            }
            callback.setCurrentForm(form, modifier, argPrevious);
        }
        return true;
    }

    /**
     * @see dtv.hardware.vf.statelevel.VfStateLevel#doExitingState(dtv.hardware.statelevel.IStateLevelCallback,
     *      dtv.hardware.statelevel.StateLevel)
     */
    @Override
    protected boolean doExitingState (IStateLevelCallback argCallback, StateLevel argNext)
    {
        try
        {
            // A failure to hide the message is only logged, so the exit itself still proceeds.
            getForm().hideMessage();
        }
        catch (JposException ex)
        {
            IVfStateLevelCallback callback = (IVfStateLevelCallback)argCallback;

            callback.logJposException(ex);
        }
        return super.doExitingState(argCallback, argNext);
    }
}

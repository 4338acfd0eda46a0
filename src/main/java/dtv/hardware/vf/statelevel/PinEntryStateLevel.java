/*
 * Pin entry state level that shows a PinEntryForm only when the callback's dtvPinEntryFormRequired
 * property allows it, sends a device command after the base entry, and calls enableMsr on exit
 * before the base exit.
 */
package dtv.hardware.vf.statelevel;

import dtv.hardware.statelevel.IStateLevelCallback;
import dtv.hardware.statelevel.StateLevel;
import dtv.hardware.vf.forms.PinEntryForm;

public class PinEntryStateLevel
	extends VfStateLevel<PinEntryForm>
{
    /**
     * Creates a new instance of <code>PinEntryStateLevel</code>
     *
     * @param argName
     * @param argLevel
     */
    public PinEntryStateLevel (String argName, int argLevel)
    {
        super(argName, argLevel, false, new PinEntryForm());
	}

	@Override
	protected boolean doEnterState (final IStateLevelCallback argCallback,
		StateLevel argPrevious)
	{
		final IVfStateLevelCallback callback = (IVfStateLevelCallback)argCallback;
		boolean pinEntryFormNeeded = callback.getProp("dtvPinEntryFormRequired", true, false);
		if (!pinEntryFormNeeded)
		{
			// With the property off, entry reports success without making the form current or
			// sending anything.
			return true;
		}

		boolean superResult = super.doEnterState(callback, argPrevious);

		// The command follows the base entry, which has already made the form current; the zero
		// timeout is passed as given.
		callback.sendCommand(getForm(), "72", 0);

		try
		{
			// Half-second pause after the command before returning; an interruption only cuts the
			// wait short and the base result is still returned.
			Thread.sleep(500);
		}
		catch (InterruptedException e)
		{
			// Do nothing
		}
		return superResult;
	}

	@Override
	protected boolean doExitingState (IStateLevelCallback argCallback,
		StateLevel argNext)
	{
		IVfStateLevelCallback callback = (IVfStateLevelCallback)argCallback;
		callback.enableMsr();
		return super.doExitingState(argCallback, argNext);
	}

}

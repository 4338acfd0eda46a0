/*
 * Base state level that pairs each level with an optional device form and holds the predefined
 * levels. enterState and exitingState are final: they first bind the callback to the form or tell
 * the form it is exiting, then call the doEnterState and doExitingState hooks that subclasses
 * override. The default entry hook makes the form current with no modifier; the default exit hook
 * just accepts.
 */
package dtv.hardware.vf.statelevel;

import dtv.hardware.statelevel.IStateLevelCallback;
import dtv.hardware.statelevel.StateLevel;
import dtv.hardware.vf.forms.IDeviceForm;
import dtv.hardware.vf.forms.IdleForm;
import dtv.hardware.vf.forms.PinEntryForm;
import dtv.hardware.vf.forms.SignatureCaptureForm;
import dtv.hardware.vf.forms.TransArmorPanEntryForm;
import dtv.hardware.vf.forms.TransactionInfoForm;

public class VfStateLevel<F extends IDeviceForm>
	extends StateLevel
{
	/**
	 * The predefined levels are shared singletons, so each one's form instance is reused on every
	 * entry; IDLE and ITEMS are breakpoints, and CAPTURING_CARD_PAN is built without a form, so
	 * its form steps are skipped.
	 */
	public static final VfStateLevel<IdleForm> IDLE = new VfStateLevel<IdleForm>(
		"IDLE", 100, true, new IdleForm());
	public static final VfStateLevel<TransactionInfoForm> ITEMS = new ItemsStateLevel(
		"ITEMS", 201);
	public static final VfStateLevel<SignatureCaptureForm> CAPTURING_SIGNATURE = new VfStateLevel<SignatureCaptureForm>(
		"CAPTURING_SIGNATURE", 301, false, new SignatureCaptureForm());
	public static final VfStateLevel<TransArmorPanEntryForm> CAPTURING_CARD_PAN = new VfStateLevel<TransArmorPanEntryForm>(
		"CAPTURING_CARD_PAN", 401);
	public static final VfStateLevel<PinEntryForm> CAPTURING_PIN = new PinEntryStateLevel(
		"CAPTURING_PIN", 501);

	private final F form_;

	protected VfStateLevel (String argName, int argLevel)
	{
		this(argName, argLevel, false, null);
	}

	protected VfStateLevel (String argName, int argLevel, boolean argBreakpoint,
		F argForm)
	{
		super(argName, argLevel, argBreakpoint);

		form_ = argForm;
	}

	/**
	 * @see dtv.hardware.statelevel.StateLevel#enterState(dtv.hardware.statelevel.IStateLevelCallback,
	 *      dtv.hardware.statelevel.StateLevel)
	 */
	@Override
	public final boolean enterState (IStateLevelCallback argCallback,
		StateLevel argPrevious)
	{
		IDeviceForm form = getForm();
		if (form != null)
		{
			// The form gets the callback before the hook runs, so form calls made inside the hook
			// have it set.
			form.setCallback((IVfStateLevelCallback)argCallback);
		}

		if (doEnterState(argCallback, argPrevious))
		{
			return true;
		}
		return false;
	}

	/**
	 * @see dtv.hardware.statelevel.StateLevel#exitingState(dtv.hardware.statelevel.IStateLevelCallback,
	 *      dtv.hardware.statelevel.StateLevel)
	 */
	@Override
	public final boolean exitingState (IStateLevelCallback argCallback,
		StateLevel argNext)
	{
		IDeviceForm form = getForm();
		if (form != null)
		{
			// The form is told about the exit before the subclass hook, so form cleanup precedes
			// steps such as hiding the items message.
			form.exiting((IVfStateLevelCallback)argCallback, argNext);
		}
		return doExitingState(argCallback, argNext);
	}

	protected boolean doEnterState (IStateLevelCallback argCallback,
		StateLevel argPrevious)
	{
		IDeviceForm form = getForm();
		if (form != null)
		{
			((IVfStateLevelCallback)argCallback).setCurrentForm(form, null,
				argPrevious);
		}
		return true;
	}

	protected boolean doExitingState (IStateLevelCallback argCallback,
		StateLevel argNext)
	{
		return true;
	}

	protected F getForm ()
	{
		return form_;
	}
}

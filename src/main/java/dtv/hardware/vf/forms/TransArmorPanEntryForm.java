package dtv.hardware.vf.forms;

/**
 * This is an implementation of {@link IDeviceForm} to handle transarmor pan entry. It always uses the "XENCDATA" form,
 * regardless of the form id passed in.
 */
public class TransArmorPanEntryForm extends AbstractDeviceForm {

    /**
     * Constructor.
     */
    protected TransArmorPanEntryForm(String argFormId) {
        // The argument is ignored; every instance binds to the XENCDATA form.
        super("XENCDATA");
    }
}

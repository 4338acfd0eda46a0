package dtv.hardware.events;

import dtv.hardware.types.InputType;
import dtv.pos.iframework.hardware.Barcode;

/**
 * The <code>EftlinkPEDScanEvent</code> is the parent/base
 * class for all PED scan events. Specific PED manufacturers
 * should have thier own event objects that inherit from this
 * baseclass.
 * <br>  
 * The hardware input factory for barcodes will process the
 * external notification. 
 */
public class EftlinkPEDScanEvent
        extends AbstractInputEvent<Barcode> {

    /**
     * Creates event with the given barcode.
     *
     * @param argInput
     */
    public EftlinkPEDScanEvent(Barcode argInput) {
        // Every event built through this constructor, including subclasses, gets the generic
        // hardware device input type.
        super(InputType.INPUT_HARDWARE_DEVICE, argInput);
    }

}

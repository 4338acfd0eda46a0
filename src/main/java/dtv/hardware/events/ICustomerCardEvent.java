package dtv.hardware.events;

import dtv.pos.iframework.hardware.IInput;

/**
 * An event that is used to wrap data collected from a customer card-reading device.
 *
 */
public interface ICustomerCardEvent extends IAccountInputEvent<IInput> {

}

package dtv.hardware.events;

import dtv.pos.iframework.hardware.IInput;

/**
 * Represents a voucher event which contains the data about a voucher.
 */
public interface IVoucherEvent extends IAccountInputEvent<IInput> {
}

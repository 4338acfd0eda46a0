package dtv.hardware.events;

import dtv.pos.iframework.hardware.IInput;

/**
 * An event which represents a scan of a barcode data containing information of account receivable.
 *
 * @param <T> The type of data this account receivable is for
 */

public interface IAccountReceivableEvent<T extends IInput>
        extends IAccountInputEvent<T> {

}

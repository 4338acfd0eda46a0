/*
 * Turns a scanned barcode into an INPUT_TRANSACTION event and decodes it into a PosTransactionId
 * in the constructor, using the shared BarcodeTranslator. The id is computed once and then reused
 * by the getter and by toString.
 */
package dtv.hardware.events;

import dtv.hardware.barcode.BarcodeTranslator;
import dtv.hardware.types.InputType;
import dtv.pos.iframework.hardware.IInput;
import dtv.util.crypto.EncString;
import dtv.xst.dao.trn.PosTransactionId;

public class TransactionScanEvent extends AbstractInputEvent<IInput> {

    private final PosTransactionId transactionId_;

    public TransactionScanEvent(IInput argBarcode) {
        super(InputType.INPUT_TRANSACTION, argBarcode);
        String barcode = EncString.getSensitiveData(argBarcode.getData());
        // The cast requires the translator to yield a PosTransactionId for this barcode; any other
        // decoded type throws ClassCastException while the event is being built.
        transactionId_
                = (PosTransactionId) BarcodeTranslator.getInstance().decode(barcode);
    }

    public PosTransactionId getTransactionId() {
        return transactionId_;
    }

    /** {@inheritDoc} */
    @Override
    protected void toStringBodyImpl(InputToStringBuilder sb) {
        super.toStringBodyImpl(sb);
        sb.append("transactionID", transactionId_);
    }

}

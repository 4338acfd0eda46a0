/*
 * A state change that carries no text: getNewText always returns null.
 */
package dtv.hardware.sigcap.state;

/**
 * TransactionChange
 */
public class TransactionChange implements IStateChange {

    /** {@inheritDoc} */
    @Override
    public String getNewText() {
        return null;
    }

}

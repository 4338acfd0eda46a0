package dtv.pos.framework.scope;

import dtv.event.Eventor;
import dtv.event.IEventSource;
import dtv.event.eventor.DefaultEventor;
import dtv.pos.common.TransactionType;
import dtv.xst.dao.trn.IPosTransaction;

import java.util.HashMap;
import java.util.Map;

/**
 * Values that live as long as the current transaction, the transaction itself under
 * {@link #CURRENT_TRANSACTION}. Every change is posted as an event named by the key, with the new
 * value as payload, from {@link #getEventSource()}.
 */
public class TransactionScope implements IEventSource {
    /** Key of the current transaction. */
    public static final ValueKey<IPosTransaction> CURRENT_TRANSACTION =
            new ValueKey<>(IPosTransaction.class, "CURRENT_TRANSACTION");

    /**
     * Guarded by its own lock in getValue and setValue. The eventor is never called while that
     * lock is held.
     */
    private final Map<ValueKey<?>, Object> values_ = new HashMap<>();
    private final Eventor events_ = new DefaultEventor(this);

    /** @return the source to register event handlers for */
    public IEventSource getEventSource() {
        return this;
    }

    /** @return the current transaction, or null */
    public IPosTransaction getTransaction() {
        return getValue(CURRENT_TRANSACTION);
    }

    /** @return the current transaction if it is of the given kind, else null */
    public IPosTransaction getTransaction(TransactionType argType) {
        IPosTransaction t = getTransaction();
        // Null both when there is no transaction and when it is of another kind.
        return argType.matches(t) ? t : null;
    }

    /** @return the value under the key, or null */
    public <T> T getValue(ValueKey<T> argKey) {
        synchronized (values_) {
            // Class.cast throws ClassCastException if the stored value is not of the key's type; a
            // missing value stays null.
            return argKey.cast(values_.get(argKey));
        }
    }

    /** Sets (or, with null, clears) the value under the key and posts the change. */
    public <T> void setValue(ValueKey<T> argKey, T argValue) {
        synchronized (values_) {
            if (argValue == null) {
                values_.remove(argKey);
            } else {
                values_.put(argKey, argValue);
            }
        }
        // Posted after the lock is released, so handlers can read or set values without blocking
        // other threads. It is posted even when the value did not change, and null means cleared.
        events_.post(argKey, argValue);
    }
}

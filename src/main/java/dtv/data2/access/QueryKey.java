/*
 * Immutable pairing of a stored query's name with the class its result rows are turned into.
 */
package dtv.data2.access;

/**
 * Default {@link IQueryKey}.
 *
 * @param <T> result type
 */
public class QueryKey<T> implements IQueryKey<T> {

    private final String name_;
    private final Class<T> resultClass_;

    public QueryKey(String argName, Class<T> argResultClass) {
        name_ = argName;
        resultClass_ = argResultClass;
    }

    @Override
    public String getName() {
        return name_;
    }

    @Override
    public Class<T> getResultClass() {
        return resultClass_;
    }

    @Override
    public String toString() {
        // With TAX_GROUP_BY_ID and ITaxGroup this gives
        // TAX_GROUP_BY_ID->dtv.xst.dao.tax.ITaxGroup.
        return name_ + "->" + resultClass_.getName();
    }
}

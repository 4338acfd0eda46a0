package dtv.data2.access;

/**
 * Names a stored query and the type of its results.
 *
 * @param <T> result type
 */
public interface IQueryKey<T> {

    /**
     * The key of the query's SQL in queries.properties.
     */
    String getName();

    /** @return the type of the objects the query returns */
    Class<T> getResultClass();
}

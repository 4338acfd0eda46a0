package dtv.data2.access;

import java.util.List;

/**
 * The records a query returned.
 *
 * @param <T> result type
 */
public interface IQueryResultList<T> extends List<T> {
}

package dtv.data2.access;

import java.io.Serializable;

/**
 * The key of a stored data object.
 */
public interface IObjectId extends Serializable {
}

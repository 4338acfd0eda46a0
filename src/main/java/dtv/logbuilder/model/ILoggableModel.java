package dtv.logbuilder.model;

import java.io.Serializable;

/**
 * A record that can be written to an application log.
 */
public interface ILoggableModel extends Serializable {
}

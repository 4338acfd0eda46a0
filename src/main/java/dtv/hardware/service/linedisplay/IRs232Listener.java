/*
 * Marker interface with no methods, extended by the listener interfaces.
 */
package dtv.hardware.service.linedisplay;

public interface IRs232Listener {}

/*
 * Marker interface adding nothing to KeyEventDispatcher.
 */
package dtv.hardware.keyboard;

import java.awt.KeyEventDispatcher;

public interface IBlockingKeyEventDispatcher extends KeyEventDispatcher {

	// noop
	
}

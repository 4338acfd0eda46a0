/*
 * A device that prints a batch of labels, reporting failure as IOException.
 */
package dtv.hardware.labelprinting;

import dtv.hardware.IDtvDevice;
import dtv.hardware.labelprinting.config.elements.ILabel;

import java.io.IOException;
import java.util.List;

public interface IDtvLabelPrinter extends IDtvDevice {
	void print(List<ILabel> argLabels) throws IOException;
}

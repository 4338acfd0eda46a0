/*
 * Turns a whole label or a single field into printer command text.
 */
package dtv.hardware.labelprinting;

import dtv.hardware.labelprinting.config.elements.IField;
import dtv.hardware.labelprinting.config.elements.ILabel;

public interface ILabelToStringConverter {
	public String convert(ILabel argLabel);
	public String convert(IField argField);
}

/*
 * Minimal printer facts: line width in characters and horizontal-rule formatting per task.
 */
package dtv.hardware.posprinting;

public interface IPrinterInfo {

    public int getLineChars();
    
    public char getHorizontalRuleChar(String task);

    public String getHorizontalRuleFormatting(String task);
    
}

package dtv.hardware.inputrules;

import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.hardware.IInput;

/**
 * Translates the standard input representations into POS events which are compatible with the customer's
 * POS implementation and process.
 */
public interface IEventDiscriminator {
    /**
     * Translates the given data into one of the IPosEvents defined.
     * @param argInput the data to translate
     * @return the resulting IXstEvent
     * @see #translateEvent(IInput, Object[]) 
     */
    IXstEvent translateEvent(IInput argInput);
    
    /**
     * Translates the given data into one of the IPosEvents defined. 
     * <p>
     * This differs in that it will ignore any configured 'InputTypeDef' entries whose type does not
     * appear in the expected types.
     * <p>
     * This method will always translate once on the InputTypeDef entries.  If the first matching 
     * InputTypeDef configured has an additionalMatchesAllowed setting configured, it will process 
     * subsequent InputTypeDefs where the 'name' attribute is listed in the additionalMatchesAllowed.
     * <p>
     * @param argInput the data to translate
     * @param argExpectedTypes a listing of accepted hardware types which are eligible for translation
     * @return the resulting IXstEvent
     */
    IXstEvent translateEvent(IInput argInput, Object[] argExpectedTypes);
}

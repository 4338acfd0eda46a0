/*
 * Contract that a device fulfils so a DirectIOCall can send a command and receive the reply by
 * listener.
 */
package dtv.hardware.vf;

import jpos.JposException;
import jpos.events.DirectIOListener;

/**
 * Defines the callbacks required by directIO interface. 
 */
public interface IDirectIOOwner {
    
    int getTimeout();
      
    void directIO(int argEventNumber, int[] argData, Object argObject) throws JposException;
    
    void setDirectIOListener(DirectIOListener argListener);
    
    void unsetDirectIOListener(DirectIOListener argListener);

}

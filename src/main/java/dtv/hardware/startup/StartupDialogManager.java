package dtv.hardware.startup;

/**
 * <p>
 * This manager shows the startup splash panel and passes startup messages to it.
 * </p>
 */
public class StartupDialogManager {

    private SplashPanel dialog_ = null;

    public StartupDialogManager() {
    }
    
    /**
     * 
     * Set a string of the message to be displayed. The message type determines
     * the font and color of the message.
     * 
     * @param argMessage
     * @param argType
     */
    public void addMessage(String argMessage, StartupMessageType argType){
    	if (dialog_ == null) {
    		dialog_ = SplashPanel.getSplashPanel();
    		dialog_.setVisible(true);
    	}
    	
    	dialog_.addMessage(argMessage, argType);
    }
    
    /**
     * Does nothing; the panel stays visible.
     */
    public void hideDialog(){
    }
}

/*
 * Prints labels on a printer reached over a TCP socket, converting each label to ZPL text and
 * writing it to the socket. init reads host, port and retry count from the device config each time
 * it runs, then opens and closes a test socket to see whether the printer answers. Startup and
 * every print call run init, so config values are re-read for each job. send opens the socket
 * lazily while it is null and retries on IOException with a pause, and print closes the socket
 * once the whole batch is written.
 */
package dtv.hardware.labelprinting;

import dtv.event.Eventor;
import dtv.hardware.AbstractDtvDevice;
import dtv.hardware.IStartableDevice;
import dtv.hardware.config.DeviceConfig;
import dtv.hardware.labelprinting.config.elements.ILabel;
import dtv.hardware.labelprinting.zpl.LabelToZplStringConverter;
import dtv.hardware.types.HardwareType;
import dtv.util.IValueContainer;

import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IpZplLabelPrinter extends AbstractDtvDevice implements IStartableDevice, IDtvLabelPrinter {
	
	private static final Logger logger_ = LogManager.getLogger(IpZplLabelPrinter.class);
	private String ip;
	private int port;
	private Socket _printerSocket;
	/**
	 * Extra attempts send makes after an IOException, read from "Retries" with a default of 3.
	 */
	private int _retries;
    /**
     * Default converter producing ZPL; each label becomes one string sent to the printer.
     */
    ILabelToStringConverter labelConverter = new LabelToZplStringConverter();
	
	/**
	 * Constructor.
	 */
	public IpZplLabelPrinter(HardwareType<?> argHardwareType) {
		super (argHardwareType, "Ip Label Printer");
    }
	
	/**
	 * Returns the hardware config
	 */
	public IValueContainer getConfig() {
		return null;
	}

	/**
	 *  Returns the hardware eventor
	 */
	public Eventor getEventor() {
		return null;
	}

	/**
	 * Returns the HW present flag
	 */
	public boolean isPresent() {
		return true;
	}
	
	/**
	 * Prints the labels
	 * @param argLabels
	 * @throws IOException
	 */
	@Override
	public void print(List<ILabel> argLabels) throws IOException {
		// init re-reads the settings and leaves the socket null, so the first send opens a fresh
		// connection.
		if(! init()){
			throw new IOException("Could not connect to the printer.");
		}
		// A null or empty list sends nothing and opens no socket after the test connection.
		if (argLabels != null && !argLabels.isEmpty())
		{
			for (ILabel label: argLabels)
			{
				send(labelConverter.convert(label));
			}
			
			// The connection is closed once per batch, not per label.
			closeConnection();
		}
	}

	/**
	 * shutdown
	 * 
	 */
	@Override
	public void shutdown() {
		/* No action */
	}
	
	/**
	 * Closes the connection
	 */
	protected void closeConnection() throws IOException{
		_printerSocket.close();
		// Clearing the field makes the next send open a new socket.
		_printerSocket = null;
	}

	/**
	 * Initializes the label printer
	 */
	@Override
	protected boolean doStartup() {
		if (! init()) {
			appendMessage("_labelPrinterUnavailable");
		}
		// Reports success even when the printer is unreachable; only a message is appended, and
		// print tests the connection again later.
		return true;
	}

	@Override
	protected String getHardwareFamilyType() {
		return "LabelPrinter";
	}

	/**
	 * Reads the config information and connects to the printer
	 * @return true if the printer could be reached
	 */
	protected boolean init() {
		DeviceConfig printerConfig = getHardwareMgr().getHardwareConfig().getHardwareRoot().getDeviceConfig(getHardwareType());
		ip        = printerConfig.get("RemoteHost","172.028.045.012");
		// Default port 9100 applies when "RemotePort" is not configured.
		port      = printerConfig.get("RemotePort",Integer.valueOf(9100)).intValue();
		_retries = printerConfig.get("Retries",Integer.valueOf(3)).intValue();
		
        try {
            // Test connection only; any failure, including an unresolvable host, makes init return
            // false.
            _printerSocket = new Socket(ip, port);
            // we can close it here - we don't really need it here - just checking if we can connect
            closeConnection();
        } 
        catch (Exception ex) {
        	return false;
        }
        return true;
	}
	
	/**
	 * Sends the message to the printer
	 * @param argMessage
	 * @return result
	 */
	protected String send(String argMessage) throws IOException{
		logger_.debug("Sending to printer the following message:");
		logger_.debug (argMessage);
		String sRet = "";
		boolean retry = true;
		int iRetries = 0;
		
		while (retry){
        	// UnknownHostException and EOFException are logged and end the loop without
        	// rethrowing, so send returns normally; other IOExceptions may retry.
        	try {  
        		// Cleared first so that only the IOException branch can set it again and repeat
        		// the loop.
        		retry = false;
        		if(iRetries > 0){
        			logger_.debug("Communication failure occurred between Xstore and label printer. Trying to reconnect....");
        		}
        		
        		if (_printerSocket == null)
        		{
        			_printerSocket = new Socket(ip, port);
        		}
                               
        		// getBytes uses the platform default charset for the ZPL text.
        		_printerSocket.getOutputStream().write(argMessage.getBytes());
        		_printerSocket.getOutputStream().flush();
                
            }
            catch (UnknownHostException e) {logger_.error("Sock:"+e.getMessage());retry=false;}
            catch (EOFException e) {logger_.error("EOF:"+e.getMessage());retry=false;}
            catch (IOException e) {                
            	logger_.error(e);
            	retry = false;
            	// Example with _retries 3: failures raise iRetries to 1, 2 and 3, and the fourth
            	// failure is rethrown, giving at most four write attempts.
            	if (iRetries < _retries){
            		try{
            			iRetries++;
            			closeConnection(); 
            			// Half-second pause before reconnecting; exceptions from closing or
            			// sleeping are ignored so the retry still happens.
            			Thread.sleep(500);
    				}
    				catch(Exception e1){
    				}
            		retry = true;
            	}
            	else{
            		logger_.debug("Label printer is offline.");
            		throw e;
            	}
            }
		}
             
        return sRet;
	}

}

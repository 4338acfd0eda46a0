/*
 * Contract for a device driven through JavaPOS: claim-and-enable and disable-and-release calls, a
 * callback for each JavaPOS event kind, an entry key, and mapping of error codes or exceptions to
 * error types and of status codes to text.
 */
package dtv.hardware;

import dtv.hardware.types.JposErrorType;

import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;

public interface IDtvJposDevice extends IDtvDevice {

    public void directIOOccurred(DirectIOEvent argEvent);

    public void claimAndEnable();

    public void dataOccurred(DataEvent argEvent);

    public void disableAndRelease();

    public void errorOccurred(ErrorEvent argEvent);

    public String getJposEntryKey();

    public JposErrorType getJposErrorType(int argErrorCode, int extendedErrorCode);

    public JposErrorType getJposErrorType(JposException argException);

    public String getStatusString(int argStatusCode);

    public void outputCompleteOccurred(OutputCompleteEvent argEvent);

    public void statusUpdateOccurred(StatusUpdateEvent argEvent);

}

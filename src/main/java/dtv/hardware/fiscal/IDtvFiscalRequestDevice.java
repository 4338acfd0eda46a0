package dtv.hardware.fiscal;

import dtv.hardware.IDtvDevice;
import dtv.hardware.fiscal.request.FiscalPrinterRequest;

import java.util.Map;

import jpos.JposException;

/**
 * A device that executes fiscal printer requests, locally or on a remote host.
 */
public interface IDtvFiscalRequestDevice extends IDtvDevice {

    /**
     * Executes the commands of a request in order.
     *
     * @param argFiscalPrinterRequest the request to execute
     * @return the data the commands answered, keyed by command
     * @throws JposException if a command fails
     */
    Map<String, String> manageFiscalRequest(FiscalPrinterRequest argFiscalPrinterRequest) throws JposException;
}

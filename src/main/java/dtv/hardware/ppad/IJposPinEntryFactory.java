package dtv.hardware.ppad;

import dtv.util.IValueContainer;

import jpos.PINPad;
import jpos.events.ErrorEvent;

/**
 * A factory for PIN pad input events.
 */
public interface IJposPinEntryFactory {

    /**
     * argError is null for a successful data event and non-null for an error event.
     */
    public PinEntry make(final IDtvJposPinPad argSource, final PINPad argControl, final ErrorEvent argError);

    public void setConfig(IValueContainer argConfig);
}

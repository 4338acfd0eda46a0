package dtv.hardware.service.sigcap;

import dtv.util.IValueContainer;

import java.awt.Point;

/**
 * Lets the signature source read service configuration and report a finished capture back to the
 * service.
 */
public interface ISigcapCallback
    extends IValueContainer {

    @Override
    public <V> V get(String key, V defaultValue);

    @Override
    public <V> V get(String key, V defaultValue, boolean required);

    /**
     * Called from our event handling to notify the JPOS service that we are complete.
     */
    public void signatureComplete(Point[] points, boolean cancelled);

}

package dtv.hardware.vf.storefile;

import dtv.hardware.vf.DeviceState;
import dtv.hardware.vf.VerifoneFrmAgentDevice;

import java.io.File;
import java.util.concurrent.Callable;

import jpos.JposException;

/**
 * A {@code Callable} implementation that uploads a single file to a
 * Verifone device.
 *
 *
 */
public interface IStoreFileWorker extends Callable<Boolean> {

    /**
     * Returns TRUE only if the file was sent; RestartStoreFilesException asks for the whole store
     * sequence to run again.
     */
    @Override
    Boolean call() throws JposException, RestartStoreFilesException;

    void setAsName(String argAsName);

    void setDeviceState(DeviceState argDeviceState);

    void setFile(File argFile);

    void setParent(VerifoneFrmAgentDevice argParent);

}

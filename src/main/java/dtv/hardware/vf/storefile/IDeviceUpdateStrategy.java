/*
 * Device update task run as a Callable; it takes its device, files and version information through
 * setters, and its call may throw RestartStoreFilesException.
 */
package dtv.hardware.vf.storefile;

import dtv.hardware.vf.VerifoneFrmAgentDevice;
import dtv.hardware.vf.VfVersionInfo;

import java.io.IOException;
import java.util.concurrent.Callable;

public interface IDeviceUpdateStrategy extends Callable<Void> {

    @Override
    Void call() throws RestartStoreFilesException, InterruptedException, IOException;

    void setDevice(VerifoneFrmAgentDevice argDevice);

    void setFiles(FileAsPair[] argFiles);

    void setVersionInfo(VfVersionInfo argVersionInfo);

}

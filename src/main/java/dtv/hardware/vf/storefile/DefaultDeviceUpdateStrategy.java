/*
 * Loads a list of files onto the device and removes others. call walks the pairs in array order:
 * an entry whose file is "-delete" removes its device name with an XRFL command, and any other is
 * resolved through the device and stored by a new StoreFileWorker. Failures do not stop the loop;
 * the first one is kept and, after the loop, reported to the device under "_errorLoadingForms".
 * The two-argument updateDevice sends an XDLD command, then runs and watches the device's download
 * process.
 */
package dtv.hardware.vf.storefile;

import dtv.hardware.AbstractDtvJposDevice;
import dtv.hardware.vf.VerifoneFrmAgentDevice;
import dtv.hardware.vf.VfVersionInfo;
import dtv.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

import javax.swing.JOptionPane;

import jpos.JposException;

import org.apache.log4j.Logger;

public class DefaultDeviceUpdateStrategy
    implements IDeviceUpdateStrategy
{
    private static final Logger logger_ = Logger.getLogger(DefaultDeviceUpdateStrategy.class);

    /**
     * Returns the first argument unless it is null, so error keeps the earliest failure: with
     * error null and a new e1, e1 is kept, and a later e2 leaves it as e1.
     */
    private static <T> T objectOr (T arg1, T arg2)
    {
        if (arg1 != null)
        {
            return arg1;
        }
        return arg2;
    }

    private VerifoneFrmAgentDevice device_;
    private FileAsPair[] finalset_ = null;
    private VfVersionInfo versions_;

    /**
     * @see java.util.concurrent.Callable#call()
     * @throws dtv.hardware.vf.storefile.RestartStoreFilesException
     */
    public Void call ()
        throws RestartStoreFilesException, InterruptedException, IOException
    {
        updateDevice();

        JposException error = null;

        // setFiles must have been called before this, since the loop reads finalset_ directly.
        for (FileAsPair fp : finalset_)
        {
            String name = fp.file();
            String asName = fp.fileAs();
            if (asName == null)
            {
                // With no device name given, the file is stored under its own name.
                asName = name;
            }

            // For a deletion, the device name is the file to remove.
            if ("-delete".equals(name))
            {
                error = objectOr(error, removeFile(asName));
                continue;
            }
            File f;
            try
            {
                f = device_.getFile(name);
            }
            catch (IOException ex)
            {
                // A file that cannot be resolved is logged, kept as the error if it is the first,
                // and skipped.
                logger_.error("CAUGHT EXCEPTION", ex);
                if (error == null)
                {
                    error = AbstractDtvJposDevice.toJposException(ex);
                }
                continue;
            }
            error = objectOr(error, storeFile(f, asName));
        }

        if (error != null)
        {
            device_.appendMessage("_errorLoadingForms", error);
        }
        return null;
    }

    /**
     * @see dtv.hardware.vf.storefile.IDeviceUpdateStrategy#setDevice(dtv.hardware.vf.VerifoneFrmAgentDevice)
     * @param argDevice
     */
    public void setDevice (VerifoneFrmAgentDevice argDevice)
    {
        device_ = argDevice;
    }

    /**
     * @see dtv.hardware.vf.storefile.IDeviceUpdateStrategy#setFiles(dtv.hardware.vf.storefile.FileAsPair[])
     * @param argFinalset
     */
    public void setFiles (FileAsPair[] argFinalset)
    {
        finalset_ = argFinalset;
    }

    /**
     * @see dtv.hardware.vf.storefile.IDeviceUpdateStrategy#setVersionInfo(dtv.hardware.vf.VfVersionInfo)
     * @param argVersions
     */
    public void setVersionInfo (VfVersionInfo argVersions)
    {
        versions_ = argVersions;

    }

    public JposException storeFile (File argFile, String argAsName)
        throws RestartStoreFilesException
    {
        // With no hardware, each store counts as success and the device is left untouched.
        if (device_._NO__HARDWARE())
        {
            return null;
        }
        try
        {
            IStoreFileWorker worker = new StoreFileWorker();
            worker.setParent(device_);
            worker.setDeviceState(device_.getDeviceState());
            worker.setFile(argFile);
            worker.setAsName(argAsName);

            // A JposException is returned rather than thrown, so the caller moves on to the next
            // file; RestartStoreFilesException still propagates.
            worker.call();
            return null;
        }
        catch (JposException ex)
        {
            return ex;
        }
    }

    private JposException removeFile (String argAsName)
    {
        try
        {
            device_.sendCommandAndValidate(new String[] {
                "XRFL", argAsName}, 10000);
            // The loaded-file record is dropped only after the device confirms the removal.
            device_.getDeviceState().removeLoadedFile(argAsName);
            return null;
        }
        catch (Throwable thr)
        {
            logger_.error("CAUGHT EXCEPTION", thr);
            JposException ex = AbstractDtvJposDevice.toJposException(thr);
            // The device is reset only when the conversion hands back the caught object itself.
            if (ex == thr)
            {
                device_.resetOnError(ex);
            }
            return ex;
        }
    }

    private void updateDevice ()
    {
    }

    private void updateDevice (File argTarFile, boolean argFull)
        throws InterruptedException, IOException
    {
        String command = VerifoneFrmAgentDevice.makeCommand("XDLD", argTarFile.getName(), argFull ? "F" : "P");
        String[] response = device_.sendCommand(command, null);
        if (logger_.isInfoEnabled())
        {
            logger_.info("response:" + StringUtils.join(response, "|"));
        }
        device_.shutdown();
        // && binds tighter than ||, so the dialog appears only when the response lacks a second
        // field equal to "1"; Cancel or closing the dialog throws InterruptedException.
        if (response.length > 1 && "1".equals(response[1]) || JOptionPane.showConfirmDialog(
            null, "Make sure the device is in download mode and select OK.", "Select an Option", JOptionPane.OK_CANCEL_OPTION) ==
                JOptionPane.OK_OPTION)
        {
            ProcessBuilder pb = device_.getDownloadCommand(argTarFile);
            logger_.info("invoking '" + StringUtils.join(pb.command(), " ") + "' in " + pb.directory());
            // Merging stderr into stdout lets one reader collect all console output.
            pb.redirectErrorStream(true);
            Process process = pb.start();
            ProcessStreamReader psr = new ProcessStreamReader(process.getInputStream());
            try
            {
                Future<String> ddlConsoleResults = psr.start();
                try
                {
                    // If the download has not begun within 5000 ms the process is destroyed, and
                    // waitFor below then returns its exit code.
                    psr.waitForBegin(5000L);
                }
                catch (TimeoutException ex)
                {
                    logger_.error("download not begun; killing DDL process", ex);
                    process.destroy();
                }
                StringBuilder msg = new StringBuilder();
                int exitValue = process.waitFor();
                if (logger_.isInfoEnabled())
                {
                    msg.append("DDL exit code ").append(exitValue);
                    try
                    {
                        // get waits for the reader's collected output; the exit code and output
                        // are gathered only when info logging is on.
                        msg.append('\n').append(ddlConsoleResults.get());
                        logger_.info(msg);
                    }
                    catch (ExecutionException ex)
                    {
                        logger_.error("CAUGHT EXCEPTION", ex);
                    }
                }
            }
            finally
            {
                // The reader is stopped even when waiting fails.
                psr.stop();
            }
        }
        else
        {
            throw new InterruptedException("user selected cancel");
        }
    }
}

/*
 * Readies a Verifone device to take a file through the external DDL program found beside that
 * file. call checks that DDL is present, asks the device state whether the file is needed, and
 * sends an XDLD command, either over a serial port it opens itself when no parent device is set or
 * through the line display's directIO. It then shuts down the parent's subdevices and line
 * display, builds the DDL process command and restarts the subdevices. The setters must supply the
 * file and device state first, plus a port name for the stand-alone path or a line display
 * otherwise.
 */
package dtv.hardware.vf.storefile;

import dtv.hardware.AbstractDtvJposDevice;
import dtv.hardware.vf.DeviceState;
import dtv.hardware.vf.VerifoneFrmAgentDevice;
import dtv.util.StringUtils;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.io.File;

import jpos.JposException;
import jpos.LineDisplay;

/**
 * This class implements a download using DDL.
 *
 */
@SuppressWarnings("restriction")
public class DdlStoreFileWorker
	implements IStoreFileWorker
{
    /**
     * Field separator placed between the parts of the XDLD command.
     */
    private static final String FS = "\u001c";
    private static final int USERDEFINED_DIRECTIO_COMMAND = 100;

    private VerifoneFrmAgentDevice parent_;
    private LineDisplay lineDisplay_;
    private DeviceState deviceState_;
    private File file_;
    /**
     * Set once parent_ turns out to be null and never cleared; it selects the serial-port path and
     * skips shutting down and restarting the parent.
     */
    private boolean isStandAlone_;
    private String portName_;
    private String asName_;
    private ProcessBuilder processBuilder_;

    /**
     * @see java.util.concurrent.Callable#call()
     * @throws jpos.JposException
     */
    public Boolean call ()
        throws JposException
    {
        validateDdlLocation();

        if (!deviceState_.fileNeeded(asName_, file_))
        {
            return Boolean.FALSE;
        }

        if (parent_ == null)
        {
            isStandAlone_ = true;
        }
        // The XDLD command goes out while the parent's devices are still open; they are shut down
        // only afterwards, ahead of the DDL step, and started again at the end.
        readyDevice();

        closePort();

        callDdl();

        openPort();

        return Boolean.FALSE;
    }

    public void setAsName (String argAsName)
    {
        asName_ = argAsName;
    }

    /**
     * @see dtv.hardware.vf.storefile.IStoreFileWorker#setDeviceState(dtv.hardware.vf.DeviceState)
     * @param argDeviceState
     */
    public void setDeviceState (DeviceState argDeviceState)
    {
        deviceState_ = argDeviceState;
    }

    public void setFile (File argFile)
    {
        file_ = argFile;
    }

    public void setLineDisplay (LineDisplay argLineDisplay)
    {
        lineDisplay_ = argLineDisplay;
    }

    /**
     * @see dtv.hardware.vf.storefile.IStoreFileWorker#setParent(dtv.hardware.vf.VerifoneFrmAgentDevice)
     * @param argParent
     */
    public void setParent (VerifoneFrmAgentDevice argParent)
    {
        parent_ = argParent;
    }

    public void setPortName (String argPortName)
    {
        portName_ = argPortName;
    }

    private void callDdl ()
    {
        processBuilder_ = new ProcessBuilder();
        processBuilder_.directory(file_.getParentFile());
        // Sets the working directory to the file's directory; the -i option and file name form a
        // single argument, e.g. "-i forms.tgz".
        processBuilder_.command(getDdlCommand(), getPortArg(), "-t5", "-i " + file_.getName());
    }

    private void closePort ()
    {
        if (!isStandAlone_)
        {
            parent_.shutdownSubdevices();
            parent_.shutdownLineDisplay();
        }
    }

    /**
     * On Windows the bare name ddl.exe is used, elsewhere the absolute path of ddl in the file's
     * directory, e.g. /opt/forms/ddl for /opt/forms/a.tgz; either way null comes back unless that
     * file exists in the file's directory.
     */
    private String getDdlCommand ()
    {
        String name;
        if (isWindows())
        {
            name = "ddl.exe";
        }
        else
        {
            name = new File(getWorkingDir(), "ddl").getAbsolutePath();
        }
        if (new File(getWorkingDir(), new File(name).getName()).exists())
        {
            return name;
        }
        return null;
    }

    private String getPortArg ()
    {
        String defaultPort;
        if (isWindows())
        {
            defaultPort = "COM12";
        }
        else
        {
            defaultPort = "/dev/ttyS2";
        }
        StringBuffer portName = new StringBuffer(isStandAlone_ ? portName_ : parent_.getConfig().get("portName", defaultPort));
        if (isWindows())
        {
            // Every "COM" becomes "-p" and colons are dropped, so "COM12" gives "-p12" and "COM3:"
            // gives "-p3"; other systems get the "-p /dev/ttyS2" form with a space.
            StringUtils.replaceAll(portName, "COM", "-p");
            StringUtils.replaceAll(portName, ":", "");
            return portName.toString();
        }
        else
        {
            return "-p " + portName.toString();
        }
    }

    private File getWorkingDir ()
    {
        return file_.getParentFile();
    }

    private boolean isWindows ()
    {
        return System.getProperty("os.name").toLowerCase().startsWith("windows");
    }

    private void openPort ()
    {
        if (!isStandAlone_)
        {
            parent_.startupSubdevices();
        }
    }

    private void readyDevice ()
        throws JposException
    {
        // For a file named forms.tgz this gives XDLD, FS, forms.tgz, FS, P.
        String strCmd = new StringBuilder().append("XDLD").append(FS).append(file_.getName()).append(
            FS).append("P").toString();
        if (isStandAlone_)
        {
            try
            {
                CommPortIdentifier cpi = CommPortIdentifier.getPortIdentifier(portName_);
                // Opens the port with a 15 ms wait for ownership, sets 115200 baud, 8 data bits, 1
                // stop bit and no parity, writes the command in the platform charset and closes
                // the port; any failure becomes a JposException.
                SerialPort port = (SerialPort)cpi.open("DdlStoreFileWorker", 15);
                port.setSerialPortParams(115200, 8, 1, SerialPort.PARITY_NONE);
                port.getOutputStream().write(strCmd.getBytes());
                port.getOutputStream().flush();
                port.close();
            }
            catch (Exception ex)
            {
                throw AbstractDtvJposDevice.toJposException(ex);
            }
        }
        else
        {
            lineDisplay_.directIO(USERDEFINED_DIRECTIO_COMMAND, new int[] {
            }, strCmd);
        }
    }

    private void validateDdlLocation ()
    {
        if (getDdlCommand() == null)
        {
            // Unchecked, and thrown before the device is touched.
            throw new RuntimeException("cannot locate DDL in " + getWorkingDir());
        }
    }
}

/*
 * Provides a Swing window whose button lets a user pick a file and send it to a VeriFone device
 * through an external download process. Each click starts a daemon thread. That thread asks for
 * the file and the name to store it as, then calls loadFile. loadFile obtains the device through a
 * hardware manager, which is started once with a configuration filtered down to
 * VerifoneFrmAgentDevice entries. It then stops the device if it is present, runs the download
 * command while another thread reads its output, records a successful load in the device state and
 * finally restarts the device.
 */
package dtv.hardware.vf.storefile;

import dtv.docbuilding.IPrinterTargetInfo;
import dtv.hardware.HardwareMgr;
import dtv.hardware.IHardwareConfig;
import dtv.hardware.IHardwareFamilyTypeMgr;
import dtv.hardware.IHardwareMgr;
import dtv.hardware.config.DeviceConfig;
import dtv.hardware.config.HardwareConfigMgr;
import dtv.hardware.config.HardwareRootConfig;
import dtv.hardware.types.HardwareType;
import dtv.hardware.vf.VerifoneFrmAgentDevice;
import dtv.pos.iframework.hardware.IHardwareType;
import dtv.util.FileUtils;
import dtv.util.StringUtils;
import dtv.util.config.SystemPropertiesLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import jpos.config.JposEntry;

import org.apache.log4j.Logger;

/**
 * Small Swing utility that loads a selected file onto a VeriFone device.
 */
public class FileLoader {
    static final Logger logger_ = Logger.getLogger(FileLoader.class);

    /**
     * Main window and the parent of every dialog shown here; it stays null until showGUI runs.
     */
    JFrame frame_;

    /**
     * Loads system properties before any hardware code runs, then builds and shows the window.
     */
    public static void main(String[] argv) throws IOException {
        (new SystemPropertiesLoader()).loadSystemProperties();
        new FileLoader().showGUI();
    }

    /**
     * Runs the task on a new named daemon thread, so that thread on its own never keeps the JVM
     * running.
     */
    static void start(String argName, Runnable argRunnable) {
        Thread t = new Thread(argRunnable, argName);
        t.setDaemon(true);
        t.start();
    }

    /**
     * Configuration handed to the hardware manager. It forwards every call to HardwareConfigMgr
     * except getEntries, which it filters, and the two methods that throw
     * UnsupportedOperationException.
     */
    private final IHardwareConfig hardwareConfig_ = new IHardwareConfig() {

        private final IHardwareConfig adapted_ = HardwareConfigMgr.getInstance();


        @Override
        public String getConfigurationInformation() {
            throw new UnsupportedOperationException("not yet implemented");
        }


        // Keeps only the family's entries whose implementation class is exactly
        // VerifoneFrmAgentDevice, so the manager started with this config sees no other device of
        // that family; an empty array results when none match.
        public DeviceConfig[] getEntries(String argFamily) {
            Collection<DeviceConfig> results = new ArrayList<DeviceConfig>();
            DeviceConfig[] entries = adapted_.getEntries(argFamily);
            for (DeviceConfig config : entries) {
                if (config.getImpl() == VerifoneFrmAgentDevice.class) {
                    results.add(config);
                }
            }
            return results.toArray(new DeviceConfig[results.size()]);
        }


        @Override
        public boolean getForceCashDrawerClose() {
            return adapted_.getForceCashDrawerClose();
        }


        public HardwareRootConfig getHardwareRoot() {
            throw new UnsupportedOperationException("not yet implemented");
        }


        public Class<?> getImplementationClass(HardwareType<?> argType, IHardwareFamilyTypeMgr argMgr) {
            return adapted_.getImplementationClass(argType, argMgr);
        }


        public String getJposEntryKey(
            String argExpectedFamilyType,
            HardwareType<?> argType,
            String argDefault) {
            return adapted_.getJposEntryKey(argExpectedFamilyType, argType, argDefault);
        }


        @Override
        public IPrinterTargetInfo getPrintTargetFromRemote() {
            return adapted_.getPrintTargetFromRemote();
        }


        @Override
        public boolean getShowPrinterDialog() {
            return adapted_.getShowPrinterDialog();
        }


        @Override
        public boolean isCustomerControlledDevice(IHardwareType argType) {
            return adapted_.isCustomerControlledDevice(argType);
        }


        @Override
        public JposEntry lookUpOverrides(String argLogicalName, JposEntry argEntry) {
            return adapted_.lookUpOverrides(argLogicalName, argEntry);
        }

    };

    /**
     * Started lazily by getHardwareMgr and null until the first load.
     */
    private IHardwareMgr hardwareMgr_;


    /**
     * Loads a file onto the device, storing it under the given name.
     *
     * @param argFile
     * @param argAsName
     * @throws IOException
     * @throws InterruptedException
     */
    public void loadFile(File argFile, String argAsName) throws IOException,
        InterruptedException {

        VerifoneFrmAgentDevice device = getDevice();

        // in case we're currently receiving events:
        boolean wasStarted = false;
        // Set when field 1 of the device's reply is "1"; the confirm dialog below is then skipped.
        boolean inReceiveMode = false;
        // Only a present device gets the command and is shut down, and through wasStarted it is
        // restarted in the finally block.
        if (device.isPresent()) {
            wasStarted = true;
            String command = VerifoneFrmAgentDevice.makeCommand("XDLD", argAsName);
            String[] response = device.sendCommand(command, null);
            if (logger_.isInfoEnabled()) {
                logger_.info("response:" + StringUtils.join(response, "|"));
            }
            // A reply of one field, or a second field other than "1", leaves inReceiveMode false,
            // so the user is prompted.
            if (response.length > 1 && "1".equals(response[1])) {
                inReceiveMode = true;
            }
            // The device is shut down before the external download command runs; startup in the
            // finally block reverses this.
            device.shutdown();
        }
        // Cancelling or closing the dialog throws InterruptedException before any file is copied
        // or any process is started.
        if (!inReceiveMode &&
            JOptionPane.showConfirmDialog(frame_,
                "Put the device into download mode.",
                "Select an Option",
                JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
            throw new InterruptedException("user selected cancel");
        }

        File tempDir = null;
        File file = argFile;
        try {
            // When the stored name differs from the file's own name, the file is copied under
            // argAsName into a fresh temp directory, so the file given to getDownloadCommand
            // carries the stored name; for example, picking a.bin to store as b.dat sends
            // tempDir/b.dat.
            if (!argFile.getName().equals(argAsName)) {
                tempDir = FileUtils.createTempDir();
                File tempFile = new File(tempDir, argAsName);
                FileUtils.copyFile(argFile, tempFile);
                file = tempFile;
            }
            ProcessBuilder pb = device.getDownloadCommand(file);
            logger_.info("invoking '" + StringUtils.join(pb.command(), " ") + "' in " +
                pb.directory());
            pb.redirectErrorStream(true); // merge errors with stdout
            Process process = pb.start();
            // The merged output is drained on the reader's own thread, and its full text comes
            // back through the Future once the stream ends.
            ProcessStreamReader psr = new ProcessStreamReader(process.getInputStream());
            try {
                Future<String> ddlConsoleResults = psr.start();
                try {
                    // wait for the download to start; if it hasn't begun
                    // within the timeout, kill the process.
                    psr.waitForBegin(5000);
                }
                catch (TimeoutException ex) {
                    logger_.error("download not begun; killing DDL process", ex);
                    // destroy does not throw; control falls through to waitFor, and the file is
                    // recorded only if the exit code is 0.
                    process.destroy();
                }
                StringBuilder msg = new StringBuilder();
                // Blocks until the download process ends.
                int exitValue = process.waitFor();
                if (exitValue == 0) {
                    // Only exit code 0 counts as success; the original argFile, not the temp copy,
                    // is recorded under argAsName.
                    device.getDeviceState().addLoadedFile(argAsName, argFile);
                }
                if (logger_.isInfoEnabled()) {
                    msg.append("DDL exit code ").append(exitValue);
                    try {
                        // get waits for the reader to reach the end of the output stream; the
                        // console text is fetched only when info logging is on.
                        msg.append('\n').append(ddlConsoleResults.get());
                        logger_.info(msg);
                    }
                    catch (ExecutionException ex) {
                        logger_.error("CAUGHT EXCEPTION", ex);
                    }
                }
            }
            finally {
                // The reader's executor is shut down even when an exception escapes the download.
                psr.stop();
            }
        }
        finally {
            // The temp copy and its directory are removed on every path, whether the load succeeds
            // or throws.
            if (tempDir != null) {
                FileUtils.deleteTree(tempDir);
            }
            // Restarts the device only if it was found present and shut down above, even when the
            // download failed.
            if (wasStarted) {
                device.startup(null);
            }
        }
    }

    private VerifoneFrmAgentDevice getDevice() {
        // starts the hardware manager before the device is obtained
        getHardwareMgr();

        return VerifoneFrmAgentDevice.getInstance(null);
    }

    /**
     * On first use, creates and starts the current hardware manager with the filtered
     * configuration and blocks until startup completes; later calls return the same instance
     * without starting it again.
     */
    private IHardwareMgr getHardwareMgr() {
        if (hardwareMgr_ == null) {
            hardwareMgr_ = HardwareMgr.getCurrentHardwareMgr();
            hardwareMgr_.startup(hardwareConfig_);
            hardwareMgr_.waitForStartupComplete();
        }
        return hardwareMgr_;
    }

    private void showGUI() {
        frame_ = new JFrame("VeriFone File Loader");
        // Closing the window ends the whole program, including any load thread still running.
        frame_.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        frame_.getContentPane().add(new Panel());
        frame_.pack();
        frame_.setVisible(true);
    }

    /**
     * Content of the window: a single button.
     */
    public class Panel extends JPanel {
        private static final long serialVersionUID = 1L;

        private JButton loadFileButton_;

        Panel() {
            add(getLoadFileButton());
        }

        /**
         * Creates the button on the first call only; later calls return the same button.
         */
        private JButton getLoadFileButton() {
            if (loadFileButton_ == null) {
                loadFileButton_ = new JButton();
                loadFileButton_.setText("store file");
                loadFileButton_.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        // The blocking load runs on its own daemon thread, not on the Swing event
                        // thread, so each click gets a fresh thread.
                        FileLoader.start("loadfile-thread", new LoadFileRunnable());
                    }
                });
            }
            return loadFileButton_;
        }

    }

    /**
     * Asks for a file and a stored name, then calls loadFile; any exception from the load is only
     * logged.
     */
    class LoadFileRunnable implements Runnable {

        public void run() {
            JFileChooser fc = new JFileChooser();
            // Relative path, resolved against the working directory.
            fc.setCurrentDirectory(new File("./res/hardware/verifone"));
            fc.setDialogTitle("Select a file to send");
            int result = fc.showOpenDialog(frame_);
            if (result != JFileChooser.APPROVE_OPTION) {
                return;
            }

            File f = fc.getSelectedFile();

            logger_.info("selected " + f);
            String asName = f.getName();
            // Files ending in ".tgz" keep their own name; for any other file the user is asked for
            // a name, with the file name prefilled.
            if (!f.getName().endsWith(".tgz")) {
                asName = JOptionPane.showInputDialog(frame_,
                    "Enter name to store as", asName);
                // A blank entry ends the task just as cancel does; a name with surrounding spaces
                // passes the check and is used untrimmed.
                if (asName == null || asName.trim().length() == 0) {
                    // user cancelled
                    return;
                }
            }

            try {
                // A cancel in loadFile's dialog arrives here as InterruptedException and is logged
                // like any other failure.
                loadFile(f, asName);
            }
            catch (Exception ex) {
                logger_.error("CAUGHT EXCEPTION", ex);
            }
        }
    }
}

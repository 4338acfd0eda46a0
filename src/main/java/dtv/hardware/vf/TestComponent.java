/*
 * Swing panel with three buttons that drive a Verifone device by hand: send a typed command, store
 * a chosen file, or restart. Each button starts a daemon thread that shows its dialogs, then hands
 * the device work to the parent device's worker through queueWorker. The parent device is the only
 * shared state.
 */
package dtv.hardware.vf;

import dtv.hardware.service.JposServiceFrame;
import dtv.hardware.vf.storefile.DefaultDeviceUpdateStrategy;
import dtv.hardware.vf.storefile.RestartStoreFilesException;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Swing componenet for testing Verifone interaction.
 */
public class TestComponent extends JPanel {

    /**
     * Runs the work off the Swing event thread; as a daemon, the thread does not keep the JVM
     * alive.
     */
    static void start(String argName, Runnable argRunnable) {
        Thread t = new Thread(argRunnable, argName);
        t.setDaemon(true);
        t.start();
    }

    private static final long serialVersionUID = 1L;

    private JButton restartButton_ = null;
    private JButton storeFileButton_ = null;

    private JButton commandButton_ = null;

    /**
     * Read by the inner runnables to queue work on the device.
     */
    final VerifoneFrmAgentDevice parent_;

    /**
     * Constructor.
     */
    public TestComponent(VerifoneFrmAgentDevice argParent) {
        parent_ = argParent;
        initialize();
    }

    /**
     * Created once and reused; the listener starts a new command thread on each click.
     */
    private JButton getCommandButton() {
        if (commandButton_ == null) {
            commandButton_ = new JButton();
            commandButton_.setText("command...");
            commandButton_.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(@SuppressWarnings("unused")
                ActionEvent e) {
                    start("command-thread", new CommandRunnable());
                }
            });
        }
        return commandButton_;
    }

    private JButton getRestartButton() {
        if (restartButton_ == null) {
            restartButton_ = new JButton();
            restartButton_.setText("restart");
            restartButton_.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(@SuppressWarnings("unused")
                ActionEvent e) {
                    start("restart-thread", new RestartRunnable());
                }
            });
        }
        return restartButton_;
    }

    private JButton getStoreFileButton() {
        if (storeFileButton_ == null) {
            storeFileButton_ = new JButton();
            storeFileButton_.setText("store file");
            storeFileButton_.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(@SuppressWarnings("unused")
                ActionEvent e) {
                    start("storefile-thread", new StoreFileRunnable());
                }
            });
        }
        return storeFileButton_;
    }

    private void initialize() {
        // One row of three equal cells, holding the command, store file and restart buttons in
        // that order.
        this.setLayout(new GridLayout(1, 3));
        this.setSize(new Dimension(310, 52));
        this.setBorder(BorderFactory.createTitledBorder("Verifone terminal"));
        this.add(getCommandButton(), null);
        this.add(getStoreFileButton(), null);
        this.add(getRestartButton(), null);
    }

    /**
     * Prompts user for a command then executes it.
     */
    class CommandRunnable implements Runnable {
        @Override
        public void run() {
            // Returns null if the user cancels; a cancelled or blank entry ends the action.
            String result = JOptionPane.showInputDialog(null, "enter command to send");

            if (result == null || result.trim().length() == 0) {
                return;
            }

            // replace <FS> with unicode equivalent char
            final String command = result.replaceAll("<FS>", "\034");

            // Only the device work is queued; the dialog has already finished on this thread.
            parent_.queueWorker(new Runnable() {
                @Override
                public void run() {
                    // A zero timeout is the default; it becomes null only for commands that the
                    // parent says expect a high-level response.
                    Integer timeout = Integer.valueOf(0);
                    if (parent_.expectHighLevelResponse(command)) {
                        // wait forever for a high level response
                        timeout = null;
                    }
                    parent_.sendCommand(command, timeout);
                }
            });
        }
    }

    /**
     * sends a restart command to the device.
     */
    class RestartRunnable implements Runnable {
        @Override
        public void run() {
            parent_.queueWorker(new Runnable() {
                @Override
                public void run() {
                    // Sends the restart command with a timeout of 100.
                    parent_.sendCommand("XRST", Integer.valueOf(100));
                }
            });
        }
    }

    /**
     * Allows user to specify a file to store on the device.
     */
    class StoreFileRunnable implements Runnable {
        @Override
        public void run() {
            JFileChooser fc = new JFileChooser();
            fc.setDialogTitle("Select a file to send");

            // Show open dialog; this method does not return until the dialog is closed
            int result = fc.showOpenDialog(JposServiceFrame.getInstance().getDialogParent());
            // Cancelling or an error in the chooser ends the action before any name is requested.
            if (result != JFileChooser.APPROVE_OPTION) {
                return;
            }

            final File f = fc.getSelectedFile();
            // A blank or cancelled name stops the store.
            final String asName = JOptionPane.showInputDialog(
                JposServiceFrame.getInstance().getDialogParent(), "Enter name to store as");
            if (asName == null || asName.trim().length() == 0) {
                return;
            }

            parent_.queueWorker(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A new strategy is built for each store and bound to the parent device
                        // before use.
                        DefaultDeviceUpdateStrategy strat = new DefaultDeviceUpdateStrategy();
                        strat.setDevice(parent_);
                        strat.storeFile(f, asName);
                    }
                    catch (RestartStoreFilesException ex) {
                        // A restart request from the store is printed to standard error and goes
                        // no further.
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

}

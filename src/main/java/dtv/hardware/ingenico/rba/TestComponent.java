/*
 * Builds a small Swing panel with one button for sending ad-hoc commands to the parent device.
 * Pressing the button starts a daemon thread that asks for a command and sends the resulting
 * message through the parent. Input starting with a digit is sent as raw bytes, with each "<FS>"
 * replaced by the 0x1C control character. Any other input is taken as the name of a no-argument
 * IMessageFactory method, which is called on the parent's factory to build the message.
 */
package dtv.hardware.ingenico.rba;

import dtv.hardware.ingenico.rba.message.IMessageFactory;
import dtv.hardware.ingenico.rba.message.Message;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class TestComponent extends JPanel {
    
    private static final long serialVersionUID = 1L;

    /**
     * Runs the task on a named daemon thread, which does not keep the JVM alive; the button
     * handler uses this to keep the blocking input dialog off the event thread.
     */
    static void start(final String argName, final Runnable argRunnable) {
    	final Thread t = new Thread(argRunnable, argName);
    	t.setDaemon(true);
        t.start();
        
    }
    final IngenicoRbaDevice parent_;
	private JButton commandButton_ = null;

	class CommandRunnable implements Runnable {

        @Override
        public void run() {
            // prompt for command to run
            final String result = JOptionPane.showInputDialog(null, "enter command to send");
            if (result == null) {
                return;
            }
            // Blank input sends nothing.
            if (result.trim().length() == 0) {
                return;
            }
            char c = result.charAt(0);

            Message m;
            try {
                // For example, "10<FS>x" becomes the bytes '1', '0', 0x1C, 'x'.
                if (c >= '0' && c <= '9') {
                    final String command = result.replaceAll("<FS>", "\u001c");
                    m = new Message(command.getBytes()) {
                    };
                } else {
                    // A name that matches no no-argument method throws NoSuchMethodException.
                    Method command = IMessageFactory.class.getMethod(result, (Class<?>[]) null);
                    m = (Message) command.invoke(parent_.getMessageFactory(), (Object[]) null);
                }
                parent_.send(m);
            } catch (Exception ex) {
                // Every failure is rethrown as an Error, which ends only this worker thread.
                throw new Error(ex);
            }
        }

	}

	/**
	 * This is the default constructor
	 */
	TestComponent(final IngenicoRbaDevice argParent) {
		super();
		parent_ = argParent;
		initialize();
	}

	/**
	 * This method initializes commandButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCommandButton() {
		// The button is created on the first call, and each later call returns that same instance.
		if (commandButton_ == null) {
			commandButton_ = new JButton();
			commandButton_.setText("command...");
			commandButton_.addActionListener(new ActionListener() {
				@Override
                public void actionPerformed(final ActionEvent e) {
					start("command-thread", new CommandRunnable());
				}
			});

		}
		return commandButton_;
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {

		// The single grid cell makes the button fill the panel.
		this.setLayout(new GridLayout(1, 1));
		this.setSize(new Dimension(310, 52));
		this.setBorder(BorderFactory.createTitledBorder("Ingenico RBA terminal"));
		this.add(getCommandButton(), null);

	}


}

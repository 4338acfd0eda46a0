package dtv.hardware.service.linedisplay;

import dtv.hardware.jcomm.DtvSerialPort;
import dtv.hardware.jcomm.PortDescriptor;

import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Single process per serial port (in use)
 *
 */
class SerialThread extends Thread {

    private static final Logger logger_ = LogManager.getLogger(SerialThread.class);
    private static Map<String, SerialThread> instanceMap_;

    /**
     * Gets the instance of the thread for the given port, creating a new one if none exists or the existing
     * one is shutting down.
     *
     * @param portDescriptor describes the serial port.
     * @param argStatusListener the listener to register with the thread.
     * @return a reference to the instance
     * @throws PortNotAvailableException if the port is busy
     * @throws NullPointerException if argStatusListener is null
     */
    public static SerialThread getInstance(final PortDescriptor portDescriptor, final IRs232StatusListener argStatusListener, final int argTimeout)
            throws PortNotAvailableException {
        if (argStatusListener == null) {
            throw new NullPointerException("status listener cannot be null");
        }
        try {

            SerialThread instance = null;
            if (instanceMap_ != null) {
                instance = instanceMap_.get(portDescriptor.getPortName());
            }
            if (instance == null) {
                instance = new SerialThread(portDescriptor, argTimeout);

            } else if (instance.isShutDownRequested()) {
                if (instance.isAlive()) {
                    //Wait a little to see if it will exit.
                    try {
                        instance.join(500);
                    } catch (InterruptedException e) {
                        //no worries
                    } finally {
                        instance.interrupt();
                    }

                }
                instance = new SerialThread(portDescriptor, argTimeout);
            } else if (!instance.portDescriptor_.equals(portDescriptor)) {
                throw new PortNotAvailableException(portDescriptor);
            }

            instance.registerListener(argStatusListener);
            return instance;
        } catch (Exception ex) {
            throw new PortNotAvailableException(portDescriptor, ex);
        }
    }

    private final List<IRs232Listener> listeners_;
    private final Queue<PortDataJob> dataQueue_;
    private volatile boolean isClearRequested_ = false;
    private volatile boolean isShutDownRequested_ = false;
    private DtvSerialPort port_;
    private PortDescriptor portDescriptor_;

    /**
     * Constructor
     *
     * @param portDescriptor describes the serial port.
     * @throws PortInUseException if the port is already in use
     * @throws UnsupportedCommOperationException if provided properties aren't applicable
     */
    private SerialThread(final PortDescriptor portDescriptor, final int argTimeout) throws NoSuchPortException, UnsupportedCommOperationException,
                                                                                    PortInUseException {
        super("SerialThread-"+portDescriptor.getPortName());
        if (instanceMap_ == null) {
            instanceMap_ = Collections.synchronizedMap(new HashMap<String, SerialThread>());
        }
        listeners_ = Collections.synchronizedList(new ArrayList<IRs232Listener>());
        dataQueue_ = new ConcurrentLinkedQueue<PortDataJob>();
        portDescriptor_ = portDescriptor;


        port_ = DtvSerialPort.openSerialPort(portDescriptor, argTimeout);
        instanceMap_.put(portDescriptor.getPortName(), this);
        start();
    }

    /**
     * Clears port output
     */
    public void clearOutput() {
        isClearRequested_ = true;
    }

    /**
     * Posts the given job to the port
     *
     * @param argJob
     */
    public void postData(final PortDataJob argJob) {
        dataQueue_.add(argJob);
    }

    public void postData(final String argData, final IRs232CompletionListener argCallback) {
        postData(new PortDataJob(argData, argCallback));
    }

    public void postData(final StringBuilder argData, final IRs232CompletionListener argCallback) {
        postData(new PortDataJob(argData, argCallback));
    }

    /**
     * Adds the given listener.
     * @param argListener
     */
    public void registerListener(final IRs232Listener argListener) {
        listeners_.add(argListener);
    }

    /**
     * Signifies that the given listener is done with this the port.
     *
     * @param argStatusListener
     */
    public void releaseInstance(final IRs232StatusListener argStatusListener) {
        removeListener(argStatusListener);
    }



    /**
     * Removes the given listener. If there are no listeners left, requests that this thread shuts down
     * @param argListener
     */
    public void removeListener(final IRs232Listener argListener) {
        listeners_.remove(argListener);
        if (listeners_.size() == 0) {
            requestShutdown();
        }
    }

    /**
     * {@inheritDoc}
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        try {


            PortDataJob popped = null;

            for (; ; ) {
                popped = dataQueue_.poll();
                if (isClearRequested_) {
                    dataQueue_.clear();
                    isClearRequested_ = false;
                } else if (popped != null) {
                    sendData(popped.getData(), popped.getCallback());
                }

                if (isShutDownRequested() || isShutDownRequested()) {
                    break;
                }


                try {
                    sleep(200);
                } catch (final InterruptedException ex) {
                    break;
                }

                if (isShutDownRequested()) {
                    break;
                }
            }
        } catch (Throwable ex) {
            logger_.fatal("caught exception", ex);
        } finally {
            port_.close();
            port_ = null;
            //find this thread in the map and remove it
            List<String> keysToRemove = instanceMap_.entrySet().stream().filter(e -> e.getValue() == this).map(e -> e.getKey()).collect(Collectors.toList());
            keysToRemove.stream().forEach(s -> instanceMap_.remove(s));
        }

    }

    /**
     * Sees if a shut down is being requested
     *
     * @return true if so
     */
    private boolean isShutDownRequested() {
        return isShutDownRequested_;
    }

    /**
     * Requests shutting down
     */
    private void requestShutdown() {
        isShutDownRequested_ = true;
    }

    /**
     * Sends data
     *
     * @param argData
     * @param argCallback
     */
    private void sendData(final String argData, final IRs232CompletionListener argCallback) {
        try {
            port_.write(argData);
            argCallback.outputComplete();
        } catch (final IOException ex) {
            argCallback.outputError(ex);
        }

    }
}

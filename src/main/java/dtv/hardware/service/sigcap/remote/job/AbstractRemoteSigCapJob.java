package dtv.hardware.service.sigcap.remote.job;

import dtv.hardware.service.sigcap.remote.RemoteSigCapHelper;
import dtv.hardware.service.sigcap.remote.RemoteSigCapMessageBuilder;
import dtv.hardware.service.sigcap.remote.RemoteSigCapMessageRequest;
import dtv.hardware.service.sigcap.remote.RemoteSigCapMessageResponse;
import dtv.hardware.service.sigcap.remote.RemoteSigCapService;
import dtv.util.ByteUtils;

import java.awt.Point;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base for jobs that poll the server. Each cycle opens a new socket, sends one request, reads one
 * response and then sleeps. Subclasses end the job by calling setComplete from their handlers.
 */
public abstract class AbstractRemoteSigCapJob implements Runnable,
        IRemoteSigCapJob {
    private static final Logger logger_ = LogManager.getLogger(AbstractRemoteSigCapJob.class);
    /**
     * Read once when the class loads, so a later change of log level does not switch the
     * per-response debug message on or off.
     */
    private static boolean isDebugEnabled_ = logger_.isDebugEnabled();
    protected boolean isComplete_ = false;
    protected RemoteSigCapService service_ = null;

    private Integer pollInterval_ = null;
    private String remoteHost_ = null;
    private Integer remotePort_ = null;
    private int requestId_ = -1;

    /**
     * Constructor.
     *
     * @param argService service that is controlling the signature capture functionality
     *
     * @throws IllegalArgumentException if the passed in service is null.
     */
    AbstractRemoteSigCapJob(RemoteSigCapService argService) {
        if (null == argService) {
            throw new IllegalArgumentException("Passed RemoteSigCapService should not be null");
        }
        isComplete_ = false;
        service_ = argService;
        // Fixed at construction and sent in every message of this job, so every poll of one job
        // refers to the same request id.
        requestId_ = Integer.valueOf(RemoteSigCapService.getRequestId());
    }

    /**
     * Returns whether or not this job is complete.
     *
     * @return true if the job is complete.
     */
    public boolean isComplete() {
        return isComplete_;
    }

    /**
     * The code called by the thread.
     *
     * @see Runnable#run()
     */
    @Override
    public void run() {
        // Each pass is one connection. The loop ends only after a handler or setComplete marks the
        // job complete.
        while (!isComplete()) {
            poll();
        }
    }

    /**
     * Sets whether or not this job is complete.
     *
     * @param argComplete true or false.
     */
    public void setComplete(boolean argComplete) {
        isComplete_ = argComplete;
    }

    /**
     * Used internally for jobs that poll.
     *
     * @param argPollInterval poll interval to set
     */
    public void setPollInterval(Integer argPollInterval) {
        pollInterval_ = argPollInterval;
    }

    /**
     * Creates the socket that will be used internally.
     *
     * @return Socket returns the created socket, or null if it could not be opened.
     */
    protected Socket createSocket() {
        Socket s = null;
        try {
            s = new Socket(InetAddress.getByName(getRemoteHost()), getRemotePort());
        } catch (IOException ex) {
            // The failure is only logged and null is returned. poll passes that case to
            // handleSocketError.
            logger_.error("CAUGHT EXCEPTION", ex);
        }
        return s;
    }

    /**
     * Gets the internal request id created at construction time.
     *
     * @return the request id used in all signature capture messages.
     */
    protected int getRequestId() {
        return requestId_;
    }

    /**
     * This method is called internally whenever a socket has failed to open. This allows subclasses to
     * customize their responses to such a failure.
     *
     * @return true or false. True indicates that poll will exit immediately without trying to
     *         do anything else and false means that the poll method will go on with the request.
     */
    protected abstract boolean handleSocketError();

    /**
     * While this object is active they will poll for updated status of a particular signature capture
     * transaction. Subclasses can send their messages and handle the messages that are coming in.
     */
    protected void poll() {
        // try-with-resources closes the socket at the end of every cycle. An IOException thrown by
        // close is caught by the outer catch.
        try (Socket s = createSocket()) {
        	if (s == null) {
        		// True ends this cycle without sending anything. The subclass decides whether the
        		// job is also marked complete.
        		boolean exitNow = handleSocketError();
        		if (exitNow) {
        			return;
        		}
        	}
        	RemoteSigCapMessageRequest requestMessage = getRequestMessage();
        	RemoteSigCapMessageResponse responseMessage = null;
        	writeMessage(s, requestMessage);
        	// The response is read on the same connection right after the write. Null means it
        	// could not be read, and no handler sees it.
        	responseMessage = readMessageResponse(s);
        	if (null != responseMessage) {
        		handleMessageResponse(responseMessage);
        	}
        	try {
        		// The sleep also follows a response that completed the job, so the last cycle
        		// still waits one interval before run sees completion.
        		Thread.sleep(getPollInterval());
        	} catch (InterruptedException ex) {
        		// Do nothing since we're about to loop again anyway.
        	}
        } catch (IOException ex) {
            logger_.warn("Error closing the socket in AbstractRemoteSigCapJob");
        }
    }

    /**
     * Gets the polling interval to use.
     *
     * @return poll interval in milliseconds.
     */
    private int getPollInterval() {
        if (null == pollInterval_) {
            // Read from the settings once (default 3000 ms). A value given earlier through
            // setPollInterval takes precedence.
            pollInterval_ = service_.get("PollInterval", 3000, true);
        }
        return pollInterval_.intValue();
    }

    /**
     * Gets the IP address of the server to which messages will be sent.
     *
     * @return String IP address of server.
     */
    private String getRemoteHost() {
        if (remoteHost_ == null) {
            remoteHost_ = service_.get("RemoteHost", "127.0.0.1", true);
        }
        return remoteHost_;
    }

    /**
     * Gets the port on the server to which messages will be sent.
     *
     * @return port number
     */
    private int getRemotePort() {
        if (remotePort_ == null) {
            remotePort_ = service_.get("RemotePort", 12001, true);
        }
        return remotePort_;
    }

    /**
     * The passed in message is the one that is returned from the server.
     * Error codes are passed to {@link #handleErrorCode(int)}, all other responses to
     * {@link #handleResponse(RemoteSigCapMessageResponse)}.
     *
     * @param argResponseMessage The response message from the server.
     */
    private void handleMessageResponse(RemoteSigCapMessageResponse argResponseMessage) {
        int code = argResponseMessage.getResponseCode();
        int length = argResponseMessage.getDataLength();
        if (isDebugEnabled_) {
            String responseMsg = RemoteSigCapHelper.getStringForResponseCode(code);
            if (length > 0) {
                responseMsg += " received data (" + length + ") bytes.";
            }
            logger_.debug(responseMsg);
        }
        // Error codes never reach handleResponse. The debug line above is written for both kinds
        // of code.
        if (RemoteSigCapHelper.isErrorCode(code)) {
            handleErrorCode(code);
            return;
        }
        handleResponse(argResponseMessage);
    }

    /**
     * Reads the response from the socket connection. If a response is returned then a RemoteSigCapMessageResponse object is created from
     * the resulting data, otherwise null is returned.
     *
     * @param argSocket The socket to read from.
     *
     * @return RemoteSigCapMessageResponse The response read, or null on an I/O error (including a
     *         response cut short by the end of the stream).
     */
    private RemoteSigCapMessageResponse readMessageResponse(Socket argSocket) {
        RemoteSigCapMessageResponse retVal = RemoteSigCapMessageBuilder.createDefaultResponse();
        String strBuffer = "FFFFFFFFFFFFFFFF";
        byte[] buffer = new byte[16];
        // The filler only gives the buffer its 16 bytes. Every byte is overwritten before use,
        // because short headers are rejected below.
        buffer = strBuffer.getBytes();
        byte[] intHolder = new byte[4];
        try {
            InputStream iStream = argSocket.getInputStream();
            // The header is four 4-byte ints: request code (bytes 0-3), request id (4-7), response
            // code (8-11) and data length (12-15). read may return fewer bytes than asked, so the
            // loop fills in the rest.
            int bytesRead = iStream.read(buffer, 0, 16);
            int byteCount = bytesRead;
            // read returns -1 at the end of the stream; a short header is an I/O error
            while (bytesRead > 0 && byteCount < 16) {
                bytesRead = iStream.read(buffer, byteCount, 16 - byteCount);
                byteCount = byteCount + bytesRead;
            }
            // If the first read returns -1, byteCount is -1. That is why the message clamps it to
            // 0.
            if (byteCount < 16) {
                throw new EOFException("response header ended after " + Math.max(byteCount, 0) + " bytes");
            }
            System.arraycopy(buffer, 0, intHolder, 0, 4);
            retVal.setRequestCode(ByteUtils.toInt(intHolder));
            System.arraycopy(buffer, 4, intHolder, 0, 4);
            retVal.setRequestId(ByteUtils.toInt(intHolder));
            System.arraycopy(buffer, 8, intHolder, 0, 4);
            retVal.setResponseCode(ByteUtils.toInt(intHolder));
            System.arraycopy(buffer, 12, intHolder, 0, 4);
            retVal.setDataLength(ByteUtils.toInt(intHolder));
            // The data length counts points, not bytes. Each point takes 8 more bytes, so a length
            // of 3 reads 24 bytes. A length of zero or less leaves points null.
            if (retVal.getDataLength() > 0) {
                int nDataLength = retVal.getDataLength();
                List<Point> list = readPointsFromResponse(iStream, nDataLength);
                retVal.setPoints(list);
            } else {
                retVal.setPoints(null);
            }
        } catch (IOException ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
            // A header or point list cut short and any other read error all give null, and the
            // request is sent again on the next poll.
            return null;
        }
        return retVal;
    }

    /**
     * Reads the list of points that are returned from the server after a signature has been captured.
     *
     * @param argIStream the input stream
     * @param argDataLength the expected number of points
     *
     * @return list of Point objects.
     *
     * @exception IOException thrown if any I/O error occurs, EOFException if the stream ends first.
     */
    private List<Point> readPointsFromResponse(InputStream argIStream, int argDataLength) throws IOException {
        logger_.debug("**********************************");
        byte[] buffpair = new byte[8];
        byte[] intHolder = new byte[4];
        List<Point> list = new ArrayList<Point>();
        String baseBytes = "FFFFFFFF";
        // Each point is two 4-byte ints, x first, then y.
        for (int i = 0; i < argDataLength; i++) {
            buffpair = baseBytes.getBytes();
            int bytesRead = argIStream.read(buffpair, 0, 8);
            int byteTotal = bytesRead;
            // as for the header: -1 is the end of the stream, and a point cut short is an error
            while (bytesRead > 0 && byteTotal < 8) {
                bytesRead = argIStream.read(buffpair, byteTotal, 8 - byteTotal);
                byteTotal = byteTotal + bytesRead;
            }
            if (byteTotal < 8) {
                throw new EOFException("response ended within point " + i);
            }
            System.arraycopy(buffpair, 0, intHolder, 0, 4);
            int x0 = ByteUtils.toInt(intHolder);
            System.arraycopy(buffpair, 4, intHolder, 0, 4);
            int y0 = ByteUtils.toInt(intHolder);
            list.add(new Point(x0, y0));

            // The lambda builds the string only when debug logging is on.
            logger_.debug(() -> x0 + "," + y0);
        }
        logger_.debug("**********************************");
        return list;
    }

    /**
     * Writes the passed message to the socket.
     *
     * @param argSocket The socket to which the message is written
     * @param argMessage The message that will be written.
     */
    private void writeMessage(Socket argSocket, RemoteSigCapMessageRequest argMessage) {
        byte[] bytes = RemoteSigCapMessageBuilder.getBytesForMessageRequest(argMessage);
        // An empty encoding sends nothing, but poll still goes on to read a response.
        if (0 == bytes.length) {
            return;
        }
        try {
            OutputStream oStream = argSocket.getOutputStream();
            oStream.write(bytes);
            oStream.flush();
        } catch (IOException ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
        }
    }
}

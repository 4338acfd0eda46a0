/*
 * Callable that sends one RemotePrintJob to a host over a new TCP socket as a single framed
 * message: one message-type byte, a four-byte content length, then the job's XML in UTF-8. The
 * host, port and job must be set through the protected setters before call(). A missing host or
 * port fails with IllegalStateException before any data is built. Opening the connection is
 * retried once, after 50 ms, before call gives up with an IOException.
 */
package dtv.hardware.service.posprinter;

import dtv.hardware.posprinting.IRemotePrintConstants;
import dtv.util.ByteUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RemotePrintSender
    implements Callable<Void> {

  private static final Logger LOG = LogManager.getLogger(RemotePrintSender.class);

  private RemotePrintJob _remotePrintJob;

  private String _host;
  /**
   * -1 means the port has not been set; setHostPort cannot store -1, so call uses this value to
   * detect a missing port.
   */
  private int _hostPort = -1;

  @Override
  public Void call()
      throws IOException {
    if (_host == null) {
      throw new IllegalStateException("no host");
    }
    if (_hostPort == -1) {
      throw new IllegalStateException("no host port");
    }
    Socket socket = null;
    try {
      String contents = _remotePrintJob.getContents();
      byte[] contentBytes = contents.getBytes(StandardCharsets.UTF_8);
      final int size = contentBytes.length;
      LOG.debug(() -> "size:" + size);
      // Five header bytes come first: the type at offset 0 and the length at offsets 1 to 4, with
      // the content starting at offset 5. For example, 300 bytes of XML give a 305-byte message.
      byte[] out = new byte[5 + size];
      // Message Type: 203 (CB)
      out[0] = IRemotePrintConstants.START_PRINT_JOB;
      // Length of the contents
      ByteUtils.toByteArray(size, out, 1);
      System.arraycopy(contentBytes, 0, out, 5, size);
      try {
        // The first attempt resolves the host through InetAddress. If it fails, the second attempt
        // uses the host-string constructor, and if that also fails its error text becomes the
        // IOException thrown.
        socket = new Socket(InetAddress.getByName(_host), _hostPort);
      } catch (Exception ex) {
        LOG.error("caught exception 1 opening socket", ex);
        try {
          Thread.sleep(50);
          socket = new Socket(_host, _hostPort);
        } catch (Exception ex2) {
          LOG.error("caught exception 2 opening socket", ex2);
          throw new IOException(ex2.toString());
        }
      }
      // Closing a socket's output stream also closes the socket; the finally block closes it
      // again, which has no further effect.
      try (OutputStream stream = socket.getOutputStream()) {
        stream.write(out);
        stream.flush();
      }
    } finally {
      if (socket != null) {
        try {
          socket.close();
        } catch (IOException ex) {
          LOG.warn("Error closing the socket in RemotePrintSender");
        }
      }
    }
    return null;
  }

  protected void setHost(String argHost) {
    this._host = argHost;
  }

  protected void setHostPort(int argPort) {
    // Only ports 1 to 65535 are accepted, so 0 and negative values, including the -1 sentinel, are
    // rejected.
    if (argPort <= 0 || argPort > 65535) {
      throw new IllegalArgumentException("port out of range: " + argPort);
    }
    this._hostPort = argPort;
  }

  protected void setRemotePrintJob(RemotePrintJob argRemotePrintJob) {
    this._remotePrintJob = argRemotePrintJob;
  }

}

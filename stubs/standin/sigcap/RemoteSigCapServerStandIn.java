package standin.sigcap;

import dtv.hardware.service.sigcap.remote.job.IRemoteSigCapConstants;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * STAND-IN for the remote signature-capture server that RemoteSigCapService polls over TCP on
 * localhost. It speaks the project's message format (RemoteSigCapMessage): a header of four big-endian
 * ints (request code, request id, response code, data length) and the data; a signature is sent
 * as data length = number of points, each point two ints. Get answers "pending" until
 * {@link #sign(Point...)} gives the points, then "complete" with those points once; Cancel drops
 * them and answers "ok"; SetText keeps the text and answers "ok". It serves one capture at a time,
 * whatever the request id. Run on its own, main(port) signs each stdin line "x,y x,y -1,-1 ...".
 */
public class RemoteSigCapServerStandIn implements Closeable, IRemoteSigCapConstants {
    private static final Logger LOG = LogManager.getLogger(RemoteSigCapServerStandIn.class);

    private final ServerSocket server_;
    private Point[] points_;
    private volatile String text_;

    /**
     * Listens on localhost.
     *
     * @param argPort the port (0 for any free port)
     */
    public RemoteSigCapServerStandIn(int argPort) throws IOException {
        server_ = new ServerSocket(argPort, 10, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "RemoteSigCapServerStandIn");
        t.setDaemon(true);
        t.start();
    }

    public static void main(String[] args) throws IOException {
        try (RemoteSigCapServerStandIn server =
                new RemoteSigCapServerStandIn((args.length > 0) ? Integer.parseInt(args[0]) : 12001)) {
            System.out.println("Signature server on port " + server.getPort() + "; type points to sign");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                List<Point> points = new ArrayList<>();
                for (String pair : line.trim().split("\\s+")) {
                    String[] xy = pair.split(",");
                    if (xy.length == 2) {
                        points.add(new Point(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim())));
                    }
                }
                server.sign(points.toArray(new Point[0]));
            }
        }
    }

    /** The port the server listens on. */
    public int getPort() {
        return server_.getLocalPort();
    }

    /** The text of the last SetText request, or null. */
    public String getText() {
        return text_;
    }

    /** The customer signs: the next Get request is answered with these points. */
    public synchronized void sign(Point... argPoints) {
        points_ = argPoints.clone();
    }

    @Override
    public void close() throws IOException {
        server_.close();
    }

    private void serve() {
        while (!server_.isClosed()) {
            try (Socket s = server_.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                try {
                    while (true) {
                        answer(in, out);
                    }
                } catch (EOFException ex) {
                    // the client closed the connection after its request
                }
            } catch (IOException ex) {
                if (!server_.isClosed()) {
                    LOG.warn("request failed", ex);
                }
            }
        }
    }

    private void answer(DataInputStream argIn, DataOutputStream argOut) throws IOException {
        int code = argIn.readInt();
        int id = argIn.readInt();
        argIn.readInt();
        byte[] data = new byte[argIn.readInt()];
        argIn.readFully(data);
        LOG.info("request {} id {}", code, id);
        Point[] points = null;
        int response = SIG_STATUS_OK;
        synchronized (this) {
            if (code == SIG_REQ_GET) {
                points = points_;
                points_ = null;
                response = (points == null) ? SIG_STATUS_PENDING : SIG_STATUS_COMPLETE;
            } else if (code == SIG_REQ_CANCEL) {
                points_ = null;
            } else if (code == SIG_REQ_SET_TEXT) {
                text_ = new String(data, StandardCharsets.UTF_8);
            } else {
                response = SIG_STATUS_CLIENT_ERROR;
            }
        }
        argOut.writeInt(code);
        argOut.writeInt(id);
        argOut.writeInt(response);
        argOut.writeInt((points == null) ? 0 : points.length);
        if (points != null) {
            for (Point p : points) {
                argOut.writeInt(p.x);
                argOut.writeInt(p.y);
            }
        }
        argOut.flush();
    }
}

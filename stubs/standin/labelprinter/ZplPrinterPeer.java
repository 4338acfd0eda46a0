package standin.labelprinter;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * STAND-IN for a ZPL label printer on the network: a TCP listener on localhost (port 9100, the
 * printers' raw port, unless told otherwise; 0 for a free one) that takes one connection at a time,
 * keeps every label format (^XA ... ^XZ) it receives and appends each to a file if given one. It can
 * play a printer that goes offline after a number of connections. Run on its own:
 * {@code java standin.labelprinter.ZplPrinterPeer [port [file]]}.
 */
public class ZplPrinterPeer implements Closeable {

    private static final Logger LOG = LogManager.getLogger(ZplPrinterPeer.class);

    private final ServerSocket server_;
    private final File file_;
    private final List<String> labels_ = new ArrayList<>();

    /**
     * Starts listening.
     *
     * @param argPort the port on localhost
     * @param argFile the file the labels are appended to, or null
     * @param argConnections the connections it answers before it stops listening; 0 for no limit
     */
    public ZplPrinterPeer(int argPort, File argFile, int argConnections) throws IOException {
        server_ = new ServerSocket(argPort, 50, InetAddress.getLoopbackAddress());
        file_ = argFile;
        Thread t = new Thread(() -> serve(argConnections), "ZplPrinterPeer-" + argPort);
        t.setDaemon(true);
        t.start();
    }

    public static void main(String[] args) throws Exception {
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : 9100;
        File file = (args.length > 1) ? new File(args[1]) : null;
        new ZplPrinterPeer(port, file, 0);
        LOG.info("ZPL printer stand-in listening on localhost:{}", port);
        Thread.currentThread().join();
    }

    /**
     * Waits until at least the given number of labels have arrived (or the timeout passed).
     *
     * @return the labels received so far, in order
     */
    public synchronized List<String> awaitLabels(int argCount, long argTimeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + argTimeoutMillis;
        while ((labels_.size() < argCount) && (System.currentTimeMillis() < end)) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return new ArrayList<>(labels_);
    }

    /** @return the port it listens on (a free one if 0 was asked for) */
    public int getPort() {
        return server_.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server_.close();
    }

    private void serve(int argConnections) {
        int served = 0;
        try (ServerSocket server = server_) {
            while ((argConnections == 0) || (served < argConnections)) {
                try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                    if (++served == argConnections) {
                        server.close(); // offline from here on
                    }
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    // Labels are kept only once the sender closes the connection, since transferTo
                    // reads to the end of the stream; a printer on the raw port prints each format
                    // as it arrives.
                    in.transferTo(data);
                    receive(data.toString(StandardCharsets.UTF_8));
                }
            }
        }
        catch (IOException ex) {
            if (!server_.isClosed()) {
                LOG.error("ZPL printer stand-in stopped", ex);
            }
        }
    }

    private void receive(String argData) throws IOException {
        int start = argData.indexOf("^XA");
        while (start >= 0) {
            int end = argData.indexOf("^XZ", start);
            if (end < 0) {
                break;
            }
            String label = argData.substring(start, end + 3);
            LOG.info("label received: {}", label);
            if (file_ != null) {
                Files.writeString(file_.toPath(), label + System.lineSeparator(), StandardOpenOption.CREATE,
                        StandardOpenOption.APPEND);
            }
            synchronized (this) {
                labels_.add(label);
                notifyAll();
            }
            start = argData.indexOf("^XA", end);
        }
    }
}

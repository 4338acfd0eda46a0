package dtv.ipc.server;

import dtv.ipc.IpcForm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves IPC calls over HTTP on the loopback address: a call to http://127.0.0.1:port/name, with its parameters form-encoded in
 * the body, goes to the service registered under that name, and its answer map comes back
 * form-encoded with status 200. An unknown name answers 404 and a failing service 500, each with
 * an "errorMessage" parameter.
 */
public class IpcServer {
    private static final Logger LOG = LogManager.getLogger(IpcServer.class);

    private final int port_;
    private final Map<String, IIpcService> services_;
    private HttpServer server_;
    private ExecutorService executor_;

    /**
     * @param argPort the port to listen on (0 for any free port)
     * @param argServices the services by name
     */
    public IpcServer(int argPort, Map<String, IIpcService> argServices) {
        port_ = argPort;
        // Copied so later changes to the caller's map cannot add or remove services. After this
        // the map is only read, from the handler threads.
        services_ = new HashMap<>(argServices);
    }

    /** Starts listening; a port already in use is logged, so the hardware layer starts without the server. */
    public synchronized void start() throws IOException {
        // A second start while running does nothing.
        if (server_ != null) {
            return;
        }
        HttpServer server;
        try {
            // Bound to loopback only, so the services are reachable from this host alone. A
            // backlog of 0 leaves the queue length to the system default.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port_), 0);
        } catch (BindException ex) {
            LOG.error("IPC server cannot listen on port " + port_, ex);
            // server_ stays null, so getPort keeps giving the configured port, stop does nothing
            // and start can be tried again. Other IOExceptions propagate.
            return;
        }
        server.createContext("/", this::handle);
        // Daemon threads, so a running server does not keep the JVM alive.
        executor_ = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "IpcServer-" + port_);
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor_);
        server.start();
        server_ = server;
        LOG.info("IPC server listening on port {} for {}", getPort(), services_.keySet());
    }

    /** Stops listening. */
    public synchronized void stop() {
        if (server_ != null) {
            server_.stop(0);
            executor_.shutdown();
            server_ = null;
        }
    }

    /** @return the port listened on, or the configured port when not started */
    public synchronized int getPort() {
        // With port 0 the system picks the port, which is known only once bound.
        return server_ == null ? port_ : server_.getAddress().getPort();
    }

    private void handle(HttpExchange argExchange) throws IOException {
        String requester = argExchange.getRemoteAddress().getAddress().getHostAddress() + ":"
                + argExchange.getRemoteAddress().getPort();
        // The path after the leading slash, percent-decoded, is the service name; a call to "/"
        // looks up the empty name.
        String name = URLDecoder.decode(argExchange.getRequestURI().getRawPath().substring(1), StandardCharsets.UTF_8);
        Map<String, String> answer;
        int code;
        try (InputStream in = argExchange.getRequestBody()) {
            Map<String, String> params = IpcForm.decode(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            IIpcService service = services_.get(name);
            if (service == null) {
                code = 404;
                answer = error("no IPC service named [" + name + "]", null);
            } else {
                LOG.debug("IPC call to {} from {}", name, requester);
                answer = service.invoke(new IpcRequest(params, requester));
                code = 200;
            }
        } catch (RuntimeException ex) {
            LOG.error("IPC service [" + name + "] failed", ex);
            code = 500;
            answer = error(ex.getMessage(), ex);
        }
        byte[] body = IpcForm.encode(answer).getBytes(StandardCharsets.UTF_8);
        argExchange.getResponseHeaders().set("Content-Type", IpcForm.CONTENT_TYPE);
        // -1 tells the HTTP server there is no body; 0 would mean chunked encoding.
        argExchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = argExchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> error(String argMessage, Exception argEx) {
        Map<String, String> map = new HashMap<>();
        map.put("successful", "false");
        // The message is null for an exception that has none.
        map.put("errorMessage", argMessage);
        if (argEx != null) {
            map.put("errorType", argEx.getClass().getSimpleName());
        }
        return map;
    }
}

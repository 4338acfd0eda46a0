/*
 * Sends an IPC call over HTTP: the parameter map is form-encoded and posted to a service path on
 * the given host and port, and the answer body is decoded back into a map alongside the status
 * code. setConnectionEndpoint must be called before call(); the parameter map and timeouts are
 * optional.
 */
package dtv.ipc.client;

import dtv.ipc.IHostConnectInfo;
import dtv.ipc.IPCException;
import dtv.ipc.IpcForm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Calls an IPC service: posts the parameter map, form-encoded, to http://host:port/serviceName
 * and reads the answer map the same way. One call per instance setup; not thread-safe.
 */
public class Client {
    private static final Logger LOG = LogManager.getLogger(Client.class);

    private IHostConnectInfo host_;
    private String serviceName_;
    /**
     * May stay null: IpcForm.encode then yields "", so the request body is empty.
     */
    private Map<String, String> params_;
    private int connectTimeoutMillis_ = 10000;
    private int readTimeoutMillis_ = 60000;

    public void setConnectionEndpoint(IHostConnectInfo argHost, String argServiceName) {
        host_ = argHost;
        serviceName_ = argServiceName;
    }

    public void setParameterMap(Map<String, String> argParams) {
        params_ = argParams;
    }

    public void setConnectTimeoutMillis(int argMillis) {
        connectTimeoutMillis_ = argMillis;
    }

    public void setReadTimeoutMillis(int argMillis) {
        readTimeoutMillis_ = argMillis;
    }

    /**
     * Places the call.
     *
     * @return the status code and answer map of the service
     * @throws IPCException if no endpoint is set or the peer cannot be reached or read
     */
    public IPCClientResponse call() {
        if (host_ == null || serviceName_ == null) {
            throw new IPCException("no connection endpoint set");
        }
        HttpURLConnection conn = null;
        try {
            // The service name is URL-encoded so it forms one path segment; the host is given as
            // its numeric address, which needs no further name lookup.
            URL url = new URL("http", host_.getAddress().getHostAddress(), host_.getPort(),
                    "/" + URLEncoder.encode(serviceName_, StandardCharsets.UTF_8));
            LOG.debug("calling {}", url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(connectTimeoutMillis_);
            conn.setReadTimeout(readTimeoutMillis_);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", IpcForm.CONTENT_TYPE);
            byte[] body = IpcForm.encode(params_).getBytes(StandardCharsets.UTF_8);
            // Must be set before getOutputStream; it sends a Content-Length header instead of
            // buffering the body.
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int code = conn.getResponseCode();
            // Statuses of 400 and above carry their body on the error stream, which may be null;
            // then answer stays "" and decodes to an empty map.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String answer = "";
            if (in != null) {
                try (InputStream is = in) {
                    answer = new String(is.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            // The status is passed as text, e.g. 200 becomes "200".
            return new IPCClientResponse(String.valueOf(code), IpcForm.decode(answer));
        } catch (IOException ex) {
            // Connect or read timeouts arrive here too, since SocketTimeoutException is an
            // IOException.
            throw new IPCException(ex);
        } finally {
            if (conn != null) {
                // Runs on success and failure alike, so the connection is released either way.
                conn.disconnect();
            }
        }
    }
}

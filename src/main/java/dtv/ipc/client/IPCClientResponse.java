package dtv.ipc.client;

import java.util.Map;

/**
 * The answer to an IPC call: the HTTP status code as text and the answer parameters.
 */
public class IPCClientResponse {
    private final String responseCode_;
    private final Map<String, String> paramMap_;

    /**
     * The map is kept as given, not copied, so later changes the caller makes to it show through
     * getParamMap and toString.
     */
    public IPCClientResponse(String argResponseCode, Map<String, String> argParamMap) {
        responseCode_ = argResponseCode;
        paramMap_ = argParamMap;
    }

    /** @return the answer parameters, never null */
    public Map<String, String> getParamMap() {
        return paramMap_;
    }

    /** @return the status code, e.g. "200" */
    public String getResponseCode() {
        return responseCode_;
    }

    @Override
    public String toString() {
        return responseCode_ + " " + paramMap_;
    }
}

package dtv.ipc.server;

import java.util.Collections;
import java.util.Map;

/**
 * A call received by the IPC server.
 */
public class IpcRequest {
    private final Map<String, String> params_;
    private final String requesterDescription_;

    public IpcRequest(Map<String, String> argParams, String argRequesterDescription) {
        // Services get a read-only view, but it wraps the caller's map rather than copying it, so
        // later changes to that map still show.
        params_ = Collections.unmodifiableMap(argParams);
        requesterDescription_ = argRequesterDescription;
    }

    /** @return the parameters sent by the caller */
    public Map<String, String> getParams() {
        return params_;
    }

    /** @return who sent the call (its address and port) */
    public String getRequesterDescription() {
        return requesterDescription_;
    }

    @Override
    public String toString() {
        // Only parameter names are printed, so logging a request leaves out the parameter values.
        return "IpcRequest[from=" + requesterDescription_ + ";params=" + params_.keySet() + "]";
    }
}

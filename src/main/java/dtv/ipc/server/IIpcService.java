package dtv.ipc.server;

import java.util.Map;

/**
 * A service that the IPC server hands the calls made to its name.
 */
public interface IIpcService {

    /** @return the answer parameters */
    Map<String, String> invoke(IpcRequest argRequest);
}

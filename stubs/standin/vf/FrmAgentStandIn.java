package standin.vf;

import dtv.hardware.service.DtvJposEntry;
import dtv.util.DtvThreadFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jpos.events.DirectIOEvent;
import jpos.loader.JposServiceInstance;
import jpos.services.LineDisplayService12;

import standin.ProxyService;

/**
 * STAND-IN for a Verifone terminal running the FRM agent, played as the JavaPOS LineDisplay service
 * whose directIO(100, {1}, command) the device uses (jpos.xml: serviceClass
 * standin.vf.FrmAgentStandIn with the project's ServiceInstanceFactory). Answers go out on its own
 * thread as DirectIOEvents whose object is the answer's fields joined by FS: every command gets
 * "command FS 1", except XVER (the version fields), XLRS (count 1), SFL blocks (each XDAT is
 * answered and the last one, flagged N, is followed by "SFL FS 1"), and the commands that get no
 * answer: low-level ones (digits, S0n), XLED and XRSTAPP. {@link #press} raises the agent's XEVT
 * button event and {@link #sign} the XSIG answer with a short 3-byte ASCII signature. Every
 * command received is kept in {@link #COMMANDS}.
 */
public class FrmAgentStandIn extends ProxyService {

    /** The commands received, oldest first. */
    public static final List<String> COMMANDS = new CopyOnWriteArrayList<>();

    private static final String FS = "\u001c";
    private static volatile FrmAgentStandIn current_;

    private final ExecutorService answers_ =
            Executors.newSingleThreadExecutor(DtvThreadFactory.makeForDaemons("FrmAgentStandIn"));

    public static JposServiceInstance getInstance(DtvJposEntry argEntry) {
        current_ = new FrmAgentStandIn();
        return make(LineDisplayService12.class, current_);
    }

    /** The customer touches control <code>argControl</code> of form <code>argForm</code>. */
    public static void press(String argForm, int argControl) {
        current_.answer("XEVT", argForm, String.valueOf(argControl), "1");
    }

    /** The customer signs and accepts: a stroke from (16,16) moving twice by (8,8). */
    public static void sign() {
        current_.answer("XSIG", "`\"\" !! !! p");
    }

    @Override
    protected Object handle(String argMethod, Object[] argArgs) {
        if (!"directIO".equals(argMethod)) {
            return UNHANDLED;
        }
        String command = String.valueOf(argArgs[2]);
        COMMANDS.add(command);
        String head = command.split(FS, 2)[0];
        switch (head) {
            case "XVER":
                answer(head, "OS=RFS300 V3.00.0", "APP=FRMAGENT 1.0", "UNITID=STANDIN");
                break;
            case "XLRS":
                answer(head, "1");
                break;
            case "XDAT":
                answer(head, "1");
                if (command.charAt(5) == 'N') {
                    answer("SFL", "1");
                }
                break;
            case "XLED":
            case "XRSTAPP":
                break;
            default:
                if (!head.matches("(\\d|S0\\d).*")) {
                    answer(head, "1");
                }
        }
        return null;
    }

    private void answer(String... argFields) {
        answers_.execute(() -> callbacks().fireDirectIOEvent(
                new DirectIOEvent(callbacks().getEventSource(), 100, 0, String.join(FS, argFields))));
    }
}

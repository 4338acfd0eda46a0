/*
 * Provides receipt-tracing operations as a management bean. traceRcpt hands a directory and a
 * receipt type to the injected receipt builder. viewReceipt takes the current transaction from the
 * injected scope, parses a line width and calls appendReceipt, which turns element tracing on or
 * off through a system property, renders each receipt of the transaction as HTML, and then
 * restores the property. The line width and reprint flag are set on the shared injected HTML
 * helper before each render.
 */
package dtv.hardware.rcptbuilding.config;

import dtv.hardware.rcptbuilding.HtmlRcptHelper;
import dtv.hardware.rcptbuilding.IRcpt;
import dtv.hardware.rcptbuilding.IRcptBuilder;
import dtv.jmx.AbstractDtvMBean;
import dtv.pos.framework.scope.TransactionScope;
import dtv.xst.dao.trn.IPosTransaction;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.inject.Inject;
import javax.inject.Provider;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RcptTrace
        extends AbstractDtvMBean {

    private static final Logger _logger = LogManager.getLogger(RcptTrace.class);

    @Inject
    private Provider<TransactionScope> _transactionScope;
    @Inject
    private IRcptBuilder _rcptBuilder;
    @Inject
    private HtmlRcptHelper hrh;

    public RcptTrace() {

    }

    public void startMBean() {

    }

    /**
     * A path that does not exist on disk is passed to the builder as null instead of as a File.
     */
    public String traceRcpt(String argDir, String argRcptType) {
        File dir = new File(argDir);

        if (!dir.exists()) {
            dir = null;
        }

        return _rcptBuilder.traceRcpt(dir, argRcptType);
    }

    /**
     * An exception while getting the transaction is logged, and whatever was appended so far is
     * returned, which may be an empty string. Rendering errors are caught inside appendReceipt and
     * written into the output instead.
     */
    public String viewReceipt(boolean argOriginal, boolean argSuppressTrace, String argLineCharacters) {
        StringBuilder sb = new StringBuilder();

        try {
            IPosTransaction t = _transactionScope.get().getTransaction();

            if (t == null) {
                sb.append("no transaction");
            } else {
                int lineCharacters = getLineCharacters(argLineCharacters);
                boolean reprint = !argOriginal;
                boolean trace = !argSuppressTrace;

                appendReceipt(sb, t, lineCharacters, reprint, trace);
            }
        } catch (Exception ex) {
            _logger.error("CAUGHT EXCEPTION", ex);
        }

        return sb.toString();
    }

    private void appendReceipt(StringBuilder sb,
                               IPosTransaction argTrans,
                               int argLineCharacters,
                               boolean argReprint,
                               boolean argTrace) {
        // Keeps the earlier value so the finally block can restore it. Boolean.getBoolean is true
        // only when the property equals "true", ignoring case, so an unset property is put back as
        // "false" rather than removed.
        boolean wasTracing = Boolean.getBoolean("dtv.hardware.rcptbuilding.RcptElementFactory.trace");

        System.setProperty("dtv.hardware.rcptbuilding.RcptElementFactory.trace", String.valueOf(argTrace));

        // Greys out text in small tags, which is where lowlightTracing puts the trace markers.
        sb.append("<style type=\"text/css\">small {color: #C0C0C0}</style>");

        try {
            hrh.setLineCharacters(argLineCharacters);
            hrh.setReprint(argReprint);

            // Each receipt gets a bold header in the form "[id] xN @primary or @backup", taken
            // from its document id, print count and the two printer types.
            for (IRcpt rcpt : _rcptBuilder.getRcpts(argTrans)) {
                sb.append("\n<b><font size=large>[");
                sb.append(rcpt.getDocumentId());
                sb.append("] x");
                sb.append(rcpt.getPrintCount());
                sb.append(" @");
                sb.append(rcpt.getPrinterTargetInfo().getPrinterType());
                sb.append(" or @");
                sb.append(rcpt.getPrinterTargetInfo().getBackupPrinterType());
                sb.append("</font></b>\n");

                String html = hrh.toHtml(rcpt);

                if (argTrace) {
                    html = lowlightTracing(html);
                }

                sb.append(html);
            }
        } catch (Throwable ex) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);

            ex.printStackTrace(pw);
            sb.append("<br/>!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!<br/>");
            sb.append(toHtmlString(sw.getBuffer()));
            sb.append("<br/>!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!<br/>");
        } finally {
            System.setProperty("dtv.hardware.rcptbuilding.RcptElementFactory.trace", String.valueOf(wasTracing));
        }
    }

    private int getLineCharacters(String argLineCharacters) {
        // Defaults to 44 columns. Text that does not parse, including null, keeps the default, and
        // so does zero or a negative number: "0" gives 44, while "32" gives 32.
        int result = 44;

        try {
            int chars = Integer.parseInt(argLineCharacters);

            if (chars > 0) {
                result = chars;
            }
        } catch (Exception ex) {
            _logger.debug("CAUGHT EXCEPTION", ex);
        }

        return result;
    }

    /**
     * Wraps each trace marker, from "***section::" through the next ")", in small tags. Trace for
     * "a***section::x)b": the marker is found at 1 and "<small>" is inserted there, the search
     * skips past the marker, ")" is found and passed, and "</small>" is inserted, giving
     * "a<small>***section::x)</small>b". If a marker has no ")" after it, the loop stops after its
     * opening tag has been inserted.
     */
    private String lowlightTracing(String argHtml) {
        // Gives the buffer ten percent more capacity than the input to make room for the inserted
        // tags.
        StringBuilder sb = new StringBuilder((int) (argHtml.length() * 1.1)).append(argHtml);
        int index = 0;

        while (true) {
            index = sb.indexOf("***section::", index);

            if (index != -1) {
                sb.insert(index, "<small>");
                index += "***section::".length() + "<small>".length();

                index = sb.indexOf(")", index);

                if (index != -1) {
                    index++;
                    sb.insert(index, "</small>");
                    index += "</small>".length();
                } else {
                    break;
                }
            } else {
                break;
            }
        }

        return sb.toString();
    }
}

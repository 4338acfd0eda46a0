/*
 * Serves remote print requests against the injected print queue and writes every reply as string
 * entries into the caller's map. processJob translates the incoming job to a receipt, enqueues it
 * under the requester and reports the assigned id with its status. Status and wait requests find
 * the job by id among the queue's current jobs through getJob. Successful replies carry jobStatus,
 * successful and jobId, while failures during a wait carry errorType, errorMessage and, for
 * JavaPOS causes, errorCode. isEnabled ties the whole handler to the queue's remote-queueing
 * setting.
 */
package dtv.hardware.posprinting;

import dtv.hardware.rcptbuilding.IRcpt;
import dtv.hardware.service.posprinter.RemotePrintJob;

import java.util.Map;

import javax.inject.Inject;

import jpos.JposException;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.EntryMessage;

public class RemotePrintHandler extends AbstractRemotePrintHandler {

    private static final Logger LOG = LogManager.getLogger();

    @Inject
    private IPrintQueue _printQueue;

    @Override
    protected void handleStatusRequest(Map<String, String> argResponseMap, int argJobId) {
        EntryMessage entry = LOG.traceEntry("RemotePrintHandler.handleStatusRequest({})", argJobId);
        PosPrintJob job = getJob(argJobId);
        if (job == null) {
            // An id that is not in the queue is left to the base class to answer.
            super.handleStatusRequest(argResponseMap, argJobId);
        }
        else {
            addJobStatus(argResponseMap, getStatusName(job), argJobId);
        }
        LOG.traceExit(entry);
    }

    @Override
    protected void handleWaitForCompletion(Map<String, String> argResponseMap, int argJobId) {
        EntryMessage entry = LOG.traceEntry("RemotePrintHandler.handleWaitForCompletion({})", argJobId);
        PosPrintJob job = getJob(argJobId);
        if (job == null) {
            addJobNotFoundError(argResponseMap, argJobId);
        }
        else {
            try {
                job.waitForPrintCompletion();
                // The status is read only after the wait returns, so it describes the job at that
                // point rather than when the request arrived.
                addJobStatus(argResponseMap, getStatusName(job), argJobId);
            }
            catch (PosPrinterException ex) {
                LOG.catching(Level.TRACE, ex);
                Throwable cause = ex.getCause();
                // A JavaPOS cause is unwrapped so its message and numeric error code reach the
                // remote caller; otherwise only the wrapper's message is sent, and neither path
                // writes a successful entry.
                if (cause instanceof JposException) {
                    JposException jex = (JposException)cause;
                    argResponseMap.put("errorType", "JposException");
                    argResponseMap.put("errorMessage", jex.getMessage());
                    argResponseMap.put("errorCode", String.valueOf(jex.getErrorCode()));
                }
                else {
                    argResponseMap.put("errorType", "Exception");
                    argResponseMap.put("errorMessage", ex.getMessage());
                }
            }
            catch (Throwable ex) {
                LOG.catching(ex);
                argResponseMap.put("errorType", "Exception");
                argResponseMap.put("errorMessage", ex.getMessage());
                // A page break failure also cancels the job; other failures leave it in place.
                if (ex instanceof PageBreakException) {
                    job.cancel();
                }
            }
        }
        LOG.traceExit(entry);
    }

    @Override
    protected boolean isEnabled() {
        return _printQueue.getRemoteQueueingEnabled();
    }

    @Override
    protected void processJob(Map<String, String> argResponseMap, String argServiceRequester, RemotePrintJob argJob) {
        EntryMessage entry = LOG.traceEntry("processJob");
        IRcpt r = new RemotePrintJobTranslator(argJob).call();
        int jobId = _printQueue.enqueueRemoteJob(argServiceRequester, r);
        PosPrintJob posPrintJob = getJob(jobId);
        // PENDING is reported when the new id is not found among the queue's jobs, and the reply
        // is still marked successful.
        String status = PrintJobStatus.PENDING.name();
        if (posPrintJob == null) {
            LOG.warn("Job {} not found in the queue.", jobId);
        }
        else {
            status = getStatusName(posPrintJob);
        }
        addJobStatus(argResponseMap, status, jobId);
        LOG.traceExit(entry);
    }

    private void addJobStatus(Map<String, String> argResponseMap, String argStatus, int argJobId) {
        argResponseMap.put("jobStatus", argStatus);
        argResponseMap.put("successful", String.valueOf(true));
        argResponseMap.put("jobId", String.valueOf(argJobId));
    }

    private PosPrintJob getJob(int argJobId) {
        EntryMessage entry = LOG.traceEntry("getJob({})", argJobId);
        // Linear scan over the queue's current jobs; the first job with a matching id is returned,
        // and null means no match.
        for (PosPrintJob job : _printQueue.getPrintJobs()) {
            if (job.getJobId() == argJobId) {
                return LOG.traceExit(entry, job);
            }
        }
        return LOG.traceExit(entry, null);
    }

    private String getStatusName(PosPrintJob job) {
        EntryMessage entry = LOG.traceEntry("getStatusName({})", job);
        // A null job or a null status both yield a null status name.
        if (job == null) {
            return LOG.traceExit(entry, null);
        }
        PrintJobStatus status = job.getStatus();
        return LOG.traceExit(entry, status == null ? null : status.name());
    }

}

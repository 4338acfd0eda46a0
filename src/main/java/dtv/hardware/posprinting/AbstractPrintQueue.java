package dtv.hardware.posprinting;

import dtv.docbuilding.IPrintablePosDocument;
import dtv.docbuilding.IPrinterTargetInfo;
import dtv.hardware.IHardwareMgr;
import dtv.hardware.rcptbuilding.EmailRcpt;
import dtv.hardware.rcptbuilding.IRcpt;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Lazy;

/**
 * Base for print queues: a job runs through handleJob, which prints each receipt on its stack in
 * order. When the primary printer fails and auto-failover allows it, the receipt goes to the
 * backup printer.
 */
public abstract class AbstractPrintQueue implements IPrintQueue {

    private static final Logger LOG = LogManager.getLogger(AbstractPrintQueue.class);

    @Inject
    @Lazy
    private IHardwareMgr _hardwareMgr;

    protected IHardwareMgr getHardwareMgr() {
        return _hardwareMgr;
    }

    /**
     * Handles the print job's stack of receipts, and compares its status against the passed values
     * to determine which printer type to use when printing
     * 
     * @param argJob contains the receipts to be printed
     */
    protected final void handleJob(PosPrintJob argJob) {
        // If the job has already printed receipts before
        // we should abort processing this job.
        if (argJob.getStatus() == PrintJobStatus.COMPLETE) {
            LOG.warn("Attempt to print same job twice: " + argJob.getJobId());
            return;
        }
        // we want to at least call into handleJobStarting()
        // and handleJobFinish(). if there is no payload, we
        // should not attempt printing, and we will complete
        // the job at the end.
        boolean shouldComplete = true;
        // The job is marked pending before the payload check, so a job with no payload still
        // passes through pending and then ends complete.
        argJob.pending();
        RcptStack rcpts = argJob.getRcptStack();
        // if we were handed a job with a null payload, assume we have already printed it.
        if (rcpts != null) {
            // this set holds the services that do receipt(s) closing from multiple printing calls
            Set<IPrintJobCloser> printJobCloserServices = new HashSet<>();
            try {
                // This is inside the try so that handleJobFinish in the finally always pairs with
                // it, even when a receipt fails or the loop returns early.
                handleJobStarting();
                IRcpt rcpt = rcpts.getCurrentReceipt();
                // An exit request stops the loop between receipts. The receipts already printed
                // stay printed, and the job is still completed below.
                while (rcpt != null && !isExiting()) {
                    try {
                        if (shouldPrintReceipt(argJob, rcpt)) {
                            print(rcpt,
                                rcpt.getPrintCount(),
                                rcpts.isReprint(),
                                argJob.useBackup(),
                                argJob.getPreviousException(),
                                printJobCloserServices);
                        }
                    } catch (PageBreakException ex) {
                        // For a local job the exception is kept on the job and processing stops
                        // without advancing the receipt position on the stack, so that it stays on
                        // the receipt in which the exception occurred. Otherwise processing moves on.
                        if (argJob.isLocal()) {
                            // A return here skips setNextReceipt and the completion at the end. A
                            // later run therefore resumes at this same receipt, and the job is not
                            // marked complete.
                            argJob.setPageBreakException(ex);
                            return;
                        }
                    } catch (PosPrinterException ex) {
                        LOG.error("problem printing receipt", ex);
                        // Instead of throwing here, we record the error on the job to ensure that the
                        // caller's execution isn't disrupted.
                        argJob.setPrintError(ex);
                        // The job is left uncompleted with the error recorded. The finally block
                        // still flushes any closers collected so far.
                        return;
                    }
                    // The previous exception is passed only to the first receipt printed after a
                    // retry. Clearing it here keeps it from reaching the receipts that follow.
                    argJob.clearPreviousException();
                    rcpts.setNextReceipt();
                    rcpt = rcpts.getCurrentReceipt();
                    // Gives other threads a turn between receipts, since a long stack would
                    // otherwise hold this thread.
                    Thread.yield();
                }
            } finally {
                try {
                    // Closers are collected in a set, so a station returning the same closer for
                    // several receipts is finished once per job rather than once per receipt.
                    for (IPrintJobCloser closeable : printJobCloserServices) {
                        try {
                            closeable.finishPrintJob();
                        } catch (PosPrinterException ex) {
                            LOG.error("problem flushing receipts", ex);
                            argJob.setPrintError(ex);
                            // this job was not properly executed.
                            // we need to reset it so that it can
                            // be executed next time through.
                            // this should only need to be done
                            // when an exception happens here since
                            // this exception means that the job
                            // was not printed.
                            rcpts.resetStack();
                            // If a flush fails, nothing was actually printed. The stack is rewound
                            // and the job stays incomplete so the whole job can be run again.
                            shouldComplete = false;
                        } catch (Exception ex) {
                            LOG.catching(ex);
                        }
                    }
                } finally {
                    // Runs even if flushing throws something unchecked.
                    handleJobFinish();
                }
            }
        } else {
            LOG.warn("Attempt to print same job with no payload: " + argJob.getJobId());
        }
        // A job whose flush failed is the only case that reaches this point without completing.
        // The early returns never get here.
        if (shouldComplete) {
            argJob.complete();
        }
    }

    /**
     * Handles finish of job on main printer thread. Typically used in queue to mark end of one
     * record set group.
     * 
     */
    protected void handleJobFinish() {
        // Nothing by default
    }

    /**
     * Handles start of job on main printer thread. Typically used in queue to mark start of one
     * record set group.
     * 
     */
    protected void handleJobStarting() {
        // Nothing by default
    }

    /**
     * Should answer true if this thread should exit creation of job.
     * 
     * @return true if this thread should exit job processing
     */
    protected abstract boolean isExiting();

    /**
     * Prints one document on the printer type named by its target info. On failure it retries once
     * with the backup type, and the backup call cannot recurse further because argUseBackup is
     * then true.
     */
    private void print(IPrintablePosDocument argPrintable,
        int argCopies,
        boolean argReprint,
        boolean argUseBackup,
        PageBreakException argPreviousException,
        Set<IPrintJobCloser> argPrintJobCloserServices)
        throws PosPrinterException, PageBreakException {
        IPrinterTargetInfo targetInfo = argPrintable.getPrinterTargetInfo();
        String printerType;
        if (argUseBackup) {
            printerType = targetInfo.getBackupPrinterType();
        } else {
            printerType = targetInfo.getPrinterType();
        }
        IDtvPosPrinter printer = _hardwareMgr.getPOSPrinter(printerType);
        try {
            if (printer == null) {
                throw new PosPrinterException(null,
                    "no printer configured for type [" + printerType + "] as needed for this document [" + argPrintable + "]");
            }
            IReceiptStation rcptStation = printer.getReceiptStation();
            if (!rcptStation.isPresent()) {
                throw new PosPrinterException(rcptStation, "no receipt station on printer configured for type [" + printerType
                    + "] as needed for this document [" + argPrintable + "]");
            }
            try {
                IPrintJobCloser callback = rcptStation.print(argPrintable, argCopies, argReprint, argPreviousException);
                if (callback != null) {
                    // The closer is kept only after printing succeeded, so the flush in handleJob
                    // covers just the stations that took data.
                    argPrintJobCloserServices.add(callback);
                }
                // we were able to use the printer we wanted. so we
                // should reset the autofailover values.
                if (argUseBackup) {
                    // re-enable "autofailover" on the
                    // primary printer.
                    _hardwareMgr.getPOSPrinter(targetInfo.getPrinterType()).setAutoFailover(true);
                }
                // set this printer to disable future ones.
                printer.setAutoFailover(false);
            } catch (PosPrinterException ex) {
                throw ex;
            } catch (PageBreakException ex) {
                throw ex;
            } catch (Throwable ex) {
                throw new PosPrinterException(rcptStation, ex);
            }
        } catch (PosPrinterException ex) {
            // if we're already using a backup printer then there is
            // nothing for us to do in solving the problem, so we will
            // just rethrow the exception. otherwise we will attempt to use
            // the backup printer.
            if (argUseBackup || printer == null || !printer.getAutoFailover()) {
                throw ex;
            }
            LOG.warn("using backup printer because primary failed", ex);
            print(argPrintable, argCopies, argReprint, true, argPreviousException, argPrintJobCloserServices);
        }
    }

    /**
     * @param argJob
     * @param argRcpt
     * @return true if the document shouldBePrinted
     */
    private boolean shouldPrintReceipt(PosPrintJob argJob, IRcpt argRcpt) {
        // Email receipts print only when the stack allows it. Every other kind of receipt always
        // prints.
        return argJob.getRcptStack().shouldPrintReceipt() || !(argRcpt instanceof EmailRcpt);
    }
}

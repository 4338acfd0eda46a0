package dtv.hardware.posprinting;

import dtv.hardware.rcptbuilding.EmailRcpt;
import dtv.hardware.rcptbuilding.IRcpt;
import dtv.hardware.rcptbuilding.Rcpt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * An ordered set of receipts making up a print job, with a cursor to the current receipt.
 */
public class RcptStack implements Serializable {

    /** The serial version ID. */
    private static final long serialVersionUID = 1L;

    /**
     * List of receipts.
     */
    private final List<IRcpt> rcpts_ = new ArrayList<IRcpt>();

    /**
     * Index of the current receipt.
     */
    private int rcptIndex_ = 0;

    /**
     * Whether this is a reprint.
     */
    private boolean isReprint_ = false;

    /**
     * Print and email flags are separate and are not copied to the stacks built by getEmailStack
     * or getPrintStack.
     */
    private boolean shouldPrintReceipt = true;
    private boolean shouldEmailReceipt = false;

    /**
     * Setup an empty receipt stack.
     */
    public RcptStack() {
    }

    /**
     * Setup a list of receipts to make up a RcptStack. An RcptStack contains the full set of receipts intended to
     * make up a print job for the printer associated with the particular operator or position where this stack is
     * printed.
     * 
     * @param argRcpts
     *            Collection of receipts
     */
    public RcptStack(Collection<IRcpt> argRcpts) {
        addReceipts(argRcpts);
    }

    /**
     * Setup a receipt stack containing a single receipt.
     * 
     * @param argRcpt
     *            Receipt
     */
    public RcptStack(IRcpt argRcpt) {
        addReceipt(argRcpt);
    }

    /**
     * Setup a list of receipts to make up a RcptStack. An RcptStack contains the full set of receipts intended to
     * make up a print job for the printer associated with the particular operator or position where this stack is
     * printed.
     * 
     * @param argRcpts
     */
    public RcptStack(IRcpt[] argRcpts) {
        addReceipts(argRcpts);
    }

    /**
     * Setup a receipt stack containing a single receipt built from raw data.
     * 
     * @param argData
     * @param documentId
     */
    public RcptStack(String argData, String documentId) {
        addReceipt(new Rcpt(argData, documentId));
    }

    /**
     * Add a receipt.
     * 
     * @param argRcpt
     */
    public void addReceipt(IRcpt argRcpt) {
        rcpts_.add(argRcpt);
    }

    /**
     * Add a list of receipts to the stack.
     * 
     * @param argRcpts
     */
    public void addReceipts(Collection<IRcpt> argRcpts) {
        rcpts_.addAll(argRcpts);
    }

    /**
     * Add an array of receipts to the stack.
     * 
     * @param argRcpts
     */
    public void addReceipts(IRcpt[] argRcpts) {
        // Nulls in the array are added as entries.
        rcpts_.addAll(Arrays.asList(argRcpts));
    }

    /**
     * @return Whether this stack has email receipts.
     */
    public boolean anyEmailReceipts() {
        return getEmailRcpts().length > 0;
    }

    /**
     * @return Whether this stack has print receipts.
     */
    public boolean anyPrintRcpts() {
        return getPrintRcpts().length > 0;
    }

    /**
     * @return Whether this stack has any receipts.
     */
    public boolean anyReceipts() {
        return getRcpts().length > 0;
    }

    /**
     * Get the current receipt.
     * 
     * Return null if there are no more receipts.
     * @return IRcpt
     */
    public IRcpt getCurrentReceipt() {
        // Null once setNextReceipt has moved past the last receipt, and on an empty stack.
        return rcptIndex_ < rcpts_.size() ? rcpts_.get(rcptIndex_) : null;
    }

    /**
     * Get the email receipts.
     * 
     * @return EmailRcpt[]
     */
    public EmailRcpt[] getEmailRcpts() {
        List<EmailRcpt> printRcpts = new ArrayList<EmailRcpt>();
        for (IRcpt rcpt : rcpts_) {
        	if(rcpt instanceof EmailRcpt){
        		printRcpts.add((EmailRcpt) rcpt);
        	}
        }
        return printRcpts.toArray(new EmailRcpt[printRcpts.size()]);
    }

    /**
     * Get a stack of the email receipts.
     * 
     * @return a new RcptStack holding the email receipts.
     */
    public RcptStack getEmailStack() {
        // Only the reprint flag is copied; the new stack starts at the first receipt.
        RcptStack printStack = new RcptStack(getEmailRcpts());
        printStack.setIsReprint(isReprint_);
        return printStack;
    }

    /**
     * Get the print receipts.
     * 
     * @return IRcpt[]
     */
    public IRcpt[] getPrintRcpts() {
        List<IRcpt> printRcpts = new ArrayList<IRcpt>();
        for (IRcpt rcpt : rcpts_) {
        	// Every receipt that is not an EmailRcpt counts as a print receipt.
        	if(!(rcpt instanceof EmailRcpt)){
        		printRcpts.add(rcpt);
        	}
        }
        return printRcpts.toArray(new IRcpt[printRcpts.size()]);
    }

    /**
     * Get a stack of the print receipts.
     * 
     * @return RcptStack
     * @deprecated
     * @see #getPrintRcpts()
     * @see #getEmailRcpts()
     */
    @Deprecated
    public RcptStack getPrintStack() {
        RcptStack printStack = new RcptStack(getPrintRcpts());
        printStack.setIsReprint(isReprint_);
        return printStack;
    }

    /**
     * Get the receipts.
     * @return IRcpt[]
     */
    public IRcpt[] getRcpts() {
        return rcpts_.toArray(new IRcpt[rcpts_.size()]);
    }

    /**
     * Indicate whether the stack is empty.
     * 
     * @return {@code true} if the stack has no receipts or none of them has a print count above zero.
     */
    public boolean isEmpty() {
        // A stack whose receipts all have a print count of zero counts as empty, even though
        // anyReceipts is true.
        if(rcpts_.isEmpty()) {
            return true;
        }

        for(int i = 0; i < rcpts_.size(); ++i) {
            IRcpt r = rcpts_.get(i);
            if (r.getPrintCount() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return Whether this is a reprint.
     */
    public boolean isReprint() {
        return isReprint_;
    }

    /**
     * Reset to the first receipt.
     */
    public void resetStack() {
        rcptIndex_ = 0;
    }

    public void setIsReprint(boolean newValue) {
        isReprint_ = newValue;
    }

    /**
     * Move to the next receipt.
     */
    public void setNextReceipt() {
        rcptIndex_++;
    }

    /**
     * Set whether receipts should be emailed.
     * 
     * @param argShouldEmailReceipt
     */
    public void setShouldEmailReceipt(boolean argShouldEmailReceipt) {
        shouldEmailReceipt = argShouldEmailReceipt;
    }

    /**
     * Set whether receipts should be printed.
     * 
     * @param argShouldPrintReceipt
     */
    public void setShouldPrintReceipt(boolean argShouldPrintReceipt) {
        shouldPrintReceipt = argShouldPrintReceipt;
    }

    /**
     * Get whether the receipts should be emailed.
     * 
     * @return whether the receipts should be emailed.
     */
    public boolean shouldEmailReceipt() {
        return shouldEmailReceipt;
    }


    /**
     * Get whether the receipts should be printed.
     * 
     * @return whether the receipts should be printed.
     */
    public boolean shouldPrintReceipt() {
        return shouldPrintReceipt;
    }

}

/*
 * A serializable bean describing a set of receipts to produce, with a print flag that defaults on
 * and an email flag that defaults off.
 */
package dtv.hardware.posprinting;

import dtv.hardware.rcptbuilding.ReceiptDocInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Bean implementation for defining a series of receipts.
 */
public class ReceiptInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean emailReceipt = false;
    private boolean printReceipt = true;
    /**
     * Null until setRcptList is called. The getter returns the stored list itself, so callers must
     * handle null.
     */
    private List<ReceiptDocInfo> rcptList = null;

    public List<ReceiptDocInfo> getRcptList() {
        return rcptList;
    }

    public void setEmailReceipt(boolean argEmailReceipt) {
        emailReceipt = argEmailReceipt;
    }

    public void setPrintReceipt(boolean argPrintReceipt) {
        printReceipt = argPrintReceipt;
    }

    public void setRcptList(List<ReceiptDocInfo> argRcptList) {
        rcptList = argRcptList;
    }

    public boolean shouldEmailReceipt() {
        return emailReceipt;
    }

    public boolean shouldPrintReceipt() {
        return printReceipt;
    }

}

/*
 * Holds what is gathered about the original document a return refers to: the original and current
 * transactions, the fiscal receipt date, number, session number and device id entered by hand, and
 * a keyed map of extra values. It is the object that
 * IDtvFiscalDevice.buildIsReturnableFiscalInformation and getIsReturnableFiscalInformation
 * receive. Every member is a plain get or set with no checks, so each field stays null until its
 * setter is called.
 */
package dtv.hardware.fiscal;

import dtv.xst.dao.trl.IRetailTransaction;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * this class represents an on the Fiscal receipt referenced original document.
 * It also stores all informations collected to use them later for example printing the adjustment lines
 * to the fiscal receipt
 */

public class FiscalOriginalDocumentReferenceForReturn {

    /**
     * The transaction being returned against, as opposed to the current return transaction in the
     * next field.
     */
    private IRetailTransaction _originalTransaction;
    private IRetailTransaction _currentTransaction;
    
    /**
     * The four manually entered fields use object types, so a value never entered reads back as
     * null rather than zero.
     */
    private Date _manualEnteredFiscalReceiptDate;
    private Integer _manualEnteredFiscalReceiptNumber;
    private Integer _manualEnteredFiscalReceiptSessionNumber;
    private String _manualEnteredFiscalReceiptDeviceId;
    
    
    /**
     * Created with the object, so addAdditionalInfo never meets a null map; storing an existing
     * key replaces its earlier value.
     */
    private Map<String, Object> _additionalInfo = new HashMap<String, Object>();
    
    public void addAdditionalInfo(String argKey, Object argValue) {
        _additionalInfo.put(argKey, argValue);
    }
    
    /**
     * Returns null both for a key never added and for a key stored with a null value.
     */
    public Object getAdditionalInfo(String argKey) {
        return _additionalInfo.get(argKey);
    }
    
    public IRetailTransaction getCurrentTransaction() {
        return _currentTransaction;
    }
    public Date getManualEnteredFiscalReceiptDate() {
        return _manualEnteredFiscalReceiptDate;
    }
    public String getManualEnteredFiscalReceiptDeviceId() {
        return _manualEnteredFiscalReceiptDeviceId;
    }
    public Integer getManualEnteredFiscalReceiptNumber() {
        return _manualEnteredFiscalReceiptNumber;
    }
    public Integer getManualEnteredFiscalReceiptSessionNumber() {
        return _manualEnteredFiscalReceiptSessionNumber;
    }
    public IRetailTransaction getOriginalTransaction() {
        return _originalTransaction;
    }
    public void setCurrentTransaction(IRetailTransaction argCurrentTransaction) {
        this._currentTransaction = argCurrentTransaction;
    }
    public void setManualEnteredFiscalReceiptDate(Date argManualEnteredFiscalReceiptDate) {
        this._manualEnteredFiscalReceiptDate = argManualEnteredFiscalReceiptDate;
    }
    public void setManualEnteredFiscalReceiptDeviceId(String argManualEnteredFiscalReceiptDeviceId) {
        this._manualEnteredFiscalReceiptDeviceId = argManualEnteredFiscalReceiptDeviceId;
    }
    public void setManualEnteredFiscalReceiptNumber(Integer argManualEnteredFiscalReceiptNumber) {
        this._manualEnteredFiscalReceiptNumber = argManualEnteredFiscalReceiptNumber;
    }
    public void setManualEnteredFiscalReceiptSessionNumber(
            Integer argManualEnteredFiscalReceiptSessionNumber) {
        this._manualEnteredFiscalReceiptSessionNumber = argManualEnteredFiscalReceiptSessionNumber;
    }
    public void setOriginalTransaction(IRetailTransaction argOriginalTransaction) {
        this._originalTransaction = argOriginalTransaction;
    }
}

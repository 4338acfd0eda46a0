/*
 * Names the receipt sections: non-fiscal, fiscal footer, fiscal item, fiscal header.
 */
package dtv.hardware.fiscal;

public enum ReceiptSectionType {
    SEC_RCPT_NON_FISCAL,
    SEC_RCPT_FISCAL_FOOTER,
    SEC_RCPT_FISCAL_ITEM,
    SEC_RCPT_FISCAL_HEADER,
    
}

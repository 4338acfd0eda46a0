package dtv.docbuilding;

import dtv.pos.iframework.hardware.AlignmentType;

/**
 * A captured signature to print.
 */
public interface ISignatureElement extends IDocElement {

    /**
     * Uses the hardware AlignmentType, as barcode elements do.
     */
    AlignmentType getAlignment();

    /**
     * @return the signature data
     */
    String getContent();
}

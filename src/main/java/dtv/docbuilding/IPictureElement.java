package dtv.docbuilding;

import dtv.docbuilding.types.DocBuilderAlignmentType;

/**
 * An image file to print; as a section member it adds itself to the document.
 */
public interface IPictureElement extends IDocElement, IDocBuilderSectionMember {

    /**
     * Uses DocBuilderAlignmentType, unlike barcode and signature elements, which use
     * AlignmentType.
     */
    DocBuilderAlignmentType getAlignment();

    String getFileName();

    int getWidth();

    /**
     * @return true if the printer should keep the image in its memory
     */
    boolean isPreload();
}

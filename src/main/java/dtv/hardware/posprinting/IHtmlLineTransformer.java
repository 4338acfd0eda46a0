package dtv.hardware.posprinting;

/**
 * A "line converter" used to convert a textual line into an HTML line. Instances of this interface are responsible
 * for performing HTML replacements only. Such a transformer should *not* be responsible for doing {@link AlignmentType} alignment.
 */
public interface IHtmlLineTransformer extends ILineTransformer {
    /**
     * Right-to-left output, so alignment handled elsewhere can mirror the line.
     */
    public boolean isRtl();

    public boolean isDoubleWideCapable();
}

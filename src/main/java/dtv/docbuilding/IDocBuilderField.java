package dtv.docbuilding;

/**
 * One field of a text row.
 */
public interface IDocBuilderField {

    /**
     * @return the field's text for that source, with its style markup
     */
    FormattedLine.Field makeField(Object argSource, IDocElementFactory argElementFactory);
}

package dtv.pos.iframework.event;

/**
 * The kind of an {@link IXstEvent}.
 */
public interface IXstEventType {
}

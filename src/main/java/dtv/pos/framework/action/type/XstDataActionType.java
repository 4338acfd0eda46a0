package dtv.pos.framework.action.type;

import dtv.pos.iframework.event.IXstEventType;

/**
 * Kinds of data entered by the operator.
 */
public enum XstDataActionType implements IXstEventType {
    /** Data of no specific kind. */
    OTHERS;
}

package dtv.pos.iframework.ui.model;

/**
 * The values edited on a form, by field name.
 */
public interface IEditModel {

    /** @return the value of the field, or null */
    Object getValue(String argFieldName);
}

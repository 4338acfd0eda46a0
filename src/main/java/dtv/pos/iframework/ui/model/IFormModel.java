package dtv.pos.iframework.ui.model;

/**
 * The model behind a form.
 */
public interface IFormModel {

    IEditModel getEditModel();
}

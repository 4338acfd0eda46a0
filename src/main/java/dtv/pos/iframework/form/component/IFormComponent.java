package dtv.pos.iframework.form.component;

import dtv.pos.framework.ui.config.ResolvedFieldConfig;
import dtv.pos.iframework.form.config.IFormComponentConfig;

import javax.swing.JComponent;

/**
 * A component placed on a POS form.
 *
 * @param <M> the model type
 */
public interface IFormComponent<M> {

    IFormComponentConfig<?> getConfig();

    void setConfig(IFormComponentConfig<?> argConfig);

    void init(IFormComponentConfig<?> argConfig);

    void init(ResolvedFieldConfig argFieldDef);

    /** @return the outermost component, placed on the form */
    JComponent getContainer();

    JComponent getDisplayComponent();

    JComponent getFocusComponent();

    void setModel(M argModel);
}

package dtv.pos.iframework.form.config;

/**
 * The configuration of a form component.
 *
 * @param <T> the type of the configured value
 */
public interface IFormComponentConfig<T> {
}

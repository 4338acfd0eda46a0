package dtv.pos.framework.ui.config;

/**
 * The settings of a form field once all its configuration sources are merged.
 */
public class ResolvedFieldConfig {
}

package dtv.util.config;

import java.util.List;

/**
 * An object that carries parameters from its configuration.
 */
public interface IHoldsConfigParameters {

    /**
     * The parameters as last given to setParameters.
     */
    List<ParameterConfig> getParameters();

    void setParameters(List<ParameterConfig> argParameters);
}

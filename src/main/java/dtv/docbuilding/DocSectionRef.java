/*
 * Lays the reference's parameters over the factory's shared map while the section builds, then
 * restores the map. This keeps the values out of later sections even when building throws. With
 * map {a=1} and params {a=2, b=3}, the section sees a=2 and b=3, and afterwards the map is {a=1}
 * again.
 */
package dtv.docbuilding;

import dtv.docbuilding.trace.ITracer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds a section in place, with the reference's parameters in the factory's parameter map.
 */
public class DocSectionRef implements IDocBuilderSectionMember {

    private final DocSection section_;
    private final Map<String, Object> params_;

    public DocSectionRef(DocSection argSection, Map<String, Object> argParams) {
        section_ = argSection;
        params_ = argParams;
    }

    @Override
    public void buildDoc(IPosDocument argDoc, Object argSource, IDocElementFactory argFactory) throws IOException {
        DocSectionParamMap map = argFactory.getParameterMap();
        Map<String, Object> saved = new HashMap<>(map);
        map.putAll(params_);
        try {
            section_.buildDoc(argDoc, argSource, argFactory);
        } finally {
            map.clear();
            map.putAll(saved);
        }
    }

    @Override
    public void trace(ITracer argTracer) {
        section_.trace(argTracer);
    }
}

package dtv.util.spring;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an injected field of a singleton bean whose narrower-scoped value is accepted on purpose
 * (e.g. reached through a Provider), so checks of singleton scoping leave it alone.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IgnoreSingletonValidation {

    /** Why the field is safe. */
    String justification();
}

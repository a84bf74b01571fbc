package ch.dunes.model.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stable name of a factory method, used by the server mode checks.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface VSOMethodId {

    /**
     * Read at run time; keep the value unchanged when the method is renamed.
     */
    String value();
}

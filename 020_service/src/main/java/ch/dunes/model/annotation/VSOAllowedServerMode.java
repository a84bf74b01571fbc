package ch.dunes.model.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The server modes in which a factory method may be called.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface VSOAllowedServerMode {

    /**
     * The modes in which the method may run; runtime retention lets the checks read them by
     * reflection.
     */
    VSOServerMode[] value();
}

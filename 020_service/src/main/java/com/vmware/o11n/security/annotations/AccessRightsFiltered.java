package com.vmware.o11n.security.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The result is filtered: objects on which the caller lacks the given rights are removed (or null
 * is returned). With {@link #sameUser()}, or for the listed {@link #sameUserRestrictedTypes()},
 * only the caller's own objects are kept.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AccessRightsFiltered {

    /**
     * The action the caller needs on each object it keeps.
     */
    AccessRightsActions value();

    boolean sameUser() default false;

    /**
     * Keeps only the caller's own objects for these types; other types are filtered by rights
     * alone.
     */
    String[] sameUserRestrictedTypes() default {};
}

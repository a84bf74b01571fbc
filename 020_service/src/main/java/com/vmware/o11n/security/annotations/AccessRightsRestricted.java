package com.vmware.o11n.security.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The caller must hold the given rights on an object: the annotated parameter (or the first
 * parameter), the object given by {@link #type()} and {@link #id()}, or the server root when the
 * method has no parameter. A String parameter needs {@link #type()}; with {@link #youngster()}
 * a model object parameter is checked through its parent (for objects being created).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.PARAMETER })
public @interface AccessRightsRestricted {

    // The action the caller must hold on the checked object.
    AccessRightsActions value();

    String type() default "";

    String id() default "";

    // Limits the check to the caller's own objects.
    boolean sameUser() default false;

    // Checks a model object through its parent, for objects that are being created.
    boolean youngster() default false;
}

/*
 * Runtime-retained, type-level annotation carrying one string; both entities here set it to their
 * model class's simple name.
 */
package com.vmware.o11n.service.domain.support;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DunesName {
	String value();
}

/*
 * Query version annotation displayed as vSphere API 4.1, compatible only with query version2.
 */
package evdatix.query.version;

import java.lang.annotation.Documented;

import evdatix.compatible;
import evdatix.displayName;

@Documented
@compatible(version2.class)
@displayName("vSphere API 4.1")
public @interface version3 {
}

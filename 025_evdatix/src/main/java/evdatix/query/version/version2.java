/*
 * Query version annotation displayed as vSphere API 4.0, compatible with both core version1 and
 * query version1.
 */
package evdatix.query.version;

import java.lang.annotation.Documented;

import evdatix.compatible;
import evdatix.displayName;

@Documented
@compatible({evdatix.version.version1.class, evdatix.query.version.version1.class})
@displayName("vSphere API 4.0")
public @interface version2 {
}

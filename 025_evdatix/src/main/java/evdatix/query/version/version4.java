/*
 * Query version annotation displayed as vSphere API 5.0, compatible with query version3 and with
 * core version2, which has the same display name.
 */
package evdatix.query.version;

import java.lang.annotation.Documented;

import evdatix.compatible;
import evdatix.displayName;

@Documented
@compatible({version3.class, evdatix.version.version2.class})
@displayName("vSphere API 5.0")
public @interface version4 {
}

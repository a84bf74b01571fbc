/*
 * Core version annotation displayed as vSphere API 5.0, compatible with core version1; reflect
 * version1 and query version4 name it as compatible.
 */
package evdatix.version;

import java.lang.annotation.Documented;

import evdatix.compatible;
import evdatix.displayName;

@Documented
@compatible(evdatix.version.version1.class)
@displayName("vSphere API 5.0")
public @interface version2 {
}

/*
 * Core version annotation displayed as vSphere API 4.0, compatible with core version0; query
 * version2 shares this display name.
 */
package evdatix.version;

import java.lang.annotation.Documented;

import evdatix.compatible;
import evdatix.displayName;

@Documented
@compatible(evdatix.version.version0.class)
@displayName("vSphere API 4.0")
public @interface version1 {
}

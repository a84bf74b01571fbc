package evdatix.version;

import java.lang.annotation.Documented;

/**
 * The first version of the core API; version1 lists it as compatible.
 */
@Documented
public @interface version0 {
}

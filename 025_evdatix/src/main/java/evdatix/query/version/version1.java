package evdatix.query.version;

import java.lang.annotation.Documented;

/**
 * The first version of the query API; query version2 lists it as compatible.
 */
@Documented
public @interface version1 {
}

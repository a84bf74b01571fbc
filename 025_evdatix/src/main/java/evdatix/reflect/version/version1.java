package evdatix.reflect.version;

import java.lang.annotation.Documented;

import evdatix.compatible;
import evdatix.version.version2;
import evdatix.versionId;
import evdatix.wsdlName;

/**
 * The evdatix.reflect namespace defines interfaces and types relating to the
 * vSphere type system.
 */

@Documented
@compatible(version2.class)
@wsdlName("reflect")
@versionId("1.0")
public @interface version1 {
}

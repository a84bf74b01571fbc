/**
 * Tags package evdatix.query as the query service, sharing namespace vim25 with the core service.
 */
@wsdlName("")
@service(name = "query", namespace = "vim25")
package evdatix.query;

import evdatix.service;
import evdatix.wsdlName;

/**
 * Tags package evdatix as the core service in namespace vim25 and gives it a wsdlName.
 */
@wsdlName("")
@service(name = "core", namespace = "vim25")
package evdatix;

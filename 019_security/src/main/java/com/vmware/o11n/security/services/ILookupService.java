/*
 * Declares a single lookup that supplies the SSO service endpoint.
 */
package com.vmware.o11n.security.services;

public interface ILookupService {

	ISSOServiceEndPoint getSSOServiceEndPoint();
	
}

/*
 * Exposes two URL strings, read through getSTSURL and getAdminURL.
 */
package com.vmware.o11n.security.services;

public interface ISSOServiceEndPoint {

	String getSTSURL();
	String getAdminURL();
}

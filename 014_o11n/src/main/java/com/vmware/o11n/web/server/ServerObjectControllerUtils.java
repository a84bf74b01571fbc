/*
 * Path constants shared by the server controller's mappings and its links.
 */
package com.vmware.o11n.web.server;

public class ServerObjectControllerUtils {
	public static final String SERVER_OBJECT_SERVICE_ROOT_PATH = "/server";
	public static final String SERVER_OBJECT_SERVICE_AUTHENTICATION_PATH = "/authentication";
}

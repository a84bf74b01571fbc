/*
 * Resolves the SSO keystore and SSO properties file paths: a dedicated system property takes
 * precedence, otherwise a fixed path under the jboss.server.home.dir directory is used.
 */
package com.vmware.o11n.security.sso;

public class SSOFileLocations {

	public static String getSSOKeystoreName() {
		String ksName = System.getProperty("com.vmware.o11n.sso.ks");
		if (ksName == null)
			ksName = System.getProperty("jboss.server.home.dir") + "/conf/security/sso.keystore";
		return ksName;
	}

	public static String getSSOPropertyFileName() {
		String propertyFileName = System.getProperty("com.vmware.o11n.sso.property");
		if (propertyFileName == null)
			propertyFileName = System.getProperty("jboss.server.home.dir") + "/conf/sso.properties";
		return propertyFileName;
	}

}

/*
 * Creates the Logger for a given class; Logger.getLogger delegates to the factory installed
 * through Logger.setLogFactory.
 */
package com.vmware.licensecheck;

public interface LogFactory {
	Logger getLogger(Class<?> clazz);
}

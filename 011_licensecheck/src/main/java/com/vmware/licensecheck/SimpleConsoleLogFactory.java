/*
 * LogFactory that creates a SimpleConsoleLogger for each requested class. It passes on the date
 * format given at construction, or uses the logger's constructor without one when the format is
 * null or was never given.
 */
package com.vmware.licensecheck;

/**
 * Log Factory to generate SimpleConsoleLogger
 *
 */
public class SimpleConsoleLogFactory implements LogFactory {
	private String dateFormat;
	
	public SimpleConsoleLogFactory() {
		dateFormat = null;
	}
	
	public SimpleConsoleLogFactory(String dateFormat) {
		this.dateFormat = dateFormat;
	}
	
	public Logger getLogger(Class<?> clazz) {
		if (dateFormat != null) {
			return (new SimpleConsoleLogger(clazz, dateFormat));
		} else {
			return (new SimpleConsoleLogger(clazz));
		}		
	}
}

/*
 * Contract for handing service log messages off to be written, and for stopping that handling.
 */
package com.vmware.o11n.service.logging;

public interface ServiceLogHandler {	
	public void postLogMessage(ServiceLogMessage message);

	public void shutdown();
}

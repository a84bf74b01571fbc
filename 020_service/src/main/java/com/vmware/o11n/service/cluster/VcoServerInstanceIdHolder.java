package com.vmware.o11n.service.cluster;

import java.util.UUID;

/**
 * This class is used to keep track of the unique server instance id.
 */
public class VcoServerInstanceIdHolder {

	/**
	 * The system property fixes the id across restarts; without it, a new random UUID is generated
	 * for each holder instance.
	 */
	private String instanceId = System
			.getProperty("com.vmware.o11n.server.instanceid", UUID.randomUUID()
					.toString());

	public String getInstanceId() {
		return instanceId;
	}

}

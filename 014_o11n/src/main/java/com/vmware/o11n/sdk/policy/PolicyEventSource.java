/*
 * Base type for the event source of a policy item. Its factory turns web-layer sources into the
 * two SDK subtypes.
 */
package com.vmware.o11n.sdk.policy;

import com.vmware.o11n.web.policy.model.WsPolicyEventSource;
import com.vmware.o11n.web.policy.model.WsScheduledTaskEventSource;
import com.vmware.o11n.web.policy.model.WsSdkObjectEventSource;

public abstract class PolicyEventSource {

	/**
	 * Dispatches on the runtime type. Any other subclass, and null as well, ends in
	 * IllegalArgumentException.
	 */
	public static PolicyEventSource createInstance(WsPolicyEventSource eventSource) {
		if (eventSource instanceof WsSdkObjectEventSource) {
			return new SdkObjectEventSource((WsSdkObjectEventSource) eventSource);
		} else if (eventSource instanceof WsScheduledTaskEventSource) {
			return new ScheduledTaskEventSource((WsScheduledTaskEventSource) eventSource);
		} else {
			throw new IllegalArgumentException("Unrecognized eventSource object: " + eventSource);
		}
	}

}

/*
 * Abstract base for the web model of a policy's event source, with a factory that picks the
 * matching subclass for an SDK source.
 */
package com.vmware.o11n.web.policy.model;

import com.vmware.o11n.sdk.policy.PolicyEventSource;
import com.vmware.o11n.sdk.policy.ScheduledTaskEventSource;
import com.vmware.o11n.sdk.policy.SdkObjectEventSource;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlTransient;

@XmlTransient
public abstract class WsPolicyEventSource implements Serializable {

	private static final long serialVersionUID = 1L;

    public static WsPolicyEventSource createEventSource(PolicyEventSource item) {

        // Only scheduled-task and SDK-object sources are mapped. Any other type, or null, throws a
        // RuntimeException.
        if (item instanceof ScheduledTaskEventSource) {
            return new WsScheduledTaskEventSource((ScheduledTaskEventSource)item);
        } else if (item instanceof SdkObjectEventSource) {
            return new WsSdkObjectEventSource((SdkObjectEventSource)item);
        }

        throw new RuntimeException("Unexpected policy event source: " + item);
    }

}

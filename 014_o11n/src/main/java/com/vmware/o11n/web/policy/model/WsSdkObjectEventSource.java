/*
 * Web model of an SDK object event source that adds no fields to WsPolicyEventSource, and whose
 * converting constructor reads nothing from the SDK item.
 */
package com.vmware.o11n.web.policy.model;

import com.vmware.o11n.sdk.policy.SdkObjectEventSource;

import javax.xml.bind.annotation.XmlTransient;

/**
 * The web model class for a SDK object event source.
 */
@XmlTransient
public class WsSdkObjectEventSource extends WsPolicyEventSource {
    private static final long serialVersionUID = 1L;

    public WsSdkObjectEventSource() {
        super();
    }

    public WsSdkObjectEventSource(SdkObjectEventSource item) {
        super();
    }

    public String getSdkType() {
        return null;
    }

    public String getId() {
        return null;
    }
}

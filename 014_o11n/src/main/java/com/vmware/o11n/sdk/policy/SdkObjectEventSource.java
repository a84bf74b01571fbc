/*
 * Identifies the object that a policy item watches by SDK type and id. getUri combines the two
 * through URIGenerator into the URI that PolicyServiceImpl passes to PolicyItemObject.
 */
package com.vmware.o11n.sdk.policy;

import ch.dunes.model.URIGenerator;
import ch.dunes.util.URI;

import com.vmware.o11n.web.policy.model.WsSdkObjectEventSource;

public class SdkObjectEventSource extends PolicyEventSource {
	private String sdkType;
	private String id;
	
	public SdkObjectEventSource() {
		
	}
	
	/**
	 * Copies the id and type from the web-layer source.
	 */
	public SdkObjectEventSource(WsSdkObjectEventSource eventSource) {
		this.id = eventSource.getId();
		this.sdkType = eventSource.getSdkType();
	}
	
	/**
	 * Computed on every call from the current fields, so later setter calls change the URI it
	 * returns.
	 */
	public  URI getUri() {
		return URIGenerator.toUri(sdkType, this.id);
	}
	
	public void setSdkType(String sdkType) {
		this.sdkType = sdkType;
	}

	public String getSdkType() {
		return sdkType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}

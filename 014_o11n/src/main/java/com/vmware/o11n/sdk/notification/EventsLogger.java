/*
 * Atmosphere resource listener that only logs: suspend, resume, disconnect and broadcast events go
 * to trace level, and failures go to error level.
 */
package com.vmware.o11n.sdk.notification;

import org.atmosphere.cpr.AtmosphereResourceEvent;
import org.atmosphere.cpr.AtmosphereResourceEventListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventsLogger implements AtmosphereResourceEventListener {

	private static final Logger LOG = LoggerFactory.getLogger(EventsLogger.class);
	
	public void onSuspend(AtmosphereResourceEvent event) {
		LOG.trace("onSuspend: {}", event);
	}

	public void onResume(AtmosphereResourceEvent event) {
		LOG.trace("onResume: {}", event);
	}

	public void onDisconnect(AtmosphereResourceEvent event) {
		LOG.trace("onDisconnect: {}", event);
	}

	public void onBroadcast(AtmosphereResourceEvent event) {
		LOG.trace("onBroadcast: {}", event);
	}

	public void onThrowable(AtmosphereResourceEvent event) {
		// Unlike the other callbacks, this one logs at error level and records the event's
		// throwable instead of the event itself.
		LOG.error("onThrowable: {}", event.throwable());
	}

}

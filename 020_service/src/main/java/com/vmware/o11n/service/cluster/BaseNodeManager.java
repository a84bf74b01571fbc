package com.vmware.o11n.service.cluster;

import ch.dunes.util.VersionReader;

import com.vmware.o11n.service.ServerChecker;
import com.vmware.o11n.service.event.AuthenticationProviderConnected;
import com.vmware.o11n.service.event.PluginsInstalledEvent;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.context.ApplicationListener;

/**
 * Starts the node only after both plugins are installed and an authentication provider is
 * available, whichever event arrives second.
 */
public abstract class BaseNodeManager implements
		ApplicationListener<ApplicationEvent>,
		ApplicationEventPublisherAware {
	private static final Logger log = LoggerFactory
			.getLogger(BaseNodeManager.class);

	private VcoServerInstanceIdHolder vcoIdHolder;

	protected static final String VCO_LOGO = VersionReader.getVCOLogo();

	private String serverVersion = null;
	private ServerChecker serverChecker;
	private ApplicationEventPublisher applicationEventPublisher;

	public BaseNodeManager(VcoServerInstanceIdHolder vcoIdHolder) {
		setVcoIdHolder(vcoIdHolder);
	}

	protected String getServerVersion() {
		// Caches only a non-null result, so a failed lookup before the version is bound is tried
		// again on the next call.
		if (serverVersion != null) {
			return serverVersion;
		}
		try {
			InitialContext ctx = new InitialContext();
			serverVersion = (String) ctx.lookup("dunes-vso-version");
		} catch (NamingException e) {
			log.warn("Server not initilized yet. Server version not available."
					+ e.getMessage());
		}
		return serverVersion;
	}

	public VcoServerInstanceIdHolder getVcoIdHolder() {
		return vcoIdHolder;
	}

	public void setVcoIdHolder(VcoServerInstanceIdHolder vcoIdHolder) {
		this.vcoIdHolder = vcoIdHolder;
	}

	public void setServerChecker(ServerChecker serverChecker) {
		this.serverChecker = serverChecker;
	}

	public ServerChecker getServerChecker() {
		return serverChecker;
	}

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		if (event instanceof PluginsInstalledEvent) {
			handlePluginsInstalledEvent((PluginsInstalledEvent) event);
		} else if (event instanceof AuthenticationProviderConnected) {
			handleAuthenticationProviderConnectedEvent((AuthenticationProviderConnected) event);
		}
	}

	@Override
	public void setApplicationEventPublisher(
			ApplicationEventPublisher applicationEventPublisher) {
		this.applicationEventPublisher = applicationEventPublisher;
	}

	protected ApplicationEventPublisher getApplicationEventPublisher() {
		return applicationEventPublisher;
	}

	protected void handleAuthenticationProviderConnectedEvent(
			AuthenticationProviderConnected event) {
		// Each handler checks the other precondition, so the ready-to-run step fires when the last
		// of the two conditions is met, and only while the node is still starting.
		if (isNodeStarting()) {
			if (getServerChecker().arePluginsInstalled()) {
				callPublishServerReadyToRun();
			}
		}
	}

	protected void handlePluginsInstalledEvent(PluginsInstalledEvent event) {
		if (isNodeStarting()) {
			if (getServerChecker().hasAuthenticationProvider()) {
				callPublishServerReadyToRun();
			}
		}
	}

	private void callPublishServerReadyToRun() {
		// The system property is set before subclasses publish readiness.
		System.setProperty("vco.wrapper.wait", "OK");
		publishServerReadyToRun();
	}

	protected abstract void publishServerReadyToRun();

	protected abstract boolean isNodeStarting();
}

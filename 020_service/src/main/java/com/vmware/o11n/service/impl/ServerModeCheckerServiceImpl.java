package com.vmware.o11n.service.impl;

import ch.dunes.model.IServerModeChecker;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.annotation.VSOAllowedServerMode;
import ch.dunes.model.annotation.VSOMethodId;
import ch.dunes.model.annotation.VSOServerMode;
import ch.dunes.util.ServerModeCheckerException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("serverModeChecker")
@Transactional
public class ServerModeCheckerServiceImpl implements IServerModeChecker, InitializingBean {

	
	
	/**
	 * Maps a method id to whether it may run in this server mode; all access goes through a lock
	 * on this map.
	 */
	private final Map<String, Boolean> allowedMethods = new HashMap<String, Boolean>();

	private final Logger log = LoggerFactory.getLogger(this.getClass().getName());
	
	
	/**
	 * Server integrity check; this implementation performs no check.
	 * 
	 * @throws ServerModeCheckerException
	 *             When the server integrity can not be checked
	 */
	@Override
	public void checkServerIntegrity() throws ServerModeCheckerException {
	}

	/**
	 * Returns the set of server types supported by the server.
	 * 
	 * @return Set of strings. Each string representing a server type
	 * 
	 * @throws ServerModeCheckerException
	 *             When the licenses can not be checked
	 */
	@Override	
	public Set<String> getLicensedServerTypes()
			throws ServerModeCheckerException {
		// Exactly one display name is added, so the returned set always has one entry.
		Set<String> serverTypes = new HashSet<String>();
		
		// Map the configured server mode to its display name
		String serverType = System.getProperty("com.vmware.o11n.o11.server.mode");
		// Any value other than "player" or "repository", including an unset property, falls back
		// to the full server mode.
		if("player".equals(serverType)) {
			serverTypes.add(VSOServerMode.PLAYER.getDisplayName());
		} else {
			if("repository".equals(serverType)) {
				serverTypes.add(VSOServerMode.REPOSITORY.getDisplayName());
			} else {
				serverTypes.add(VSOServerMode.SERVER.getDisplayName());
			}
		}				
		
		return serverTypes;
	}

	

	/**
	 * Checks if a method is allowed for the current server
	 * 
	 * @param methodId
	 *            The method identifier
	 * 
	 * @throws ServerModeCheckerException
	 *             When the method is forbidden
	 */
	@Override
	@Transactional(readOnly = true)
	public void checkIfMethodAllowed(String methodId)
			throws ServerModeCheckerException {
		synchronized (this.allowedMethods) {
			// An id that is missing from the map is allowed; only ids stored as false are
			// rejected.
			if (this.allowedMethods.containsKey(methodId)) {
				boolean isAuthorized = this.allowedMethods.get(methodId);
				if (!isAuthorized) {
					throw new ServerModeCheckerException(
							"Action not authorized");
				}
			}
		}
	}

	/**
	 * Loads the list of allowed methods in the IVSOFactory interface
	 */
	protected void loadAllowedMethods() {
		synchronized (this.allowedMethods) {
			try {
				// Clearing first lets a reload drop entries that no longer apply, and the lock
				// keeps checks from seeing a half-built map.
				this.allowedMethods.clear();
				Set<String> licenseServerTypes = getLicensedServerTypes();

				Method[] methods = IVSOFactory.class.getMethods();
				if (methods != null) {
					for (Method method : methods) {
						Annotation[] annotations = method.getAnnotations();
						VSOMethodId vsoMethodId = null;
						VSOAllowedServerMode vsoAllowedLicense = null;
						for (Annotation annotation : annotations) {
							if (annotation instanceof VSOMethodId) {
								vsoMethodId = (VSOMethodId) annotation;
							} else if (annotation instanceof VSOAllowedServerMode) {
								vsoAllowedLicense = (VSOAllowedServerMode) annotation;
							}
						}
						// Only methods carrying a method id are recorded; other factory methods
						// stay absent and are therefore allowed.
						if (vsoMethodId != null) { // found @VSOMethodId
													// annotation
							VSOServerMode[] allowedServerTypes = null;
							if (vsoAllowedLicense != null) { // Method can only
																// be called
																// with certain
																// server types
								allowedServerTypes = vsoAllowedLicense.value();
							}

							// A method with an id but no allowed-mode annotation gets an empty
							// list, so it is stored as not authorized.
							if (allowedServerTypes == null) {
								// No server mode annotation: no server type
								// is listed, so the method is not authorized
								allowedServerTypes = new VSOServerMode[0];
							}

							log.trace("Allowed licenses for method '"+vsoMethodId+"' are :'"+allowedServerTypes+"'");
							
							boolean isMethodAuthorized = false;
							if (containsAtLeastOne(licenseServerTypes, allowedServerTypes)) {
								isMethodAuthorized = true;
								log.trace("Method '"+vsoMethodId+"' is authorized'");
							} else {
								log.trace("Method '"+vsoMethodId+"' is NOT authorized'");
							}

							// If two methods share an id, the one handled later overwrites the
							// earlier result.
							this.allowedMethods.put(vsoMethodId.value(),
									isMethodAuthorized);
						}
					}
				}
			} catch (Exception ex) {
				// A failure part-way leaves the map partly filled, and the error is only logged,
				// never rethrown.
				log
						.warn("Unable to load allowed methods (Reason : "
								+ ex.getMessage() + ")");
				log.debug("Unable to load allowed methods", ex);
			}
		}
	}
	
	/**
	 * Matches by display name because the licensed set holds display names rather than enum
	 * values.
	 */
	private boolean containsAtLeastOne(Set<String> set,VSOServerMode[] serverTypes) {
		for (VSOServerMode serverType : serverTypes) {
			if (set.contains(serverType.getDisplayName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Loads the allowed methods once the bean properties are set
	 */
	public void afterPropertiesSet() throws Exception {	
		// Called once after Spring injection; the map stays empty until this runs, so every method
		// is allowed before then.
		loadAllowedMethods();
	}

}

package com.vmware.o11n.service;

import ch.dunes.crypto.KeyStoreManager;
import ch.dunes.login.ldap.LdapElement;
import ch.dunes.model.IServerModeChecker;
import ch.dunes.util.ServerModeCheckerException;
import ch.dunes.util.VersionReader;

import com.vmware.o11n.security.services.ISsoConfigurationService;
import com.vmware.o11n.service.event.AuthenticationProviderConnected;
import com.vmware.o11n.service.event.PluginsInstalledEvent;
import com.vmware.o11n.service.ldap.ILdapCenter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import javax.naming.InitialContext;
import javax.naming.Name;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.context.ApplicationListener;
import org.springframework.scheduling.Trigger;
import org.springframework.scheduling.TriggerContext;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * This class is responsible to check the server integrity.
 */
@Service("serverChecker")
public class ServerChecker implements InitializingBean,
		ApplicationListener<PluginsInstalledEvent>,
		ApplicationEventPublisherAware, Trigger {

	private static final Logger log = LoggerFactory
			.getLogger(ServerChecker.class);

	@Autowired
	private KeyStoreManager ksm;

	@Autowired
	private ILdapCenter ldapCenter;

	@Autowired
	IServerModeChecker serverChecker;
	
	@Autowired
	private DataSource dataSource;

	@Autowired(required = false)
	private ISsoConfigurationService ssoConfigService;

	// default value
	private volatile boolean arePluginsInstalled = false;

	private ApplicationEventPublisher applicationEventPublisher;

	/**
	 * Check server integrity.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		// Runs once when the bean is initialised, so a failed check can stop startup before other
		// services are used.
		checkServer();
	}

	private void checkServer() {
		log.info("Checking server components...");
		if (!hasCertificate() || !serverIntegrityOk()) {
			log.error("**************************************************************************************");
			log.error("**  An essential server component is missing or invalid, the server will be shutdown");
			log.error("**************************************************************************************");

			// With this system property set to true, failures are only logged and the process
			// keeps running, so the version is never bound.
			if (!Boolean.getBoolean("com.vmware.o11n.server-continue-on-error")) {
				shutdownServer();
			}
		} else {
			log.info("Checking server components done.");
			log.info("Server components are valid.");
			// The version is bound only on success; BaseNodeManager reads it back from the naming
			// context.
			bind(getInstalledVersion());
		}
	}

	private String getInstalledVersion() {
		String version = VersionReader.getVersion();
		// Maps a null version to an empty string so that rebind always receives a value.
		return (version != null ? version : "");
	}

	private void shutdownServer() {
		// Terminates the whole JVM with status -1, not just this context.
		System.exit(-1);
	}

	/**
	 * Binds version into current context.
	 * 
	 * @param stringToBind
	 */
	private void bind(String stringToBind) {
		try {
			InitialContext rootCtx = new InitialContext();
			Name fullName = rootCtx.getNameParser("").parse("dunes-vso-version");
			// Uses rebind rather than bind so that a repeated call replaces any existing entry
			// instead of failing.
			rootCtx.rebind(fullName, stringToBind);
		} catch (Exception ex) {
			log.error("Unable to bind vco version", ex);
		}
	}

	/**
	 * Never throws; any exception while checking counts as "no provider".
	 */
	public boolean hasAuthenticationProvider() {
		try {
			log.debug("Checking authentication provider...");
			if (!checkAuthenticationProvider()) {
				log.error("The server has no authentication provider properly configured.");
				return false;
			}
			log.debug("The server has a valid authentication provider.");
			return true;
		} catch (Exception ex) {
			log.error(
					"Unable to check authentication provider, assuming authentication provider is not properly configured.",
					ex);
			return false;
		}
	}

	public boolean hasCertificate() {
		try {
			log.debug("Checking server certificate...");

			if (!ksm.exists()) {
				log.error("Server has no certificate.");
				return false;
			}

			log.debug("Server has a valid certificate.");
			return true;
		} catch (Exception ex) {
			log.error(
					"Unable to check server certificate, assuming certificate is not properly configured.",
					ex);
			return false;
		}
	}

	public boolean hasDatabase() {
		try {
			log.debug("Checking database...");

			if (!checkDatabase()) {
				log.error("Server has no database properly configured.");
				return false;
			}

			log.debug("Server has a valid database.");
			return true;
		} catch (Exception ex) {
			log.error(
					"Unable to check database, assuming database is not properly configured.",
					ex);
			return false;
		}
	}

	private boolean checkAuthenticationProvider() throws Exception {

		// Demo mode skips every lookup and reports the provider as present.
		boolean ldapDemo = new Boolean(
				System.getProperty("ch.dunes.ldap.demo"));
		if (ldapDemo)
			return true;

		String adminGroup;
		// Falls back to "ldap" when the property is absent.
		String auth = System.getProperty(
				"ch.dunes.authentication.provider",
				"ldap");

		if ("ldap".equals(auth)) {

			adminGroup = System
					.getProperty("ch.dunes.ldap.vso-admin-group");

		} else if ("sso".equals(auth)
				|| "cafe".equals(auth)) {

			// Even if there is no LDAP configured, an admin group should always
			// be available, which is the combination of the admin domain and
			// the admin group
			adminGroup = String.format("%s\\%s",
					ssoConfigService.getVCOAdministratorDomain(),
					ssoConfigService.getVCOAdministratorGroup());

		} else {
			log.error("Unsupported authentication provider set");
			return false;
		}
		// Only the ldap branch can produce null here, when its admin-group property is unset.
		if (adminGroup == null) {
			log.error(String.format("Property '%s' not set",
					"ch.dunes.ldap.vso-admin-group"));
			return false;
		}

		// The provider counts as valid only if the admin group can be resolved through the LDAP
		// center.
		LdapElement elt = ldapCenter.findLdapElement(adminGroup);
		if (elt != null)
			return true;

		log.error("Unable to find the server administrative group: "
				+ adminGroup + " in the authentication provider.");
		return false;
	}
	
	/**
	 * Returns true whenever the version row exists, even if the version does not match; a mismatch
	 * is only logged. Returns false when the row is missing.
	 */
	private boolean checkDatabase() throws SQLException {

		String SQL_SELECT_DB_VERSION = "select itemValue from VMO_ConfigItem where id = 'item_db_version'";
		String SQL_DB_VERSION_COLUMN = "itemValue";
		PreparedStatement statement = null;
		ResultSet result = null;
		Connection connection = null;
		
		try {
			connection = dataSource.getConnection();
			statement = connection.prepareStatement(SQL_SELECT_DB_VERSION);
			result = statement.executeQuery();
			if (result.next()) {
				String dbVersion = result.getString(SQL_DB_VERSION_COLUMN);
				log.debug("Using database version '" + dbVersion + "'");
				String expectedDbVersion = VersionReader.getDbVersion();

				if (expectedDbVersion != null) {
					if (!expectedDbVersion.equals(dbVersion)) {
						log.error("Database version mismatch, found database version '" + dbVersion + "', was expected '" + expectedDbVersion + "'.");
					}
				} else {
					log.debug("Unable to read db-version from manifest, assuming database version is correct.");
				}
				return true;
			} else {
				return false;
			}
		} finally {
			// Closes in reverse order of opening; close failures are swallowed so they cannot hide
			// the result or the original exception.
			if (result != null) {
				try {
					result.close();
				} catch (Exception ex) {
					// TODO: handle unexpected exception
				}
			}
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception ex) {
					// TODO: handle unexpected exception
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					//ignore
				}
			}
		}
	}

	/**
	 * Never throws; every failure from the integrity check is logged and turned into false.
	 */
	public boolean serverIntegrityOk() {
		try {
			serverChecker.checkServerIntegrity();
			log.debug("Server integrity check: OK");
			return true;
		} catch (ServerModeCheckerException ex) {
			log.error(ex.getMessage(), ex);
			return false;
		} catch (Exception ex) {
			log.error("Server integrity problem: " + ex.getMessage(), ex);
			return false;
		}
	}

	/**
	 * Fixed delay of 86,400,000 ms (24 h), measured from the end of the previous run. Any failure
	 * exits the JVM.
	 */
	@Scheduled(fixedDelay = 1000 * 60 * 60 * 24) // 24h
	public void checkLicense() {
		if (!serverIntegrityOk()) {
			log.error("Shutting down the server!");
			shutdownServer();
		}
	}

	public boolean arePluginsInstalled() {
		return arePluginsInstalled;
	}

	@Override
	public void onApplicationEvent(PluginsInstalledEvent event) {
		// The flag is volatile because the event thread sets it while other threads read it.
		arePluginsInstalled = true;
	}

	@Override
	public void setApplicationEventPublisher(
			ApplicationEventPublisher applicationEventPublisher) {
		this.applicationEventPublisher = applicationEventPublisher;
	}

	@Override
	public Date nextExecutionTime(TriggerContext triggerContext) {
		log.info("Trying to establish a connection to the authentication provider...");
		if (hasAuthenticationProvider()) {
			applicationEventPublisher
					.publishEvent(new AuthenticationProviderConnected(this));
			
			return null;
		}
		return new Date(new Date().getTime() + 30000); // next attempt in 30
														// seconds
	}

	/**
	 * Empty on purpose; the retries come from this bean acting as a Trigger.
	 */
	public void tryReconnect() {
		// will call the nextExecutionTime in an interval of 30 seconds
	}

	
}

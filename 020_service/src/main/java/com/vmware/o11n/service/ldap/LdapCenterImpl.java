/*
 * Holds the one ILdapFactory the service uses and offers domain lookup, element search, DN lookups
 * and user login on top of it. Spring calls afterPropertiesSet once. When the
 * ch.dunes.authentication.provider system property is ldap (the default), it loads the properties
 * file, then connectToLdap builds the demo factory, a configured LdapFactory or an SSO-backed
 * factory and tries to connect. Each public operation first runs checkFactoryState, which retries
 * a failed connection under a lock before delegating. The volatile hasConnectSucceeded flag is
 * shared state between startup, those retries and reconnect.
 */
package com.vmware.o11n.service.ldap;

import ch.dunes.login.ldap.ILdapFactory;
import ch.dunes.login.ldap.LdapAuthenticationException;
import ch.dunes.login.ldap.LdapDomain;
import ch.dunes.login.ldap.LdapElement;
import ch.dunes.login.ldap.LdapFactory;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.util.EncryptHelper;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.vso.sdk.api.IUsernamePasswordToken;

import com.vmware.o11n.security.services.ISsoRuntimeService;
import com.vmware.o11n.service.spring.bootstrap.Bootstrap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;

public class LdapCenterImpl implements ILdapCenter, InitializingBean {

	protected static final Logger LOG = LoggerFactory.getLogger(LdapCenterImpl.class);
	
	protected Logger log = LoggerFactory.getLogger(this.getClass());

	/**
	 * Filled only in ldap mode; otherwise empty, so its getters return null and the defaults below
	 * apply.
	 */
	private Properties m_ldapProperties = new Properties();

	/**
	 * Set through setLdapPropertiesPath before startup; may contain {providerType}, which
	 * initProperties replaces.
	 */
	private String m_propertiesPath;
	
	/**
	 * Null until connectToLdap runs; after that it is never replaced, even by reconnect.
	 */
	private ILdapFactory sharedFactory;
	
    private String authProvider;
    
	/**
	 * volatile so that the unlocked fast path in checkConnected sees a success written under the
	 * lock.
	 */
	private volatile boolean hasConnectSucceeded = false;	
	
	/**
	 * Optional; only used when the provider is not ldap.
	 */
	@Autowired(required = false)
	private ISsoRuntimeService ssoRuntimeService;	


    /**
     * The properties must be loaded before connectToLdap, which reads them; an IOException from a
     * missing file propagates and aborts startup.
     */
    public void afterPropertiesSet() throws Exception {

        authProvider = System.getProperty("ch.dunes.authentication.provider", "ldap");
        
        if ("ldap".equals(authProvider)) {
            initProperties();
        }
        
        connectToLdap();
        
    	log.info("LDAP Center started."); 
    }


	/**
	 * checkFactoryState can throw IllegalStateException; a NamingException is logged and gives
	 * null.
	 */
	public LdapDomain getLdapDomain() {

		LdapDomain result = null;
        checkFactoryState();
		try {
			result = sharedFactory.getRootDomain();
		} catch (NamingException e) {
			log.warn("Unable to fetch root domain from LDAP : " + e.getMessage() + "["
					+ e.getClass().getName() + "]");
			log.debug(e.getMessage(), e);
		}

		return result;
	}


	/**
	 * Unlike the other lookups, a NamingException here is rethrown wrapped in a RuntimeException
	 * instead of giving null.
	 */
	@Override
	public DunesQueryResult searchLdapElements(DunesQuery query) {
		DunesQueryResult result = null;
		
		checkFactoryState();

		try {
			result = sharedFactory.searchElements(query);

		} catch (NamingException e) {
			log.warn("Unable to fetch all elements from LDAP : " + e.getMessage() + "["
					+ e.getClass().getName() + "]");
			log.debug(e.getMessage(), e);
			throw new RuntimeException(e);
		}
		return result;
	}


	/**
	 * Returns null both when nothing matches and when the lookup fails.
	 */
	@Override
	public LdapElement findLdapElement(String fullLdapName) {
		LdapElement result = null;
		
		checkFactoryState();

		try {
			result = sharedFactory.findElement(fullLdapName);

		} catch (NamingException e) {
			log.warn("Unable to fetch element '" + fullLdapName + "' from ldap : " + e.getMessage() + "["
					+ e.getClass().getName() + "]");
			log.debug(e.getMessage(), e);
		}
		return result;
	}


	@Override
	public LdapUser findLdapUser(String fullLdapName) {
		LdapUser result = null;
		
		checkFactoryState();

		try {
			result = sharedFactory.findUser(fullLdapName);

		} catch (NamingException e) {
			log.warn("Unable to fetch user '" + fullLdapName + "' from ldap : " + e.getMessage() + "["
					+ e.getClass().getName() + "]");
			log.debug(e.getMessage(), e);
		}
		return result;
	}

	
	/**
	 * checkFileHasChanged does nothing in this class; it runs before the connection check so
	 * subclasses can react first.
	 */
	private void checkFactoryState() {
        checkFileHasChanged();
        checkConnected();
	}
	

	/**
	 * Tokens that are not username/password tokens give null without reaching the factory; a
	 * NamingException also gives null, while LdapAuthenticationException reaches the caller.
	 */
	public LdapUser loginUser(IUserToken ut) throws LdapAuthenticationException {

		LdapUser result = null;
		
        checkFactoryState();

        if (ut instanceof IUsernamePasswordToken) {
			IUsernamePasswordToken upt = (IUsernamePasswordToken) ut;
			try {
				result = sharedFactory.loginUser(upt.getUserName(), upt.getPassword());

			} catch (NamingException e) {
				log.warn("Unable to login user '" + upt.getUserName() + "' from ldap : " + e.getMessage()
						+ "[" + e.getClass().getName() + "]");
				log.debug(e.getMessage(), e);
			}
		}
		return result;
	}

	/**
	 * Double-checked: the volatile flag skips the lock once connected. A failed connect is only
	 * logged and the flag stays false, so the next operation tries again.
	 */
	private void checkConnected() {
		if (hasConnectSucceeded) {
			return;
		}

		if (sharedFactory == null) {
			// Thrown when an operation runs before connectToLdap has stored a factory.
			throw new IllegalStateException("Ldap factory not connected");
		}

		synchronized (this) {
			if (!hasConnectSucceeded) {
				try {
					// only retry connecting if not connected yet
					sharedFactory.connect();
					hasConnectSucceeded = true;
				} catch (Exception e) {
					LOG.error(e.getLocalizedMessage(), e);
				}
			}
		}

	}


	/**
	 * Example: "conf/{providerType}.properties" with provider ldap becomes "conf/ldap.properties".
	 */
	private void initProperties() throws IOException {

		// cannot be referenced in constructor since maybe not yet set !!!
		String propertiesPath = StringUtils.replace(m_propertiesPath,
				"{providerType}", authProvider);

		File file = new File(propertiesPath);

		FileInputStream fis = new FileInputStream(file);

		m_ldapProperties.load(fis);
		
		fis.close();

		// overwrite the admin group
		String adminGroup = m_ldapProperties
				.getProperty("ch.dunes.ldap.vso-admin-group");
		// Promotes the admin group from the file to a system property so later readers of that
		// property see it.
		if (adminGroup != null) {
			// overwrite it with the value from the ldap properties
			System.setProperty("ch.dunes.ldap.vso-admin-group", adminGroup);
		}

	}

	/**
	 * Runs before the factory is built, so that an embedded server is already started when the
	 * factory connects.
	 */
	private void startEmbeddedLDAPIfNecessary() {
		
		String auth = System.getProperty(
				"ch.dunes.authentication.provider",
				"ldap");
		
		if ("ldap".equals(auth)) {
			String soft = m_ldapProperties
					.getProperty("ch.dunes.ldap.ldap-software");
			
			if ("Embedded LDAP".equals(soft)) {
				
				// start embedded LDAP server
				IEmbeddedLDAPService eldapSrv = Bootstrap.getBean(IEmbeddedLDAPService.class);
				eldapSrv.startService();
			}
		}
	}
	
	/**
	 * Synchronized and does nothing once sharedFactory is set, so only the first call builds a
	 * factory.
	 */
	private synchronized void connectToLdap() throws NamingException,
			LdapAuthenticationException {

		if (sharedFactory == null) {

			startEmbeddedLDAPIfNecessary();

			// Boolean.getBoolean reads the ch.dunes.ldap.demo system property. This early return
			// leaves hasConnectSucceeded false, so the first checkConnected calls the demo
			// factory's connect.
			if (Boolean.getBoolean("ch.dunes.ldap.demo")) {
				log.info("\n****\nLDAP Center started in Demo mode !\n****\n");
				sharedFactory = DemoLdapFactory.getSharedFactory();
				return;
			}

			// create real ldap factory
			String auth = System.getProperty(
					"ch.dunes.authentication.provider",
					"ldap");

			ILdapFactory factory = null;
			Map<String, String> prop = new HashMap<String, String>();
			if ("ldap".equals(auth)) {
				//classical LDAP connection
				if (getLdapSoftware() != null) {
					prop.put("ch.dunes.ldap.ldap-software", getLdapSoftware());
				}
				prop.put("ch.dunes.ldap.group-search",
						getGroupSearchPattern());
				prop.put("ch.dunes.ldap.user-search",
						getUserSearchPattern());
				prop.put("ch.dunes.ldap.principal",
						getPrincipalFullName());
				prop.put("ch.dunes.ldap.password",
						getPrincipalPassword());
				prop.put("ch.dunes.ldap.filter-attribute-in-search", isFilterEnable());
				prop.put("ch.dunes.ldap.deref-link-in-search", isDerefEnable());
				prop.put("ch.dunes.ldap.password",
						getPrincipalPassword());
				prop.put("ch.dunes.ldap.url", getLdapUrl());
				if (getLdapReferral() != null)
					prop.put("java.naming.referral", getLdapReferral());
				if (getLdapSecurityAuthentication() != null)
					prop.put("java.naming.security.authentication",
							getLdapSecurityAuthentication());
				
				factory = new LdapFactory(prop);
				
			
			} else {
				//SSO connection
				factory = ssoRuntimeService.createSsoLdapFactory();
			}
			
			// Defaults to 5000 when the timeout property is missing or not a number.
			factory.setRequestTimeout(getRequestTimeout());
			Exception ex = null;
			
			// A failed connect does not stop startup: the factory is stored anyway and
			// checkConnected retries later.
			try {
				factory.connect();
			} catch (Exception e) {
				LOG.error(e.getLocalizedMessage(), e);
				ex = e;
			}
			this.hasConnectSucceeded = ( ex == null);
			sharedFactory = factory;
		}
	}

	public String getLdapPropertiesPath() {
		return m_propertiesPath;
	}

	public void setLdapPropertiesPath(String value) {
		m_propertiesPath = value;
	}

	protected void checkFileHasChanged() {
		return;
	}

	private String getLdapSoftware() {
		return m_ldapProperties.getProperty("ch.dunes.ldap.ldap-software");
	}

	private String getGroupSearchPattern() {
		return m_ldapProperties.getProperty("ch.dunes.ldap.group-search");
	}

	public String getLdapUrl() {
		return m_ldapProperties.getProperty("ch.dunes.ldap.url");
	}

	public String getLdapReferral() {
		return m_ldapProperties.getProperty("java.naming.referral");
	}

	public String getLdapSecurityAuthentication() {
		return m_ldapProperties
				.getProperty("java.naming.security.authentication");
	}

	private String getPrincipalFullName() {
		return m_ldapProperties
				.getProperty("ch.dunes.ldap.principal");
	}

	private String isDerefEnable() {
		String ret = m_ldapProperties.getProperty("ch.dunes.ldap.deref-link-in-search");
		if (ret == null) {
			ret = Boolean.toString(Boolean.FALSE);
		}
		return ret;
	}

	private String isFilterEnable() {
		String ret = m_ldapProperties.getProperty("ch.dunes.ldap.filter-attribute-in-search");
		if (ret == null) {
			ret = Boolean.toString(Boolean.FALSE);
		}
		return ret;
	}

	/**
	 * The file stores the password in encrypted form; it is decrypted each time it is read.
	 */
	private String getPrincipalPassword() {
		// get the encrypted passwd
		return EncryptHelper.decrypt(m_ldapProperties
				.getProperty("ch.dunes.ldap.password"));
	}

	private String getUserSearchPattern() {
		return m_ldapProperties.getProperty("ch.dunes.ldap.user-search");
	}
	
	private int getRequestTimeout() {
		String to = m_ldapProperties.getProperty("ch.dunes.ldap.timeout");
		if (to != null)
			try {
				return Integer.parseInt(to);
			} catch(NumberFormatException nfe) {
				//silent
			}
		return 5000;
	}

	/**
	 * sharedFactory stays set, so connectToLdap returns without building a new factory; clearing
	 * the flag makes the next operation call connect on the existing factory. A disconnect failure
	 * is only logged.
	 */
	public synchronized void reconnect() throws Exception {
		if (sharedFactory!=null) {
			
			try {//log warning and do not propagate the exception
				sharedFactory.disconnect();	
			} catch(NamingException ne) {
				log.warn("Cannot disconnect LDAP");		        	    	
			}			
		}
		
		hasConnectSucceeded = false;
		connectToLdap();
	}

}

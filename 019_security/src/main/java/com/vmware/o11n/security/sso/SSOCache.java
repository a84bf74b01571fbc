/*
 * Lazily caches SSO data in TemporalVariable holders: the role map, remote root certificates,
 * admin client factory, STS service, solution SAML token and admin client. Each holder's newValue
 * logs any failure and returns null, and its isExpired override decides when the held value is
 * stale. The holders feed one another: the admin client needs the factory and the token, the token
 * needs the STS service, and the STS service needs the remote certificates, which are fetched
 * through the factory. The Limited holders also go stale when the SSO properties file, the cacerts
 * cache or the SSO keystore changes. The two domain names are fetched once and kept.
 */
package com.vmware.o11n.security.sso;

import ch.dunes.io.FileTimestampHelper;
import ch.dunes.util.VSOPathConstants;

import com.vmware.o11n.security.JSSECACertsCache;
import com.vmware.o11n.security.sso.admin.JSSECacertsThumbprintVerifier;
import com.vmware.o11n.security.sso.admin.SSOAdminHelper;
import com.vmware.o11n.security.sso.admin.SSORolesHelper;
import com.vmware.o11n.security.sso.admin.SSORootCertificates;
import com.vmware.o11n.security.util.KeystoreHelper;
import com.vmware.o11n.security.util.TemporalVariable;
import com.vmware.vim.sso.admin.IdentitySources;
import com.vmware.vim.sso.admin.client.AdminClient;
import com.vmware.vim.sso.admin.client.AdminClientFactory;
import com.vmware.vim.sso.admin.exception.ServiceException;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.SecurityTokenService;
import com.vmware.vim.sso.client.exception.SsoException;
import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSOCache implements ISSOCache {

	/**
	 * Entries are logged under the SSOSettings logger category, not under this class.
	 */
	protected final Logger log = LoggerFactory.getLogger(SSOSettings.class);

	private SSOSettings ssoSettings;

	/**
	 * Filled on first use and kept for the life of the object; nothing here resets them when the
	 * SSO settings change.
	 */
	private volatile String systemDomainName = null;
	private volatile String localosDomainName = null;

	/**
	 * Points at the SSO properties file; it is re-read on every expiry check of a Limited holder.
	 */
	private FileTimestampHelper ssoPropertiesLastModifiedTime = new FileTimestampHelper(
			new File(VSOPathConstants.getSSOPropertyFileName()));

	public SSOCache(SSOSettings ssoSettings) {
		this.ssoSettings = ssoSettings;
	}

	/**
	 * Retrieves the modifications date of the SSO properties file.
	 * 
	 * @see FileTimestampHelper
	 * 
	 * @return
	 */
	private long getSSOPropertiesLastModifiedTime() {
		// Refreshing before the read makes each expiry check see the file's current timestamp.
		ssoPropertiesLastModifiedTime.refresh();
		return ssoPropertiesLastModifiedTime.getLastModified();
	}

	private ThumbprintVerifier verifier = new JSSECacertsThumbprintVerifier();

	/**
	 * Adds change detection to the timeout: a value stays fresh only if it was produced strictly
	 * after the last change of the SSO properties file, cacerts and the SSO keystore. Example: a
	 * value returned at 1000 ms, with the keystore rewritten at 1500 ms, fails 1000 > 1500 and
	 * expires. Equal timestamps also count as expired.
	 */
	abstract class TemporalVariableLimited<T> extends TemporalVariable<T> {

		public TemporalVariableLimited(long timeout) {
			super(timeout);
		}

		/**
		 * Expires the Variable if cacerts, sso keystore or sso properties have
		 * been modifed.
		 * 
		 * @see TemporalVariable#isExpired()
		 */
		@Override
		public boolean isExpired() {
			if (super.isExpired())
				return true;
			else if (lastNewValueReturnedAt > getSSOPropertiesLastModifiedTime()
					&& lastNewValueReturnedAt > JSSECACertsCache.getInstance().getLastModifiedTime()
					&& lastNewValueReturnedAt > com.vmware.o11n.security.SSOKeystoreCache.getInstance()
							.getLastModifiedTime())
				return false;
			else
				return true;
		}

	};

	/**
	 * Variable with timeout for the Roles. Will recreate the list of roles.
	 */
	private TemporalVariable<Map<String, List<String>>> roles = new TemporalVariableLimited<Map<String, List<String>>>(
			AUTO_REFRESH_ROLES_TIME_MILLIS) {

		// Null, which newValue returns after a failure, counts as empty, just like an empty map.
		public boolean isEmpty() {
			return t == null || t.isEmpty();
		}

		@Override
		public Map<String, List<String>> newValue() {
			// On a ServiceException or RuntimeException this returns null, so getSSORoles with an
			// empty group can hand back null.
			try {
				return SSORolesHelper.listAllRoles(getAdminClient());
			} catch (ServiceException e) {
				log.error("" + e, e);
			} catch (RuntimeException e) {
				log.error("" + e, e);
			}
			return null;
		}

	};

	private TemporalVariable<X509Certificate[]> remoteCertificates = new TemporalVariableLimited<X509Certificate[]>(
			AUTO_REFRESH_REMOTE_CERTIFICATES_TIME_MILLIS) {

		public boolean isEmpty() {
			return t == null || t.length == 0;
		}

		@Override
		public X509Certificate[] newValue() {
			try {
				// The certificates are fetched through the admin client factory, not through the
				// admin client, so this fetch does not depend on the token.
				return SSORootCertificates.getRootCertificates(getAdminClientFactory());
			} catch (SsoException e) {
				log.error("" + e, e);
			} catch (URISyntaxException e) {
				log.error("" + e, e);
			} catch (ServiceException e) {
				log.error("" + e, e);
			} catch (RuntimeException e) {
				log.error("" + e, e);
			}
			return null;
		}
	};

	/**
	 * The timeout passed here is -1. Freshness rests mainly on adminURI: the factory is rebuilt
	 * whenever the configured admin URI differs from the URI it was built with.
	 */
	private TemporalVariableLimited<AdminClientFactory> adminClientFactory = new TemporalVariableLimited<AdminClientFactory>(
			-1) {

		private URI adminURI;

		@Override
		public AdminClientFactory newValue() {

			try {
				// The URI is stored before the factory is built so that isExpired can compare it
				// later. If getAdminURI throws, the previous URI stays in place.
				adminURI = ssoSettings.getAdminURI();
				return SSOAdminHelper.initAdminClientFacotry(adminURI);
			} catch (URISyntaxException e) {
				log.error("" + e, e);
			}
			return null;
		}

		@Override
		public boolean isExpired() {
			// A null URI means no factory has been built yet, so one is requested.
			if (null == adminURI)
				return true;
			if (super.isExpired()) {
				return true;
			}

			try {
				// This catches a changed admin URL, whether it comes from the lookup service or
				// from the properties file.
				return !adminURI.equals(ssoSettings.getAdminURI());
			} catch (URISyntaxException e) {
				log.error("" + e, e);
			}
			return true;
		}

	};

	private final TemporalVariableLimited<SamlToken> vcoSolutionToken = new TemporalVariableLimited<SamlToken>(-1) {

		@Override
		public SamlToken newValue() {
			try {
				// Getting the STS service may first refresh the remote certificates, and through
				// them the factory.
				return SSOAdminHelper.acquireTokenForVcoSolution(getvCOSolutionTokenService());
			} catch (SsoException e) {
				log.error("" + e, e);
			} catch (RuntimeException e) {
				log.error("" + e, e);
			}
			return null;
		}

		@Override
		public boolean isExpired() {
			if (null == t)
				return true;
			if (super.isExpired()) {
				return true;
			}
			// getClockTolerance is in seconds, so it is scaled to milliseconds. Example: a token
			// expiring at E ms with a 300 s tolerance is treated as valid until E+300000, and it
			// is renewed once the current time passes E+240000.
			long effectiveExpirationTime = t.getExpirationTime().getTime() + ssoSettings.getClockTolerance() * 1000;

			// Renew one minute before the token (plus clock tolerance) expires
			return effectiveExpirationTime - 60000 < System.currentTimeMillis();
		}

	};

	/**
	 * Rebuilt after 20 minutes (1200000 ms) or on any change the Limited check detects.
	 */
	private final TemporalVariableLimited<AdminClient> adminClient = new TemporalVariableLimited<AdminClient>(
			20 * 60 * 1000) {

		@Override
		public AdminClient newValue() {
			try {
				// Building a client may cascade through the factory, token, STS service and
				// certificate holders, each of which may refresh itself.
				return SSOAdminHelper.initAdminClient(getAdminClientFactory(), getVcoSolutionToken());
			} catch (SsoException e) {
				log.error("" + e, e);
			} catch (RuntimeException e) {
				log.error("" + e, e);
			}
			return null;
		}
	};

	public AdminClient getAdminClient() {

		return adminClient.get();
	}

	public SamlToken getVcoSolutionToken() {
		return vcoSolutionToken.get();
	}

	@Override
	public Map<String, List<String>> getSSORoles(String group) {
		// A null or empty group returns the cached full role map, which is null if the last
		// retrieval failed. Any other group runs an uncached search, and a ServiceException there
		// yields an empty map.
		if (StringUtils.isEmpty(group)) {
			return roles.get();
		} else {
			try {
				return SSORolesHelper.searchRoles(adminClient.get(), group);
			} catch (ServiceException e) {
				log.error("" + e, e);
				return Collections.emptyMap();
			}
		}
	}

	@Override
	public boolean isRoleValid(final String group, final String domain) {
		try {
			// A ServiceException is logged and reported as an invalid role (false).
			return SSORolesHelper.isRoleValidInDomain(adminClient.get(), group, domain);
		} catch (ServiceException e) {
			log.error("Exception while checking group: " + group + " from domain: " + domain, e);
			return false;
		}
	}

	@Override
	public String getSystemDomainName() {
		// The domain is fetched through the admin client on first use and never refreshed
		// afterwards.
		if (systemDomainName == null) {
			AdminClient client = getAdminClient();
			systemDomainName = client.getIdentitySourceManagement().getSystemDomainName();
		}
		return systemDomainName;
	}
	
	public String getLocalosDomainName() {
		try {
			if (localosDomainName == null) {
				AdminClient client = getAdminClient();
				IdentitySources identitySources = client.getIdentitySourceManagement().get();
				// A null result is returned without being cached, so the next call queries again.
				// Any exception also yields null.
				if (identitySources == null)
					return null;
				localosDomainName = identitySources.getLocalOSDomainName();
			}

			return localosDomainName;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public X509Certificate[] getRemoteCertificate() {
		return remoteCertificates.get();
	}

	@Override
	public AdminClientFactory getAdminClientFactory() {
		return adminClientFactory.get();
	}

	@Override
	public ThumbprintVerifier getSSOThumbprintVerifier() {
		// The same verifier object, created with this cache, is returned on every call.
		return verifier;
	}

	@Override
	public String getSSOSolutionPrincipal() {
		// Uses the CN value from the subject DN of the SSO certificate in the keystore.
		X509Certificate cert = com.vmware.o11n.security.SSOKeystoreCache.getInstance().getSSOCertificate();
		return KeystoreHelper.getFromSubjectDN(cert, "CN");
	};

	@Override
	public String getSSOSolutionPrincipalUPNFormatted() {

		// The provider defaults to "ldap", so unless the system property names another provider
		// this returns null.
		String auth = System.getProperty("ch.dunes.authentication.provider", "ldap");
		// When working with LDAP an upn must not be created!
		if ("ldap".equals(auth)) {
			return null;
		}

		String solutionPrincipal = getSSOSolutionPrincipal();
		String systemDomain = getSystemDomainName();

		return solutionPrincipal + "@" + systemDomain;

	}

	private SecurityTokenService getvCOSolutionTokenService() {
		return vCOSolutionTokenService.get();
	}

	/**
	 * A plain TemporalVariable, not a Limited one, so keystore, cacerts and property-file changes
	 * do not expire it directly. It expires instead on a changed STS URI or a changed remote
	 * certificate set.
	 */
	private final TemporalVariable<SecurityTokenService> vCOSolutionTokenService = new TemporalVariable<SecurityTokenService>(
			-1) {
		private URI stsURI;
		private X509Certificate[] trustedCertificates;

		@Override
		public SecurityTokenService newValue() {
			try {
				// Both fields are recorded before the service is built so that isExpired can
				// compare them. A null certificate array leaves trustedCertificates null, and the
				// next check then retries.
				stsURI = ssoSettings.getSTSURI();
				trustedCertificates = getRemoteCertificate();
				if (trustedCertificates == null)
					return null;
				return SSORolesHelper.getSecutiryTokenService(stsURI, trustedCertificates);
			} catch (URISyntaxException e) {
				log.error("" + e, e);
			} catch (MalformedURLException e) {
				log.error("" + e, e);
			} catch (RuntimeException e) {
				log.error("" + e, e);
			}
			return null;
		}

		@Override
		protected boolean isExpired() {

			// A null URI or null certificates, and a URISyntaxException while reading the STS URI,
			// all mark the service as expired.
			if (null != stsURI && trustedCertificates != null)
				try {
					if (super.isExpired())
						return true;
					if (!stsURI.equals(ssoSettings.getSTSURI()))
						return true;

					// getRemoteCertificate may refresh the certificate holder itself, and the
					// service is rebuilt when the certificate set differs from the one it was
					// built with.
					return !SSOAdminHelper.certificateSetsEquals(trustedCertificates, getRemoteCertificate());
				} catch (URISyntaxException e) {
					log.error("" + e, e);
				}
			return true;

		}

	};
}

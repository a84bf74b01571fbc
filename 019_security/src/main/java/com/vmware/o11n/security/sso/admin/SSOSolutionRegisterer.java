/*
 * Connects to an SSO administration service and uses it to create or delete the local solution
 * user named by an SSOCache, and to add a user to a local administrators group. Each public method
 * builds its own AdminClient through one of two private getSSOAdminClient overloads. One signs in
 * with an administrator name and password, the other with a holder-of-key certificate and private
 * key. Both check SSL with JSSECacertsThumbprintVerifier, get the STS root certificates through
 * the admin client factory, and fetch a one-hour SAML token. They then wrap that token in the
 * admin client configuration. The solution user's certificate comes from the SSOKeystoreCache
 * singleton.
 */
package com.vmware.o11n.security.sso.admin;

import com.vmware.o11n.security.JSSECACertsCache;
import com.vmware.o11n.security.SSOKeystoreCache;
import com.vmware.o11n.security.sso.SSOCache;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.GroupDetails;
import com.vmware.vim.sso.admin.PrincipalDiscovery;
import com.vmware.vim.sso.admin.RoleManagement;
import com.vmware.vim.sso.admin.SolutionDetails;
import com.vmware.vim.sso.admin.SolutionUser;
import com.vmware.vim.sso.admin.client.AdminClient;
import com.vmware.vim.sso.admin.client.AdminClientFactory;
import com.vmware.vim.sso.admin.client.ClientConfiguration;
import com.vmware.vim.sso.admin.client.vmomi.VmomiClientConfiguration;
import com.vmware.vim.sso.admin.client.vmomi.VmomiClientFactory;
import com.vmware.vim.sso.admin.exception.ServiceException;
import com.vmware.vim.sso.client.DefaultSecurityTokenServiceFactory;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.SecurityTokenService;
import com.vmware.vim.sso.client.SecurityTokenServiceConfig;
import com.vmware.vim.sso.client.TokenSpec;
import com.vmware.vim.sso.client.exception.SsoException;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers the VCO solution user on SSO so that it can look up and
 * authenticate users on behalf of the user logged into VCO.
 */
public class SSOSolutionRegisterer {

    private static final Logger log = LoggerFactory.getLogger(SSOSolutionRegisterer.class);


	/**
	 * Looks up the solution principal name from the cache and only acts when no such solution user
	 * exists. In that case it creates the user with the keystore certificate, makes it a
	 * RegularUser and grants the ActAs WS-Trust role. An existing solution user is left as is,
	 * even if its certificate differs from the one in the keystore cache.
	 */
	public static void createVcoSolutionUser(AdminClient client, SSOCache cache)
			throws ServiceException {

		// The details are built before the lookup, so the keystore certificate is read even when
		// the user already exists and the details go unused.
		SolutionDetails solutionDetails = new SolutionDetails(
				SSOKeystoreCache.getInstance().getSSOCertificate(),
				"vCenter Orchestrator");

		String solutionPrincipal = cache.getSSOSolutionPrincipal();

		SolutionUser solutionUser = client.getPrincipalDiscovery().findSolutionUser(
				solutionPrincipal);
		if (solutionUser == null) {
			PrincipalId solutionUserId = client.getPrincipalManagement().createLocalSolutionUser(
					solutionPrincipal, solutionDetails);

			// The role is set before the ActAs grant, so the check below only covers the grant
			// step.
			client.getRoleManagement().setRole(solutionUserId, RoleManagement.Role.RegularUser);

			boolean result = client.getRoleManagement().grantWSTrustRole(
					solutionUserId, RoleManagement.WSTrustRole.ActAsUser
			);

			// A false grant result removes the solution user just created and throws, so the
			// next call creates it again with the role and ActAs grants.
			if (result==false) {
				client.getPrincipalManagement().deleteLocalPrincipal(solutionPrincipal);
				throw new RuntimeException("Current user doesn't have rights to assign ActAs rights to solution.");
			}
		}
	}

	/**
	 * Password variant: it authenticates as the SSO administrator, registers the solution user and
	 * returns nothing.
	 */
	public static void createSSOAdminClient(
			String ssoClientUrl, String ssoAdminUrl, String adminUserName, String adminPassword, SSOCache ssoCache
	) throws URISyntaxException, MalformedURLException, SsoException, ServiceException{

		createVcoSolutionUser(getSSOAdminClient(ssoClientUrl, ssoAdminUrl, adminUserName, adminPassword), ssoCache);
	}


	/**
	 * Certificate variant: it returns a three-element array holding the keystore cache's
	 * certificate, its key and the solution principal name. These are the solution user's
	 * credentials, not the certificate and key passed in for authentication.
	 */
	public static Object[] createSSOAdminClient(String ssoClientUrl, String ssoAdminUrl, X509Certificate certificate,
			PrivateKey privateKey, SSOCache ssoCache
	) throws URISyntaxException, MalformedURLException, SsoException, ServiceException{

		createVcoSolutionUser(getSSOAdminClient(ssoClientUrl, ssoAdminUrl, certificate, privateKey), ssoCache);

		SSOKeystoreCache ssoStore = SSOKeystoreCache.getInstance();

		String solutionUser = ssoCache.getSSOSolutionPrincipal();

		return new Object[]{
			ssoStore.getSSOCertificate(),
			ssoStore.getSSOKey(),
			solutionUser
		};
	}
	/**
	 * Adds the given user to the local VCO administrators group, creating the group if needed.
	 *
	 * @return false if the user does not exist or the operation failed
	 */
	public static boolean createSSOAdminGroup(
			String ssoClientUrl, String ssoAdminUrl, String adminUserName, String adminPassword, String user, String domain
			){
		// Any exception, including connection and token failures, is logged and turned into false.
		// Callers therefore see the same result as for a missing user.
		try {

			AdminClient client = getSSOAdminClient(ssoClientUrl, ssoAdminUrl, adminUserName, adminPassword);

			PrincipalDiscovery discovery = client.getPrincipalDiscovery();
			PrincipalId myUser = new PrincipalId(user, domain);

			// The user is looked up in the given domain, and the method returns before the group
			// is touched if the user is absent.
			if (discovery.findPersonUser(myUser)==null)
				return false;

			// The group always lives in the system domain, whatever domain the user belongs to.
			String systemDomainName = client.getIdentitySourceManagement().getSystemDomainName();
			PrincipalId myGroup = new PrincipalId(VCO_OPTIONAL_ADMIN_GROUP, systemDomainName);

			// The group is created only when missing, so repeated calls reuse the one already
			// there.
			if (discovery.findGroup(myGroup) == null)	{
				GroupDetails groupDetails = new GroupDetails("VMware vCenter Orchestrator Administrators");
				client.getPrincipalManagement().createLocalGroup(VCO_OPTIONAL_ADMIN_GROUP, groupDetails);
			}

			client.getPrincipalManagement().addUsersToLocalGroup(new PrincipalId[]{myUser}, VCO_OPTIONAL_ADMIN_GROUP);
			return true;
		} catch (Exception ex) {
        	log.error(ex.getMessage(), ex);
			return false;
		}
	}


	/**
	 * Deletes the solution principal named by the cache without first checking that it exists.
	 */
	public static void unregisterSSOAdminClient(String ssoClientUrl, String ssoAdminUrl, String adminUserName,
			String adminPassword, SSOCache ssoCache
	) throws URISyntaxException, MalformedURLException, SsoException, ServiceException{

		final AdminClient client = getSSOAdminClient(ssoClientUrl, ssoAdminUrl, adminUserName, adminPassword);
		client.getPrincipalManagement().deleteLocalPrincipal(ssoCache.getSSOSolutionPrincipal());
	}

	/**
	 * Builds an admin client authenticated by name and password. The admin URL backs the VMOMI
	 * client, and the client URL is the STS endpoint used to get the token.
	 */
	private static AdminClient getSSOAdminClient(String ssoClientUrl, String ssoAdminUrl, String adminUserName,
			String adminPassword)
			throws URISyntaxException, MalformedURLException, SsoException, ServiceException{


		final URI adminUri = new URI(ssoAdminUrl);

		final URI clientUri = new URI(ssoClientUrl);

        // Server certificates of the admin endpoint are checked by JSSECacertsThumbprintVerifier.
        VmomiClientConfiguration.SslConfiguration config = new VmomiClientConfiguration.SslConfiguration(new JSSECacertsThumbprintVerifier());

        final VmomiClientConfiguration clientConfiguration = new VmomiClientConfiguration.Builder(adminUri, VmomiClientConfiguration.Version.Version2)
                .setSslConfiguration(config)
                .createConfig();

		AdminClientFactory adminClientFactory = VmomiClientFactory.createAdminClientFactory(clientConfiguration);

		// Get the STS endpoint certs
		final X509Certificate[] stsCerts = SSORootCertificates.getRootCertificates(adminClientFactory);
		// Create the STS client and get a security token
		SecurityTokenServiceConfig.ConnectionConfig connectionConfig = new SecurityTokenServiceConfig.ConnectionConfig(
				clientUri.toURL(),
				JSSECACertsCache.getInstance().getCertificates(),
				null);
		// Each call creates a new single-thread executor for the STS client.
		final SecurityTokenServiceConfig config2 = new SecurityTokenServiceConfig(
				connectionConfig, stsCerts, Executors.newSingleThreadExecutor());

        final SecurityTokenService stsClient = DefaultSecurityTokenServiceFactory.getSecurityTokenService(config2);

		// Asks for a token with the one-hour lifetime set by createTokenSpec.
		final SamlToken samlToken = stsClient.acquireToken(adminUserName, adminPassword, createTokenSpec());

        final ClientConfiguration.AuthenticationData authData = new ClientConfiguration.AuthenticationData(samlToken);
        final ClientConfiguration clientConfig = new ClientConfiguration(authData);

        return adminClientFactory.createAdminClient(clientConfig);
	}

	/**
	 * Builds an admin client authenticated by certificate. The private key and certificate form
	 * the holder-of-key configuration used to get the token.
	 */
	private static AdminClient getSSOAdminClient(String ssoClientUrl, String ssoAdminUrl, X509Certificate certificate,
			PrivateKey privateKey)
				throws URISyntaxException, MalformedURLException, SsoException, ServiceException {

		final URI adminUri = new URI(ssoAdminUrl);

		final URI clientUri = new URI(ssoClientUrl);

        VmomiClientConfiguration.SslConfiguration config = new VmomiClientConfiguration.SslConfiguration(new JSSECacertsThumbprintVerifier());

        final VmomiClientConfiguration cfg = new VmomiClientConfiguration.Builder(
					adminUri, VmomiClientConfiguration.Version.Version2)
				.setSslConfiguration(config)
				.createConfig();
		final AdminClientFactory adminClientFactory = VmomiClientFactory.createAdminClientFactory(cfg);
		// Get the STS endpoint certs
		final X509Certificate[] stsCerts = SSORootCertificates.getRootCertificates(adminClientFactory);
		SecurityTokenServiceConfig.ConnectionConfig connectionConfig = new SecurityTokenServiceConfig.ConnectionConfig(
				clientUri.toURL(),
				JSSECACertsCache.getInstance().getCertificates(),
				null);

		// Create the STS client and get a security token
		final SecurityTokenServiceConfig.HolderOfKeyConfig holderOfKeyConfig = new SecurityTokenServiceConfig.HolderOfKeyConfig(privateKey, certificate, null);
				final SecurityTokenServiceConfig stsConfig = new SecurityTokenServiceConfig(
						connectionConfig, stsCerts, Executors.newSingleThreadExecutor(), holderOfKeyConfig);

        SecurityTokenService stsClient = DefaultSecurityTokenServiceFactory.getSecurityTokenService(stsConfig);

		// No password is sent; the token is requested on the strength of the holder-of-key
		// certificate.
		final SamlToken samlToken = stsClient.acquireTokenByCertificate(createTokenSpec());

        // The private key travels with the token in the authentication data, unlike the password
        // variant, which passes only the token.
        final ClientConfiguration.AuthenticationData authData = new ClientConfiguration.AuthenticationData(samlToken, privateKey);
        final ClientConfiguration clientConfig = new ClientConfiguration(authData);

        return adminClientFactory.createAdminClient(clientConfig);
	}

	/**
	 * Asks for a token lifetime of 3600 seconds, because TimeUnit.HOURS.toSeconds(1) returns 3600.
	 */
	private static TokenSpec createTokenSpec() {
		final long ONE_HOUR_TOKEN_LIFETIME_IN_SECONDS = TimeUnit.HOURS.toSeconds(1);
		return new TokenSpec.Builder(ONE_HOUR_TOKEN_LIFETIME_IN_SECONDS).createTokenSpec();
	}

	/**
	 * One name serves for the group lookup, its creation and adding members, so all three refer to
	 * the same local group.
	 */
	public static final String VCO_OPTIONAL_ADMIN_GROUP="VCOAdministrators";
}

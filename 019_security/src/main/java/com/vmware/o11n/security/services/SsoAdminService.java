/*
 * Carries out SSO administration over one shared SSOCache: it deletes the solution user through
 * the cached admin client, and it passes registration, group creation and unregistration on to
 * SSOSolutionRegisterer together with the same cache. Login checks go through requestHoKToken.
 * That method builds a token-service configuration from the JSSE CA certificates, the cache's
 * remote certificates and the internal SSO key pair. It then acquires a token for the user and
 * exchanges it for one delegated to the solution principal. Only removeSolutionUser tests the
 * cache for null; getSystemDomainName and requestHoKToken dereference it directly.
 */
package com.vmware.o11n.security.services;

import com.vmware.o11n.security.JSSECACertsCache;
import com.vmware.o11n.security.SSOKeystoreCache;
import com.vmware.o11n.security.sso.SSOCache;
import com.vmware.o11n.security.sso.admin.SSORolesHelper;
import com.vmware.o11n.security.sso.admin.SSOSolutionRegisterer;
import com.vmware.vim.sso.admin.PrincipalSelfManagement;
import com.vmware.vim.sso.admin.client.AdminClient;
import com.vmware.vim.sso.client.DefaultSecurityTokenServiceFactory;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.SecurityTokenService;
import com.vmware.vim.sso.client.SecurityTokenServiceConfig;
import com.vmware.vim.sso.client.TokenSpec;

import java.net.URL;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * SSO administration service.
 * 
 */
public class SsoAdminService implements ISsoAdminService {

	private SSOCache ssoCache;

	public SsoAdminService(SSOCache ssoCache) {
		this.ssoCache = ssoCache;
	}

	/**
	 * Returns quietly when there is no cache or the cache holds no admin client; the principal
	 * name is read beforehand only so the deletion can be reported on standard error.
	 */
	public void removeSolutionUser() throws Exception {
		if (ssoCache != null) {
			String solutionPrincipal = ssoCache.getSSOSolutionPrincipal();
			AdminClient client = ssoCache.getAdminClient();
			if (client == null) {
				return;
			}
			PrincipalSelfManagement man = client.getPrincipalSelfManagement();
			// A null self-management handle skips deletion without any signal, so a normal return
			// does not prove the user was removed.
			if (man != null) {
				man.deleteSolutionUser();
				System.err.println("SSO solution user removed: " + solutionPrincipal);
			}
		}
	}

	public void createSSOAdminClient(String stsUrl, String ssoAdminUrl, String adminUserName, String adminPassword) throws Exception {
		SSOSolutionRegisterer.createSSOAdminClient(stsUrl, ssoAdminUrl, adminUserName, adminPassword, ssoCache);
	}

	/**
	 * Returns whatever array the registerer builds for certificate-based registration; its layout
	 * is defined there, not here.
	 */
	public Object[] createSSOAdminClient(String stsUrl, String ssoAdminUrl, X509Certificate certificate, PrivateKey privateKey) throws Exception {
		return SSOSolutionRegisterer.createSSOAdminClient(stsUrl, ssoAdminUrl, certificate, privateKey, ssoCache);
	}

	/**
	 * Unlike the other forwards, this one declares no checked exceptions and reports its outcome
	 * only as a boolean.
	 */
	public boolean createSSOAdminGroup(String stsUrl, String ssoAdminUrl, String adminUserName, String adminPassword, String user, String domain) {
		return SSOSolutionRegisterer.createSSOAdminGroup(stsUrl, ssoAdminUrl, adminUserName, adminPassword, user, domain);
	}

	public void unregisterSSOAdminClient(String tokenServiceUrl, String adminUrl, String ssoUserName, String ssoPassword) throws Exception {
		SSOSolutionRegisterer.unregisterSSOAdminClient(tokenServiceUrl, adminUrl, ssoUserName, ssoPassword, ssoCache);
	}

	/**
	 * True only when the delegated token comes back non-null; exceptions raised while acquiring
	 * either token propagate instead of yielding false.
	 */
	public boolean validateUserLogin(String username, String password, String tokenServiceUrl) throws Exception {
		return this.requestHoKToken(username, password, tokenServiceUrl) != null;
	}

	public String getVcoAdminGroupName() {
		return "VCOAdministrators";
	}

	public String getSystemDomainName() {
		return ssoCache.getSystemDomainName();
	}

	/**
	 * Two steps: the user's own token is acquired with name and password, then exchanged by token
	 * for one delegated to the solution principal. Both tokens share the same holder-of-key
	 * configuration built from the internal SSO key and certificate.
	 */
	private SamlToken requestHoKToken(String userName, String password, String tokenServiceUrl) throws Exception {

		X509Certificate[] x509Certificates = JSSECACertsCache.getInstance().getCertificates();

		X509Certificate[] remoteCertificates = ssoCache.getRemoteCertificate();

		PrivateKey ssoKey = SSOKeystoreCache.getInstance().getInternalSSOKey();
		X509Certificate ssoCertificate = SSOKeystoreCache.getInstance().getInternalSSOCertificate();

		// holder of key configuration
		SecurityTokenServiceConfig.HolderOfKeyConfig keyConfig = new SecurityTokenServiceConfig.HolderOfKeyConfig(ssoKey, ssoCertificate, null);

		// connection configuration
		SecurityTokenServiceConfig.ConnectionConfig connectionConfig = new SecurityTokenServiceConfig.ConnectionConfig(new URL(tokenServiceUrl), x509Certificates, null);

		// security token service config
		SecurityTokenServiceConfig tokenServiceConfig = new SecurityTokenServiceConfig(connectionConfig, remoteCertificates, Executors.newSingleThreadExecutor(), keyConfig);

		// security token service
		SecurityTokenService tokenService = DefaultSecurityTokenServiceFactory.getSecurityTokenService(tokenServiceConfig);

		// Read before the user token is requested, because it names the delegate of the second
		// token.
		String solutionPrincipalUPN = ssoCache.getSSOSolutionPrincipalUPNFormatted();

		AdminClient adminClient = ssoCache.getAdminClient();
		// The user name is converted to UPN form with the cached admin client before it is sent to
		// the token service.
		String userNameUPNFormat = SSORolesHelper.convertUsernameToUPN(userName, adminClient);
		SamlToken token = tokenService.acquireToken(userNameUPNFormat, password, createTokenSpec());

		// A null first token ends the flow before any exchange, so validateUserLogin then returns
		// false.
		if (token == null) {
			return null;
		}

		// A fresh service instance is obtained from the same configuration for the token-for-token
		// exchange.
		tokenService = DefaultSecurityTokenServiceFactory.getSecurityTokenService(tokenServiceConfig);
		token = tokenService.acquireTokenByToken(token, createDelegationTokenSpec(solutionPrincipalUPN));

		return token;
	}

	/**
	 * The lifetime is 8 hours, that is 28800 seconds; the token is renewable and delegated to the
	 * given solution principal.
	 */
	private TokenSpec createDelegationTokenSpec(String solutionPrincipal) {
		return new TokenSpec.Builder(TimeUnit.HOURS.toSeconds(8)).renewable(true).delegationSpec(new TokenSpec.DelegationSpec(true, solutionPrincipal)).createTokenSpec();
	}

	private TokenSpec createTokenSpec() {
		// Same 28800-second renewable lifetime as the delegation spec, but marked delegatable with
		// no named delegate.
		return new TokenSpec.Builder(TimeUnit.HOURS.toSeconds(8)).delegationSpec(new TokenSpec.DelegationSpec(true, null)).renewable(true).createTokenSpec();
	}

}

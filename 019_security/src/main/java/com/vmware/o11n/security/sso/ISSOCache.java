/*
 * Declares the lookup contract for cached SSO data: role maps by group, the remote root
 * certificates, the thumbprint verifier, the admin client factory, the system domain and the
 * solution principal. Both constants equal 600000 ms, the refresh period SSOCache gives its role
 * and certificate holders.
 */
package com.vmware.o11n.security.sso;

import com.vmware.vim.sso.admin.client.AdminClientFactory;
import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;

import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

public interface ISSOCache {

	/**
	 * 10 minutes
	 */
	public static final int AUTO_REFRESH_ROLES_TIME_MILLIS = 10 * 60 * 1000;
	/**
	 * 10 minutes
	 */
	public static final int AUTO_REFRESH_REMOTE_CERTIFICATES_TIME_MILLIS = 10 * 60 * 1000;

	public Map<String, List<String>> getSSORoles(String group);

	public X509Certificate[] getRemoteCertificate();

	public ThumbprintVerifier getSSOThumbprintVerifier();

	public AdminClientFactory getAdminClientFactory();

	public String getSystemDomainName();

	public String getSSOSolutionPrincipalUPNFormatted();

	public String getSSOSolutionPrincipal();

	public boolean isRoleValid(String group, String domain);

}

// Stand-in for the sign-on server's admin client API (ServerConfigurator).
package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.SystemException;

import java.security.cert.X509Certificate;
import java.util.Set;

/**
 * Server-wide settings: the certificates the server trusts and signs with.
 */
public interface ServerConfigurator {

    Set<X509Certificate> getTrustedCertificates() throws NotAuthenticatedException, SystemException;

    Set<X509Certificate> getIssuersCertificates() throws NotAuthenticatedException, SystemException;
}

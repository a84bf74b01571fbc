// Stand-in for the sign-on server's admin client API (DomainManagement).
package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.admin.exception.DirectoryServiceConnectionException;
import com.vmware.vim.sso.admin.exception.DomainNotFoundException;
import com.vmware.vim.sso.admin.exception.DuplicateDomainNameException;
import com.vmware.vim.sso.admin.exception.LocalOSDomainRegistrationException;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import java.net.URI;
import java.security.cert.CertPath;
import java.util.List;
import java.util.Set;

/**
 * Domains known to the sign-on server.
 */
public interface DomainManagement {

    void addExternalDomain(ExternalDomain.Type serverType, String domainName, String domainAlias, ExternalDomainDetails details, ExternalDomain.AuthenticationType authenticationType, AuthenticationCredentails authnCredentials) throws DirectoryServiceConnectionException, DuplicateDomainNameException, NotAuthenticatedException, NoPermissionException;

    void registerLocalOSDomain(String domainName) throws DuplicateDomainNameException, NotAuthenticatedException, NoPermissionException, LocalOSDomainRegistrationException;

    void deleteDomain(String name) throws DomainNotFoundException, NotAuthenticatedException, NoPermissionException;

    ExternalDomain findExternalDomain(String filter) throws NotAuthenticatedException, NoPermissionException;

    void setBrandName(String brandName) throws NotAuthenticatedException, NoPermissionException;

    String getBrandName() throws NotAuthenticatedException, NoPermissionException;

    Domains getDomains() throws NotAuthenticatedException, NoPermissionException;

    CertificateManagement getSslCertificateManagement();

    String getSystemDomainName();

    String getLocalOSDomainName() throws NotAuthenticatedException, NoPermissionException;

    void probeConnectivity(URI serviceUri, ExternalDomain.AuthenticationType authenticationType, AuthenticationCredentails authenticationCredentials) throws DirectoryServiceConnectionException, NotAuthenticatedException, NoPermissionException;

    void updateExternalDomainAuthnType(String name, ExternalDomain.AuthenticationType authnType, AuthenticationCredentails authnCredentials) throws DomainNotFoundException, NotAuthenticatedException, NoPermissionException, DirectoryServiceConnectionException;

    void updateExternalDomainDetails(String name, ExternalDomainDetails details) throws DomainNotFoundException, NotAuthenticatedException, NoPermissionException;

    List<String> getDefaultDomains() throws NoPermissionException, NotAuthenticatedException;

    void setDefaultDomains(List<String> domainNames) throws DomainNotFoundException, DuplicateDomainNameException, NotAuthenticatedException, NoPermissionException;

    CertPath getSslIdentity(String host, int port) throws DirectoryServiceConnectionException, NotAuthenticatedException, NoPermissionException;

    boolean registerUpnSuffix(String domainName, String upnSuffix) throws DomainNotFoundException, NotAuthenticatedException, NoPermissionException;

    boolean unRegisterUpnSuffix(String domainName, String upnSuffix) throws DomainNotFoundException, NotAuthenticatedException, NoPermissionException;

    Set<String> getUpnSuffixes(String domainName) throws DomainNotFoundException, NotAuthenticatedException, NoPermissionException;

    String getSystemTenantName();

    /**
     * Credentials used to bind to an external domain (spelled as the callers spell it).
     */
    interface AuthenticationCredentails {

        String getUsername();

        char[] getPassword();

        String getSpn();
    }
}

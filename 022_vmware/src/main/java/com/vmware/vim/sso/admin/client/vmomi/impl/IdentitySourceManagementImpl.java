/*
 * Client-side implementation of IdentitySourceManagement that forwards each operation to a remote
 * IdentitySourceManagementService. Each operation first checks its arguments locally, with
 * ValidateUtil and the shared authentication-type rule. It then builds an anonymous
 * VmomiClientCommand whose actionCommand calls _service, converting arguments through
 * VmodlTypeConversions or SdkEvdatixTypeConversions and results back with fromEvdatix. The command
 * runs through executeEnsuringDomainErrorIs with the exception classes that operation allows, or
 * through executeEnsuringNoDomainError when none are declared. Instance state is the two final
 * collaborators set in the constructor, and certificate management is handed back without any
 * remote call.
 */
package com.vmware.vim.sso.admin.client.vmomi.impl;

import com.vmware.vim.binding.sso.admin.IdentitySourceManagementService;
import com.vmware.vim.binding.sso.admin.fault.ADIDSAlreadyExistFault;
import com.vmware.vim.binding.sso.admin.fault.DirectoryServiceConnectionFault;
import com.vmware.vim.binding.sso.admin.fault.DomainManagerFault;
import com.vmware.vim.binding.sso.admin.fault.DomainNotFoundFault;
import com.vmware.vim.binding.sso.admin.fault.DuplicateDomainNameFault;
import com.vmware.vim.binding.sso.admin.fault.HostNotJoinedRequiredDomainFault;
import com.vmware.vim.binding.sso.admin.fault.InvalidProviderFault;
import com.vmware.vim.binding.sso.fault.InvalidPrincipalFault;
import com.vmware.vim.binding.sso.fault.NotAuthenticated;
import com.vmware.vim.sso.admin.AuthenticationAccountInfo;
import com.vmware.vim.sso.admin.CertificateManagement;
import com.vmware.vim.sso.admin.ExternalDomainSchemaDetails;
import com.vmware.vim.sso.admin.IdentitySourceManagement;
import com.vmware.vim.sso.admin.IdentitySources;
import com.vmware.vim.sso.admin.LdapIdentitySource;
import com.vmware.vim.sso.admin.LdapIdentitySourceDetails;
import com.vmware.vim.sso.admin.exception.ADIDPRegistrationServiceException;
import com.vmware.vim.sso.admin.exception.ADIDSAlreadyExistException;
import com.vmware.vim.sso.admin.exception.DirectoryServiceConnectionException;
import com.vmware.vim.sso.admin.exception.DomainManagerException;
import com.vmware.vim.sso.admin.exception.DomainNotFoundException;
import com.vmware.vim.sso.admin.exception.DuplicateDomainNameException;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.admin.exception.InvalidProviderException;
import com.vmware.vim.sso.admin.exception.LocalOSDomainRegistrationException;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.impl.util.ValidateUtil;
import com.vmware.vim.sso.admin.impl.util.VmodlTypeConversions;

import java.net.URI;
import java.security.cert.CertPath;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class IdentitySourceManagementImpl implements IdentitySourceManagement {
    /**
     * Prefix of the IllegalArgumentException message built in validateAuthTypeAndCredentials; the
     * authentication type's toString is appended to it.
     */
    private static final String AUTH_CRED_NULL_ERR_MGS = "Authentication credentials should be NULL for authentication type ";

    /**
     * Remote endpoint used by every operation except getSslCertificateManagement, always from
     * inside a command's actionCommand.
     */
    private final IdentitySourceManagementService _service;
    /**
     * Returned unchanged by getSslCertificateManagement; this class makes no calls on it.
     */
    private final CertificateManagement _certificateManagement;

    public IdentitySourceManagementImpl(IdentitySourceManagementService service,
            CertificateManagement certificateManagement) {
        // These asserts run only when the JVM has assertions enabled; otherwise a null argument is
        // stored as is.
        assert service != null;
        assert certificateManagement != null;
        this._service = service;
        this._certificateManagement = certificateManagement;
    }

    @Override
    public void registerLdap(final LdapIdentitySource.KnownType type, final String name, final String domainAlias,
            LdapIdentitySourceDetails details,
            LdapIdentitySource.KnownAuthenticationType authenticationType,
            AuthenticationCredentials authnCredentials)
            throws DuplicateDomainNameException,
            InvalidProviderException, NotAuthenticatedException, NoPermissionException,
            DirectoryServiceConnectionException, ADIDSAlreadyExistException {
        // All checks run before any command is built, so an argument rejected here never reaches
        // the remote service. The alias is optional: null skips the check, but a non-null alias
        // must be non-empty.
        ValidateUtil.validateNotNull(type, "server type");
        ValidateUtil.validateNotEmpty(name, "LDAP IdS name");
        if (domainAlias != null) {
            ValidateUtil.validateNotEmpty(domainAlias, "LDAP IdS alias");
        }
        ValidateUtil.validateNotNull(details, "LDAP IdS details");
        // Rejects a null authentication type and enforces the pairing rule, which is why
        // authenticationType.name() inside the command cannot be called on null.
        validateAuthTypeAndCredentials(authenticationType, authnCredentials);

        // The anonymous command's actionCommand holds the remote call, and
        // executeEnsuringDomainErrorIs is given the exception classes this operation allows for
        // remote faults.
        new VmomiClientCommand<Void>() {
            @Override
            public Void actionCommand() throws DuplicateDomainNameFault, InvalidProviderFault,
                    ADIDSAlreadyExistFault, DirectoryServiceConnectionFault, NotAuthenticated {
                // Enum arguments are sent by their constant names via name(), details go through
                // VmodlTypeConversions and credentials through SdkEvdatixTypeConversions.
                _service.registerLdap(
                        type.name(),
                        name,
                        domainAlias,
                        VmodlTypeConversions.toEvdatix(details),
                        authenticationType.name(),
                        SdkEvdatixTypeConversions.toEvdatix(authnCredentials));
                // A Void command has to return something, so it returns null.
                return null;
            }
        }.executeEnsuringDomainErrorIs(DuplicateDomainNameException.class,
                InvalidProviderException.class, ADIDSAlreadyExistException.class,
                NotAuthenticatedException.class, DirectoryServiceConnectionException.class);
    }

    @Override
    public void registerActiveDirectory(final String domainName,
            final AuthenticationCredentials authnCredentials,
            final ExternalDomainSchemaDetails schemaMapping) throws DuplicateDomainNameException,
            NotAuthenticatedException, NoPermissionException, InvalidPrincipalException,
            ADIDPRegistrationServiceException {
        // Only the domain name is checked here; credentials and schema mapping reach the
        // conversions unchecked, unlike updateActiveDirectory, which requires credentials.
        ValidateUtil.validateNotEmpty(domainName, "domain name");

        new VmomiClientCommand<Void>() {
            @Override
            public Void actionCommand() throws DuplicateDomainNameFault, NotAuthenticated,
                    InvalidPrincipalFault, ADIDSAlreadyExistFault,
                    HostNotJoinedRequiredDomainFault, DomainManagerFault {
                // Besides the faults matching the listed exceptions, actionCommand declares
                // ADIDSAlreadyExistFault, HostNotJoinedRequiredDomainFault and DomainManagerFault.
                // The list passed below names ADIDPRegistrationServiceException rather than their
                // direct counterparts.
                _service.registerActiveDirectory(
                        domainName,
                        SdkEvdatixTypeConversions.toEvdatix(authnCredentials),
                        VmodlTypeConversions.toEvdatix(schemaMapping));
                return null;
            }
        }.executeEnsuringDomainErrorIs(DuplicateDomainNameException.class,
                NotAuthenticatedException.class, InvalidPrincipalException.class,
                ADIDPRegistrationServiceException.class);
    }

    @Override
    public void registerLocalOS(final String name) throws DuplicateDomainNameException,
            NotAuthenticatedException, NoPermissionException, LocalOSDomainRegistrationException {
        // The name is the only argument and must be non-empty; it is sent without conversion.
        ValidateUtil.validateNotEmpty(name, "name");

        new VmomiClientCommand<Void>() {
            @Override
            public Void actionCommand() throws DuplicateDomainNameFault, NotAuthenticated {
                _service.registerLocalOS(name);
                return null;
            }
        }.executeEnsuringDomainErrorIs(DuplicateDomainNameException.class,
                NotAuthenticatedException.class);
    }

    @Override
    public IdentitySources get() throws NotAuthenticatedException, NoPermissionException,
            ADIDSAlreadyExistException {
        // The result is converted from the EVDATIX form before it is returned.
        return new VmomiClientCommand<IdentitySources>() {
            @Override
            public IdentitySources actionCommand() throws NotAuthenticated,
                    ADIDSAlreadyExistFault {
                return VmodlTypeConversions.fromEvdatix(_service.get());
            }
        }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class,
                ADIDSAlreadyExistException.class);
    }

    @Override
    public AuthenticationAccountInfo getActiveDirectoryAuthnAccountInfo()
            throws NotAuthenticatedException, NoPermissionException {
        return new VmomiClientCommand<AuthenticationAccountInfo>() {
            @Override
            public AuthenticationAccountInfo actionCommand() throws NotAuthenticated {
                // Takes no arguments, so nothing is validated. Only NotAuthenticatedException is
                // passed as a domain error class.
                return VmodlTypeConversions.fromEvdatix(_service.getActiveDirectoryAuthnAccountInfo());
            }
        }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
    }

    @Override
    public String getSystemDomainName() {
        // Declares no checked exceptions, so it uses executeEnsuringNoDomainError instead of
        // passing exception classes. The service's string is returned without conversion.
        return new VmomiClientCommand<String>() {
            @Override
            public String actionCommand() throws NotAuthenticated {
                return _service.getSystemDomainName();
            }
        }.executeEnsuringNoDomainError();
    }

    @Override
    public void updateLdap(final String name, final LdapIdentitySourceDetails details)
            throws DomainNotFoundException, InvalidProviderException,
            DirectoryServiceConnectionException, NoPermissionException,
            NotAuthenticatedException {
        // Only the name and the converted details are sent. The authentication type and
        // credentials go through updateLdapAuthnType instead.
        ValidateUtil.validateNotEmpty(name, "LDAP IdS name");
        ValidateUtil.validateNotNull(details, "LDAP IdS details");

        new VmomiClientCommand<Void>() {
            @Override
            public Void actionCommand() throws NotAuthenticated,
                    DirectoryServiceConnectionFault, DomainNotFoundFault, InvalidProviderFault {
                _service.updateLdap(name, VmodlTypeConversions.toEvdatix(details));
                return null;
            }
        }.executeEnsuringDomainErrorIs(DomainNotFoundException.class,
                DirectoryServiceConnectionException.class,
                InvalidProviderException.class, NotAuthenticatedException.class);
    }

    @Override
    public void updateActiveDirectory(final String domainName,
            final AuthenticationCredentials authnCredentials,
            final ExternalDomainSchemaDetails schemaMapping) throws DomainNotFoundException,
            NotAuthenticatedException, NoPermissionException, DomainManagerException,
            InvalidPrincipalException,
            DuplicateDomainNameException
            {
        // The domain name must be non-null and non-empty, and here the credentials are required
        // too. The schema mapping is not checked.
        ValidateUtil.validateNotNull(domainName, "domain name");
        ValidateUtil.validateNotEmpty(domainName, "domain name");
        ValidateUtil.validateNotNull(authnCredentials, "authentication credentials");

        new VmomiClientCommand<Void>() {
            @Override
            public Void actionCommand() throws DomainNotFoundFault, DomainManagerFault,
                    NotAuthenticated, InvalidPrincipalFault, DuplicateDomainNameFault {
                _service.updateActiveDirectory(
                        domainName,
                        SdkEvdatixTypeConversions.toEvdatix(authnCredentials),
                        VmodlTypeConversions.toEvdatix(schemaMapping));
                return null;
            }
        }.executeEnsuringDomainErrorIs(DomainNotFoundException.class,
                DomainManagerException.class, NotAuthenticatedException.class,
                InvalidPrincipalException.class,
                DuplicateDomainNameException.class);
    }

    @Override
    public void updateLdapAuthnType(final String name,
            final LdapIdentitySource.KnownAuthenticationType authnType,
            final AuthenticationCredentials authnCredentials)
            throws DomainNotFoundException, NotAuthenticatedException,
            DirectoryServiceConnectionException, NoPermissionException {
        // Same pairing rule as registerLdap: the password type requires credentials, and any other
        // type requires null credentials.
        ValidateUtil.validateNotEmpty(name, "LDAP IdS name");
        ValidateUtil.validateNotNull(authnType, "LDAP Auth. type");
        validateAuthTypeAndCredentials(authnType, authnCredentials);

        new VmomiClientCommand<Void>() {
            @Override
            public Void actionCommand() throws NotAuthenticated,
                    DirectoryServiceConnectionFault, DomainNotFoundFault {
                _service.updateLdapAuthnType(
                        name,
                        authnType.name(),
                        SdkEvdatixTypeConversions.toEvdatix(authnCredentials));
                return null;
            }
        }.executeEnsuringDomainErrorIs(DomainNotFoundException.class,
                DirectoryServiceConnectionException.class,
                NotAuthenticatedException.class);
    }

    @Override
    public void delete(final String name) throws DomainNotFoundException,
            NotAuthenticatedException, NoPermissionException {
        // Only a non-empty name is checked and sent; no source type is passed.
        ValidateUtil.validateNotEmpty(name, "IdS name");

        new VmomiClientCommand<Void>() {
            @Override
            public Void actionCommand() throws NotAuthenticated, DomainNotFoundFault {
                _service.delete(name);
                return null;
            }
        }.executeEnsuringDomainErrorIs(DomainNotFoundException.class,
                NotAuthenticatedException.class);
    }

    @Override
    public void setDefaultDomains(final List<String> domainNames) throws DomainNotFoundException,
            DuplicateDomainNameException, NotAuthenticatedException, NoPermissionException
             {
        new VmomiClientCommand<Void>() {
            @Override
            public Void actionCommand() throws DomainNotFoundFault, DuplicateDomainNameFault,
                    NotAuthenticated {
                // Null and empty lists both become a zero-length array, so the service always
                // receives a non-null array. For example, ["a", "b"] becomes a two-element array
                // in the same order. Elements are not checked.
                String[] arrStr = (domainNames == null || domainNames.isEmpty()) ?
                        new String[0] : domainNames.toArray(new String[domainNames.size()]);

                _service.setDefaultDomains(arrStr);
                return null;
            }
        }.executeEnsuringDomainErrorIs(DomainNotFoundException.class,
                DuplicateDomainNameException.class,
                NotAuthenticatedException.class);
    }

    @Override
    public List<String> getDefaultDomains() throws NotAuthenticatedException, NoPermissionException {
        String[] domains = new VmomiClientCommand<String[]>() {
            @Override
            public String[] actionCommand() throws NotAuthenticated {
                return _service.getDefaultDomains();
            }
        }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);

        // A null or zero-length reply becomes Collections.emptyList(), so callers never get null.
        // Neither result supports add or remove: emptyList is immutable, and Arrays.asList is a
        // fixed-size view over the returned array, so {"a","b"} gives a two-element list.
        return (domains == null || domains.length == 0) ? Collections.<String>emptyList()
                : Arrays.asList(domains);
    }

    @Override
    public CertificateManagement getSslCertificateManagement() {
        // No remote call; returns the instance injected in the constructor.
        return this._certificateManagement;
    }

    @Override
    public void probeConnectivity(final URI serviceUri,
            final LdapIdentitySource.KnownAuthenticationType authenticationType,
            final AuthenticationCredentials authnCredentials)
            throws DirectoryServiceConnectionException,
            NotAuthenticatedException, NoPermissionException {
        // The URI is passed to the service unconverted. Only the authentication type and
        // credentials go through the shared check and conversion.
        ValidateUtil.validateNotNull(serviceUri, "serviceUri");
        validateAuthTypeAndCredentials(authenticationType, authnCredentials);

        new VmomiClientCommand<Void>() {
            @Override
            public Void actionCommand() throws DirectoryServiceConnectionFault, NotAuthenticated {
                _service.probeConnectivity(
                        serviceUri,
                        authenticationType.name(),
                        SdkEvdatixTypeConversions.toEvdatix(authnCredentials));
                return null;
            }
        }.executeEnsuringDomainErrorIs(DirectoryServiceConnectionException.class,
                NotAuthenticatedException.class);
    }

    @Override
    public CertPath getSslIdentity(final String host, final int ldapsPort)
            throws DirectoryServiceConnectionException, NotAuthenticatedException,
            NoPermissionException
             {
        // Host and port are passed as given, with no local validation. Of the possible faults,
        // only NotAuthenticated and DirectoryServiceConnection are mapped to declared exceptions.
        return new VmomiClientCommand<CertPath>() {
            @Override
            public CertPath actionCommand() throws DomainNotFoundFault,
                    DirectoryServiceConnectionFault, NotAuthenticated {
                // The service result is turned into a CertPath by
                // SdkEvdatixTypeConversions.fromEvdatix.
                return SdkEvdatixTypeConversions.fromEvdatix(_service.getSslIdentity(host, ldapsPort));
            }
        }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class,
                DirectoryServiceConnectionException.class);
    }

    /**
     * Shared by registerLdap, updateLdapAuthnType and probeConnectivity. A null type fails first,
     * and password requires non-null credentials. Any other type with non-null credentials throws
     * IllegalArgumentException, while that type with null credentials passes.
     */
    private void validateAuthTypeAndCredentials(
            final LdapIdentitySource.KnownAuthenticationType authType,
            final AuthenticationCredentials authCredentials) {
        ValidateUtil.validateNotNull(authType, "Authentication type");

        // Identity comparison works here because enum constants are singletons.
        if (authType == LdapIdentitySource.KnownAuthenticationType.password) {
            ValidateUtil.validateNotNull(authCredentials, "Authentication credentials");
        } else if (authCredentials != null) {
            throw new IllegalArgumentException(
                    AUTH_CRED_NULL_ERR_MGS + authType.toString());
        }
    }
}

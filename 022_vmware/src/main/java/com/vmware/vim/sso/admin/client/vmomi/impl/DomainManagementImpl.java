/*
 * Adapts the SDK domain-management interface onto a VMOMI DomainManagementService stub. Each
 * operation first checks its arguments locally, so bad input fails before any remote call is made.
 * It then wraps the service call in an anonymous VmomiClientCommand and runs it with
 * executeEnsuringDomainErrorIs, naming the SDK exceptions that call may raise, or with
 * executeEnsuringNoDomainError when it names none. SDK values are converted to wire form by
 * VmodlTypeConversions or SdkEvdatixTypeConversions, enum arguments are sent as their name()
 * strings, and results are converted back. Both fields are set once in the constructor and are
 * never reassigned.
 */
package com.vmware.vim.sso.admin.client.vmomi.impl;

import com.vmware.vim.binding.sso.admin.DomainManagementService;
import com.vmware.vim.binding.sso.admin.fault.DirectoryServiceConnectionFault;
import com.vmware.vim.binding.sso.admin.fault.DomainNotFoundFault;
import com.vmware.vim.binding.sso.admin.fault.DuplicateDomainNameFault;
import com.vmware.vim.binding.sso.fault.NotAuthenticated;
import com.vmware.vim.sso.admin.CertificateManagement;
import com.vmware.vim.sso.admin.DomainManagement;
import com.vmware.vim.sso.admin.Domains;
import com.vmware.vim.sso.admin.ExternalDomain;
import com.vmware.vim.sso.admin.ExternalDomainDetails;
import com.vmware.vim.sso.admin.exception.DirectoryServiceConnectionException;
import com.vmware.vim.sso.admin.exception.DomainNotFoundException;
import com.vmware.vim.sso.admin.exception.DuplicateDomainNameException;
import com.vmware.vim.sso.admin.exception.LocalOSDomainRegistrationException;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.impl.util.ValidateUtil;
import com.vmware.vim.sso.admin.impl.util.VmodlTypeConversions;

import java.net.URI;
import java.security.cert.CertPath;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An implementation of {@link DomainManagement} backed by the provider's VMOMI
 * service.
 */
final class DomainManagementImpl implements DomainManagement {

   /** The associated vmomi service. */
   private final DomainManagementService             _service;
   /** The associated {@link CertificateManagement} object. */
   private final CertificateManagement      _certificateManagement;

   /** The error message to use when authentication credentials are not {@code null}
    *  for an authentication type that takes no credentials.
    */
   private static final String AUTH_CRED_NULL_ERR_MGS = "Authentication credentials should be NULL for authentication type ";
   /**
    * Constructs an instance of this class.
    *
    * @param service
    *           the vmomi service
    * @param certificateManagement
    *           the {@link CertificateManagement} object
    */
   public DomainManagementImpl(DomainManagementService service,
         CertificateManagement certificateManagement) {
      // These checks run only when assertions are enabled; otherwise a null stub or null
      // certificate manager is stored as given and fails on first use.
      assert service != null;
      assert certificateManagement != null;

      // The service stub is shared by every operation below, and the certificate manager is only
      // handed out by getSslCertificateManagement.
      _service = service;
      _certificateManagement = certificateManagement;
   }

   /*
    * (non-Javadoc)
    *
    * @see
    * com.vmware.vim.sso.admin.DomainManagement#addExternalDomain(com.vmware.vim
    * .sso.admin.ExternalDomain.Type, java.lang.String, java.lang.String,
    * com.vmware.vim.sso.admin.ExternalDomainDetails,
    * com.vmware.vim.sso.admin.ExternalDomain.AuthenticationType,
    * com.vmware.vim.sso.admin.DomainManagement.AuthenticationCredentails)
    */
   @Override
   public void addExternalDomain(final ExternalDomain.Type serverType,
         final String domainName, final String domainAlias,
         final ExternalDomainDetails details,
         final ExternalDomain.AuthenticationType authenticationType,
         final AuthenticationCredentails authnCredentials)
         throws DirectoryServiceConnectionException,
         DuplicateDomainNameException, NotAuthenticatedException,
         NoPermissionException {

      // Validation order decides which error a caller sees first: the server type, then the name,
      // alias, details, and finally the authentication pair.
      ValidateUtil.validateNotNull(serverType, "Server type");
      ValidateUtil.validateNotEmpty(domainName, "Domain name");
      // The alias is optional: null skips the check, but a non-null alias must pass
      // validateNotEmpty.
      if (domainAlias != null) {
         ValidateUtil.validateNotEmpty(domainAlias, "Domain alias");
      }
      ValidateUtil.validateNotNull(details, "Domain details");
      // Password and reuseSession need credentials; any other type must have null credentials, or
      // an IllegalArgumentException is thrown before the service is contacted.
      validateAuthTypeAndCredentials(authenticationType, authnCredentials);

      // The anonymous command captures the final parameters, and its actionCommand body holds the
      // remote call that the execute method runs. The exception classes passed to execute match
      // this method's throws clause, apart from NoPermissionException.
      new VmomiClientCommand<Void>() {
         @Override
         public Void actionCommand() throws DirectoryServiceConnectionFault,
               DuplicateDomainNameFault, NotAuthenticated {
            // serverType.name() and authenticationType.name() send the enum constant names as
            // plain strings, so renaming a constant changes what the server receives.
            _service.addExternalDomain(serverType.name(), domainName,
                  domainAlias, VmodlTypeConversions.toEvdatix(details),
                  authenticationType.name(),
                  SdkEvdatixTypeConversions.toEvdatix(authnCredentials));
            // Void commands must return null, because Void has no instances.
            return null;
         }
      }.executeEnsuringDomainErrorIs(DirectoryServiceConnectionException.class,
            DuplicateDomainNameException.class,
            NotAuthenticatedException.class);
   }

   /*
    * (non-Javadoc)
    *
    * @see
    * com.vmware.vim.sso.admin.DomainManagement#registerLocalOSDomain(java.lang
    * .String)
    */
   @Override
   public void registerLocalOSDomain(final String domainName)
         throws DuplicateDomainNameException, NotAuthenticatedException,
         NoPermissionException, LocalOSDomainRegistrationException {
      // Only the name is checked, and validateNotEmpty is the same check the other methods use for
      // a required string.
      ValidateUtil.validateNotEmpty(domainName, "Domain Name");
      // No DirectoryServiceConnectionException is listed, so a failure to register the local OS
      // domain surfaces only through the exceptions this command allows.
      new VmomiClientCommand<Void>() {
         @Override
         public Void actionCommand() throws DuplicateDomainNameFault,
               NotAuthenticated {
            _service.registerLocalOSDomain(domainName);
            return null;
         }
      }.executeEnsuringDomainErrorIs(DuplicateDomainNameException.class,
            NotAuthenticatedException.class);

   }

   /*
    * (non-Javadoc)
    *
    * @see
    * com.vmware.vim.sso.admin.DomainManagement#deleteDomain(java.lang.String)
    */
   @Override
   public void deleteDomain(final String name) throws DomainNotFoundException,
         NotAuthenticatedException, NoPermissionException {

      // Rejects an empty name locally instead of sending it to the service.
      ValidateUtil.validateNotEmpty(name, "Domain name");

      new VmomiClientCommand<Void>() {
         @Override
         public Void actionCommand() throws DomainNotFoundFault,
               NotAuthenticated {
            // A missing domain surfaces as DomainNotFoundException, the first class named in the
            // execute call below.
            _service.deleteDomain(name);
            return null;
         }
      }.executeEnsuringDomainErrorIs(DomainNotFoundException.class,
            NotAuthenticatedException.class);
   }

   /*
    * (non-Javadoc)
    *
    * @see
    * com.vmware.vim.sso.admin.DomainManagement#findExternalDomain(java.lang
    * .String)
    */
   @Override
   public ExternalDomain findExternalDomain(final String filter)
         throws NotAuthenticatedException, NoPermissionException {

      // An empty filter is rejected locally; a non-empty one is passed to the service unchanged.
      ValidateUtil.validateNotEmpty(filter, "Search filter");

      return new VmomiClientCommand<ExternalDomain>() {
         @Override
         public ExternalDomain actionCommand() throws NotAuthenticated {
            // The wire result is converted back to the SDK ExternalDomain, and the method returns
            // whatever SdkEvdatixTypeConversions produces for it.
            return SdkEvdatixTypeConversions.fromEvdatix(_service
                  .findExternalDomain(filter));
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
   }

   /*
    * (non-Javadoc)
    *
    * @see
    * com.vmware.vim.sso.admin.DomainManagement#setBrandName(java.lang.String)
    */
   @Override
   public void setBrandName(final String brandName)
         throws NotAuthenticatedException, NoPermissionException {
      // brandName is not validated here, so null or empty values go straight to the service.
      new VmomiClientCommand<Void>() {
         @Override
         public Void actionCommand() throws NotAuthenticated {
            _service.setBrandName(brandName);
            return null;
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
   }

   /*
    * (non-Javadoc)
    *
    * @see com.vmware.vim.sso.admin.DomainManagement#getBrandName()
    */
   @Override
   public String getBrandName() throws NotAuthenticatedException,
         NoPermissionException {
      // Each call makes a fresh remote request; nothing is cached locally.
      return new VmomiClientCommand<String>() {
         @Override
         public String actionCommand() throws NotAuthenticated {
            return _service.getBrandName();
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
   }

   /*
    * (non-Javadoc)
    *
    * @see com.vmware.vim.sso.admin.DomainManagement#getDomains()
    */
   @Override
   public Domains getDomains() throws NotAuthenticatedException,
         NoPermissionException {

      return new VmomiClientCommand<Domains>() {
         @Override
         public Domains actionCommand() throws NotAuthenticated {
            // Converts the service's wire-form domain listing into the SDK Domains object.
            return SdkEvdatixTypeConversions.fromEvdatix(_service.getDomains());
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
   }

   /*
    * (non-Javadoc)
    *
    * @see com.vmware.vim.sso.admin.DomainManagement#getSslCertificateManagement
    * ()
    */
   @Override
   public CertificateManagement getSslCertificateManagement() {
      // Returns the instance given to the constructor without any remote call, so it cannot throw
      // the authentication exceptions the other methods declare.
      return _certificateManagement;
   }

   /*
    * (non-Javadoc)
    *
    * @see com.vmware.vim.sso.admin.DomainManagement#getSystemDomainName()
    */
   @Override
   public String getSystemDomainName() {
      // Runs with executeEnsuringNoDomainError and declares no checked exceptions, unlike
      // getLocalOSDomainName.
      return new VmomiClientCommand<String>() {
         @Override
         public String actionCommand() {
            return _service.getSystemDomainName();
         }
      }.executeEnsuringNoDomainError();
   }

   /**
    * Same pattern as getBrandName: no arguments to check, and NotAuthenticatedException is the
    * only domain error named.
    */
   @Override
   public String getLocalOSDomainName() throws NotAuthenticatedException,
         NoPermissionException {
      return new VmomiClientCommand<String>() {
         @Override
         public String actionCommand() throws NotAuthenticated {
            return _service.getLocalOSDomainName();
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
   }

   /*
    * (non-Javadoc)
    *
    * @see
    * com.vmware.vim.sso.admin.DomainManagement#probeConnectivity(java.net.URI,
    * com.vmware.vim.sso.admin.ExternalDomain.AuthenticationType,
    * com.vmware.vim.sso.admin.DomainManagement.AuthenticationCredentails)
    */
   @Override
   public void probeConnectivity(final URI serviceUri,
         final ExternalDomain.AuthenticationType authenticationType,
         final AuthenticationCredentails authenticationCredentials)
         throws DirectoryServiceConnectionException,
         NotAuthenticatedException, NoPermissionException {
      // The URI is only null-checked; its form is left to the service.
      ValidateUtil.validateNotNull(serviceUri, "Service URI");
      // Same rules as addExternalDomain, so a probe can use exactly the authentication pair a
      // later add would use.
      validateAuthTypeAndCredentials(authenticationType, authenticationCredentials);

      new VmomiClientCommand<Void>() {
         @Override
         public Void actionCommand() throws DirectoryServiceConnectionFault,
               NotAuthenticated {
            // The URI object is passed as is, without conversion, while the credentials are
            // converted to wire form.
            _service.probeConnectivity(serviceUri,
                  authenticationType.name(),
                  SdkEvdatixTypeConversions.toEvdatix(authenticationCredentials));
            return null;
         }
      }.executeEnsuringDomainErrorIs(DirectoryServiceConnectionException.class,
            NotAuthenticatedException.class);

   }

   /*
    * (non-Javadoc)
    *
    * @see
    * com.vmware.vim.sso.admin.DomainManagement#updateExternalDomainAuthnType
    * (java.lang.String, com.vmware.vim.sso.admin.ExternalDomain.AuthenticationType,
    * com.vmware.vim.sso.admin.DomainManagement.AuthenticationCredentails)
    */
   @Override
   public void updateExternalDomainAuthnType(final String name,
         final ExternalDomain.AuthenticationType authnType,
         final AuthenticationCredentails authnCredentials)
         throws DomainNotFoundException, NotAuthenticatedException,
         NoPermissionException, DirectoryServiceConnectionException {

      // The domain name is checked before the authentication pair, so an empty name is reported
      // even when the credentials are also wrong.
      ValidateUtil.validateNotEmpty(name, "External domain name");
      validateAuthTypeAndCredentials(authnType, authnCredentials);

      new VmomiClientCommand<Void>() {
         @Override
         public Void actionCommand() throws DomainNotFoundFault,
               NotAuthenticated {
            // Only the authentication settings are sent; the domain details are changed separately
            // through updateExternalDomainDetails.
            _service.updateExternalDomainAuthnType(name, authnType.name(),
                  SdkEvdatixTypeConversions.toEvdatix(authnCredentials));
            return null;
         }
      }.executeEnsuringDomainErrorIs(DomainNotFoundException.class,
            NotAuthenticatedException.class,
            DirectoryServiceConnectionException.class);
   }

   /*
    * (non-Javadoc)
    *
    * @see
    * com.vmware.vim.sso.admin.DomainManagement#updateExternalDomainDetails
    * (java.lang.String, com.vmware.vim.sso.admin.ExternalDomainDetails)
    */
   @Override
   public void updateExternalDomainDetails(final String name,
         final ExternalDomainDetails details)
         throws DomainNotFoundException, NotAuthenticatedException,
         NoPermissionException {

      // Both arguments are required; there is no optional field here as there is for the alias in
      // addExternalDomain.
      ValidateUtil.validateNotEmpty(name, "External domain name");
      ValidateUtil.validateNotNull(details, "External domain details");

      new VmomiClientCommand<Void>() {
         @Override
         public Void actionCommand() throws DomainNotFoundFault,
               NotAuthenticated {
            // Details go through VmodlTypeConversions, the same converter addExternalDomain uses,
            // so both send the same wire form.
            _service.updateExternalDomainDetails(name,
                  VmodlTypeConversions.toEvdatix(details));
            return null;
         }
      }.executeEnsuringDomainErrorIs(DomainNotFoundException.class,
            NotAuthenticatedException.class);
   }

   /*
    * (non-Javadoc)
    *
    * @see
    * com.vmware.vim.sso.admin.DomainManagement#getDefaultDomains()
    */
   @Override
   public List<String> getDefaultDomains() throws NoPermissionException,
         NotAuthenticatedException {

      // The raw array is fetched first, and the null or empty handling happens after the remote
      // call returns.
      String[] domains = new VmomiClientCommand<String[]>() {
         @Override
         public String[] actionCommand() throws NotAuthenticated {
            return _service.getDefaultDomains();
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);

      // Null and empty arrays both become an immutable empty list, so callers never receive null
      // from this method.
      if (domains == null || domains.length == 0) {
         return Collections.emptyList();
      }

      // Arrays.asList gives a fixed-size list backed by the returned array; add and remove throw
      // UnsupportedOperationException.
      return Arrays.asList(domains);
   }

   /*
    * (non-Javadoc)
    *
    * @see
    * com.vmware.vim.sso.admin.DomainManagement#setDefaultDomains(java.util.List
    * )
    */
   @Override
   public void setDefaultDomains(final List<String> domainNames)
         throws DomainNotFoundException, DuplicateDomainNameException,
         NotAuthenticatedException, NoPermissionException {

      // No validation is done, so null or empty domainNames is allowed and means an empty default
      // list.
      new VmomiClientCommand<Void>() {
         @Override
         public Void actionCommand() throws DomainNotFoundFault,
               DuplicateDomainNameFault, NotAuthenticated {
            // Example: null or an empty list becomes new String[0]; a list ["a","b"] becomes the
            // array {"a","b"} in the same order, and duplicates are kept.
            String[] arrStr = (domainNames != null && !domainNames.isEmpty()) ? domainNames
                  .toArray(new String[domainNames.size()]) : new String[0];
            _service.setDefaultDomains(arrStr);
            return null;
         }
      }.executeEnsuringDomainErrorIs(DomainNotFoundException.class,
            DuplicateDomainNameException.class,
            NotAuthenticatedException.class);
   }

   /*
    * (non-Javadoc)
    *
    * @see com.vmware.vim.sso.admin.DomainManagement#getSslIdentity(java.lang.String, int)
    */
   @Override
   public CertPath getSslIdentity(final String host, final int port) throws DirectoryServiceConnectionException,
   NotAuthenticatedException, NoPermissionException {

      // The host and port are not validated locally before the request is sent.
      return new VmomiClientCommand<CertPath>() {
         @Override
         public CertPath actionCommand() throws DomainNotFoundFault,
               DirectoryServiceConnectionFault, NotAuthenticated {
            // The service result is converted into a java.security.cert.CertPath for the caller.
            return SdkEvdatixTypeConversions.fromEvdatix(_service.getSslIdentity(host, port));
         }
      }.executeEnsuringDomainErrorIs(DirectoryServiceConnectionException.class,
            NotAuthenticatedException.class);
   }

   /**
    * Both the domain name and the suffix must be non-empty before the service is asked to add the
    * suffix.
    */
   @Override
   public boolean registerUpnSuffix(final String domainName, final String upnSuffix) throws DomainNotFoundException,
         NotAuthenticatedException, NoPermissionException {

      ValidateUtil.validateNotEmpty(domainName, "Domain name");
      ValidateUtil.validateNotEmpty(upnSuffix, "UPN suffix");
      // The service's Boolean is auto-unboxed into the primitive return type, so a null result
      // would throw NullPointerException.
      return new VmomiClientCommand<Boolean>() {
         @Override
         public Boolean actionCommand() throws DomainNotFoundFault, NotAuthenticated {
            return _service.registerUpnSuffix(domainName, upnSuffix);
         }
      }
            .executeEnsuringDomainErrorIs(DomainNotFoundException.class, NotAuthenticatedException.class);
   }

   /**
    * Mirrors registerUpnSuffix with the same checks, allowed exceptions and unboxing of the
    * Boolean result.
    */
   @Override
   public boolean unRegisterUpnSuffix(final String domainName, final String upnSuffix)
         throws DomainNotFoundException, NotAuthenticatedException, NoPermissionException {

      ValidateUtil.validateNotEmpty(domainName, "Domain name");
      ValidateUtil.validateNotEmpty(upnSuffix, "UPN suffix");
      return new VmomiClientCommand<Boolean>() {
         @Override
         public Boolean actionCommand() throws DomainNotFoundFault, NotAuthenticated {
            return _service.unRegisterUpnSuffix(domainName, upnSuffix);
         }
      }
            .executeEnsuringDomainErrorIs(DomainNotFoundException.class, NotAuthenticatedException.class);
   }

   /**
    * Returns an unmodifiable set built from the service's array, or null when the service returns
    * null.
    */
   @Override
   public Set<String> getUpnSuffixes(final String domainName) throws DomainNotFoundException,
         NotAuthenticatedException, NoPermissionException {

      ValidateUtil.validateNotEmpty(domainName, "Domain name");
      // The call is made through the command; the null and duplicate handling follows in the outer
      // method.
      String[] result = new VmomiClientCommand<String[]>() {
         @Override
         public String[] actionCommand() throws DomainNotFoundFault, NotAuthenticated {
            // The explicit DomainManagementImpl.this reaches the outer field from inside the
            // anonymous class; it has the same effect as the plain _service used elsewhere.
            return DomainManagementImpl.this._service.getUpnSuffixes(domainName);
         }
      }
            .executeEnsuringDomainErrorIs(DomainNotFoundException.class, NotAuthenticatedException.class);

      // Unlike getDefaultDomains, a null array is passed on as null instead of an empty
      // collection.
      if (null == result) {
         return null;
      }
      // The HashSet drops duplicates and does not keep order: {"a","b","a"} yields a two-element
      // set. The unmodifiable wrapper blocks changes by the caller.
      return Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(result)));
   }

   /**
    * Like getSystemDomainName, it names no domain error and declares no checked exceptions.
    */
   @Override
   public String getSystemTenantName() {
      return new VmomiClientCommand<String>() {
         @Override
         public String actionCommand() {
            return _service.getSystemTenantName();
         }
      }.executeEnsuringNoDomainError();
   }

   /**
    * <p>Checks that the credentials are not {@code null} for {@code AuthenticationType.password}
    * and {@code AuthenticationType.reuseSession}, and {@code null} for any other type.</p>
    *
    * <p>Fails:</p>
    * <ul>
    * <li> if the type is {@code null}
    * <li> if the type is password or reuseSession and credentials are {@code null} </li>
    * <li> with {@link IllegalArgumentException} if the type is any other and credentials are not {@code null}
    * </ul>
    * */
   private void validateAuthTypeAndCredentials(ExternalDomain.AuthenticationType authType, AuthenticationCredentails authCredentials) {
      // A null type fails here first, before the credentials are looked at.
      ValidateUtil.validateNotNull(authType, "Authentication type");
      // equals on enum constants works like ==, and authType is already known not to be null.
      if (authType.equals(ExternalDomain.AuthenticationType.password) ||
            authType.equals(ExternalDomain.AuthenticationType.reuseSession)) {
         // Credentials are required for these two types; their contents are not inspected here.
         ValidateUtil.validateNotNull(authCredentials, "Authentication credentials");
      } else if (authCredentials != null) {
         // Example: any type other than password or reuseSession with non-null credentials fails,
         // and the message is the constant text followed by the type's toString().
         throw new IllegalArgumentException(AUTH_CRED_NULL_ERR_MGS + authType.toString());
      }
   }
}

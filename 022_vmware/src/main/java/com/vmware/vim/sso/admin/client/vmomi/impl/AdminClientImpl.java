/*
 * Connects to the SSO admin service over a vmomi Client and exposes one wrapper object per admin
 * area. The constructor first fetches the ServiceContent from the root service instance and
 * optionally logs in through the session manager stub. It then turns each managed object reference
 * in that content into a typed stub and wraps it. All stubs come from the one shared Client, which
 * shutdownClient shuts down. The identity source and system management wrappers are built only
 * when the ServiceContent carries their references, so their getters can return null. The
 * certificate manager is found through identity source management if it is present, or through
 * domain management otherwise.
 */
package com.vmware.vim.sso.admin.client.vmomi.impl;

import com.vmware.vim.binding.sso.SessionManager;
import com.vmware.vim.binding.sso.admin.CertificateManager;
import com.vmware.vim.binding.sso.admin.ConfigurationManagementService;
import com.vmware.vim.binding.sso.admin.DeploymentInformationService;
import com.vmware.vim.binding.sso.admin.DomainManagementService;
import com.vmware.vim.binding.sso.admin.IdentitySourceManagementService;
import com.vmware.vim.binding.sso.admin.LockoutPolicyService;
import com.vmware.vim.binding.sso.admin.PasswordPolicyService;
import com.vmware.vim.binding.sso.admin.PrincipalDiscoveryService;
import com.vmware.vim.binding.sso.admin.PrincipalManagementService;
import com.vmware.vim.binding.sso.admin.ReplicationService;
import com.vmware.vim.binding.sso.admin.RoleManagementService;
import com.vmware.vim.binding.sso.admin.ServiceContent;
import com.vmware.vim.binding.sso.admin.ServiceInstance;
import com.vmware.vim.binding.sso.admin.SmtpManagementService;
import com.vmware.vim.binding.sso.admin.SystemManagementService;
import com.vmware.vim.binding.sso.fault.RuntimeServiceFault;
import com.vmware.vim.binding.sso.fault.ServiceFault;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.sso.admin.CertificateManagement;
import com.vmware.vim.sso.admin.DeploymentInformation;
import com.vmware.vim.sso.admin.DomainManagement;
import com.vmware.vim.sso.admin.IdentitySourceManagement;
import com.vmware.vim.sso.admin.LockoutPolicyConfigurator;
import com.vmware.vim.sso.admin.PasswordPolicyConfigurator;
import com.vmware.vim.sso.admin.PrincipalDiscovery;
import com.vmware.vim.sso.admin.PrincipalManagement;
import com.vmware.vim.sso.admin.PrincipalSelfManagement;
import com.vmware.vim.sso.admin.Replication;
import com.vmware.vim.sso.admin.RoleManagement;
import com.vmware.vim.sso.admin.ServerConfigurator;
import com.vmware.vim.sso.admin.SmtpConfigurator;
import com.vmware.vim.sso.admin.SystemManagement;
import com.vmware.vim.sso.admin.client.AdminClient;
import com.vmware.vim.sso.admin.client.ClientConfiguration;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.core.types.VmodlType;
import com.vmware.vim.vmomi.core.types.VmodlTypeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every wrapper field is set once in the constructor and the getters hand back those same
 * instances, so repeated calls return the same object.
 */
public final class AdminClientImpl extends AbstractClient implements AdminClient {

   /**
    * Fixed value of the root managed object reference; createServiceContent pairs it with the WSDL
    * name of ServiceInstance to address the server's entry point.
    */
   private static final String SERVICE_NAME = "SsoAdminServiceInstance";

   private static final String CREATE_SUCCESS_MSG = "Client was created successfully";

   /**
    * The vmomi client from which every stub in this class is created; it is passed in rather than
    * built here, yet shutdownClient shuts it down.
    */
   private final Client _client;

   private final ServerConfigurator _serverConfigurator;
   private final PrincipalManagement _principalManagement;
   private final PrincipalSelfManagement _principalSelfManagement;
   private final PrincipalDiscovery _principalDiscovery;
   private final RoleManagement _roleManagement;
   private final SmtpConfigurator _smtpConfigurator;
   private final PasswordPolicyConfigurator _passPolicyConfigurator;
   private final LockoutPolicyConfigurator _lockoutConfigurator;
   private final DomainManagement _domainManagement;
   private final IdentitySourceManagement _identitySourceManagement;
   private final SystemManagement _systemManagement;
   private final DeploymentInformation _deploymentInformation;
   private final Replication _replication;
   private final SessionManager _sessionManager;

   private final Log _log = LogFactory.getLog(AdminClientImpl.class);

   /**
    * Construction makes remote calls: fetching the service content, the optional login and the
    * certificate manager lookup. It can therefore fail with SystemException, the only checked
    * exception declared here, or with IllegalStateException from the certificate lookup.
    */
   public AdminClientImpl(Client client, ClientConfiguration.AuthenticationData authData)
            throws SystemException {
      assert client != null;

      _client = client;

      // Must come first, because every stub below is addressed by a managed object reference read
      // from this content.
      ServiceContent serviceContent = createServiceContent();

      _sessionManager = _client.createStub(SessionManager.class,
               serviceContent.getSessionManager());
      // With null authData no login is made and the client is built unauthenticated. Login runs
      // after the session manager stub is assigned and before any other stub exists.
      if (authData != null) {
         login(authData);
      }

      // initialize server configurator
      _serverConfigurator =
               new ServerConfiguratorImpl(_client.createStub(
                        ConfigurationManagementService.class, serviceContent
                                 .getConfigurationManagementService()));

      // initialize principal management
      PrincipalManagementService vmomiPrincipalMgmt =
               _client.createStub(PrincipalManagementService.class, serviceContent
                        .getPrincipalManagementService());
      // The principal management stub is kept in a local because the self management wrapper below
      // reuses it together with the discovery stub, so both wrappers work through the same stub
      // objects.
      _principalManagement = new PrincipalManagementImpl(vmomiPrincipalMgmt);

      // initialize principal discovery management
      PrincipalDiscoveryService vmomiPrincipalDiscovery =
               _client.createStub(PrincipalDiscoveryService.class, serviceContent
                        .getPrincipalDiscoveryService());
      _principalDiscovery = new PrincipalDiscoveryImpl(vmomiPrincipalDiscovery);

      // Initialize principal self management
      _principalSelfManagement =
               new PrincipalSelfManagementImpl(vmomiPrincipalMgmt,
                        vmomiPrincipalDiscovery);

      // initialize role management
      _roleManagement =
               new RoleManagementImpl(_client.createStub(RoleManagementService.class,
                        serviceContent.getRoleManagementService()));

      // initialize smtp config
      _smtpConfigurator =
               new SmtpConfiguratorImpl(_client.createStub(SmtpManagementService.class,
                        serviceContent.getSmtpManagementService()));

      // initialize password policy config
      _passPolicyConfigurator =
               new PasswordPolicyConfiguratorImpl(_client.createStub(
                        PasswordPolicyService.class, serviceContent
                                 .getPasswordPolicyService()));

      // initialize lockout policy config
      _lockoutConfigurator =
               new LockoutPolicyConfiguratorImpl(_client.createStub(
                        LockoutPolicyService.class, serviceContent
                                 .getLockoutPolicyService()));

      // initialize domain management
      DomainManagementService evdatixDomainMgmt =
               _client.createStub(DomainManagementService.class, serviceContent
                        .getDomainManagementService());

      // initialize identity source management
      ManagedObjectReference identitySrcMgmtMoRef =
               serviceContent.getIdentitySourceManagementService();
      // Identity source management is optional: a null reference in the service content leaves
      // this stub null, and the steps below choose their path from that.
      IdentitySourceManagementService evdatixIdSMgmt;
      if (identitySrcMgmtMoRef != null) {
         evdatixIdSMgmt =
                  _client.createStub(IdentitySourceManagementService.class,
                           identitySrcMgmtMoRef);
      }
      else {
         evdatixIdSMgmt = null;
      }

      CertificateManagement certificateManagement;
      try {
         // The certificate manager reference is requested from the identity source service when it
         // exists and from the domain management service otherwise. Either way, a single
         // CertificateManagement instance is shared by both wrappers built below.
         ManagedObjectReference certManagerMoRef =
                  (evdatixIdSMgmt != null) ? evdatixIdSMgmt.getSslCertificateManager()
                           : evdatixDomainMgmt.getSslCertificateManager();
         certificateManagement =
                  new CertificateManagementImpl(_client.createStub(
                           CertificateManager.class, certManagerMoRef));
      }
      catch (RuntimeServiceFault ex) {
         // A RuntimeServiceFault from that remote lookup is rethrown unchecked, so the constructor
         // fails and no partly built client is returned.
         throw new IllegalStateException("Cannot retrieve service content", ex);
      }

      _domainManagement = new DomainManagementImpl(evdatixDomainMgmt, certificateManagement);

      // Repeats the null check above: without the reference, getIdentitySourceManagement returns
      // null and callers must check for that.
      if (evdatixIdSMgmt != null) {
         _identitySourceManagement =
                  new IdentitySourceManagementImpl(evdatixIdSMgmt, certificateManagement);
      }
      else {
         _identitySourceManagement = null;
      }

      // initialize deployment information
      _deploymentInformation =
               new DeploymentInformationImpl(_client.createStub(
                        DeploymentInformationService.class, serviceContent
                                 .getDeploymentInformationService()));

      // initialize replication
      _replication =
               new ReplicationImpl(_client.createStub(ReplicationService.class,
                        serviceContent.getReplicationService()));

      // initialize about information
      populateAboutInfo(serviceContent.getAboutInfo());

      // initialize system management
      ManagedObjectReference systemMgmtMoRef =
               serviceContent.getSystemManagementService();
      // System management is optional in the same way; a missing reference leaves
      // _systemManagement null.
      SystemManagementService evdatixSystemMgmt;
      if (systemMgmtMoRef != null) {
         evdatixSystemMgmt =
                  _client.createStub(SystemManagementService.class, systemMgmtMoRef);
      }
      else {
         evdatixSystemMgmt = null;
      }

      if (evdatixSystemMgmt != null) {
         _systemManagement = new SystemManagementImpl(evdatixSystemMgmt);
      }
      else {
         _systemManagement = null;
      }


      // Logged only after every field is assigned; an exception earlier in the constructor skips
      // it.
      _log.info(CREATE_SUCCESS_MSG);
   }

   @Override
   public PrincipalManagement getPrincipalManagement() {
      return _principalManagement;
   }

   @Override
   public PrincipalSelfManagement getPrincipalSelfManagement() {
      return _principalSelfManagement;
   }

   @Override
   public PrincipalDiscovery getPrincipalDiscovery() {
      return _principalDiscovery;
   }

   @Override
   public ServerConfigurator getServerConfigurator() {
      return _serverConfigurator;
   }

   @Override
   public RoleManagement getRoleManagement() {
      return _roleManagement;
   }

   @Override
   public SmtpConfigurator getSmtpConfigurator() {
      return _smtpConfigurator;
   }

   @Override
   public PasswordPolicyConfigurator getPasswordPolicyConfigurator() {
      return _passPolicyConfigurator;
   }

   @Override
   public LockoutPolicyConfigurator getLockoutPolicyConfigurator() {
      return _lockoutConfigurator;
   }

   @Override
   public DomainManagement getDomainManagement() {
      return _domainManagement;
   }

   @Override
   public IdentitySourceManagement getIdentitySourceManagement() {
      // Null when the server's service content had no identity source management reference.
      return _identitySourceManagement;
   }

   @Override
   public SystemManagement getSystemManagement() {
      // Null when the server's service content had no system management reference.
      return _systemManagement;
   }

   @Override
   public DeploymentInformation getDeploymentInformation() {
      return _deploymentInformation;
   }

   @Override
   public Replication getReplication() {
      return _replication;
   }

   /**
    * Returns the stub built from the service content's session manager reference; it is already
    * set when login is attempted.
    */
   @Override
   protected SessionManager getSessionManager() {
      return _sessionManager;
   }

   @Override
   protected void shutdownClient() {
      // Shuts down the shared client from which all stubs of this instance were created.
      _client.shutdown();
   }

   /**
    * Builds the reference to the root instance by hand, because no service content exists yet to
    * supply it. The type is the WSDL name that VmodlTypeMap gives for ServiceInstance, and the
    * value is SERVICE_NAME.
    */
   private ServiceContent createServiceContent() throws SystemException {
      VmodlType type =
               VmodlTypeMap.Factory.getTypeMap()
                        .getEvdatixType(ServiceInstance.class);
      // Java assertions run only when enabled; if they are off and the mapping is missing, the
      // failure comes at getWsdlName instead.
      assert type != null;

      ManagedObjectReference moRef = new ManagedObjectReference();

      moRef.setType(type.getWsdlName());
      moRef.setValue(SERVICE_NAME);

      final ServiceInstance serviceInstance =
               _client.createStub(ServiceInstance.class, moRef);

      // The retrieval runs through executeEnsuringNoDomainError, while the wrappers' calls use
      // executeEnsuringDomainErrorIs with a specific exception type.
      return new VmomiClientCommand<ServiceContent>() {
         @Override
         public ServiceContent actionCommand() throws ServiceFault, SystemException {
            return serviceInstance.retrieveServiceContent();
         }
      }.executeEnsuringNoDomainError();
   }
}

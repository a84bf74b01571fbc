package com.vmware.vim.idp.provision.client.vmomi.impl;

import com.vmware.vim.binding.idp.ServiceContent;
import com.vmware.vim.binding.idp.ServiceInstance;
import com.vmware.vim.binding.idp.SessionManager;
import com.vmware.vim.binding.idp.fault.ServiceFault;
import com.vmware.vim.binding.idp.provision.ProvisioningService;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.idp.IdpManagement;
import com.vmware.vim.idp.provision.client.IdpProvisionClient;
import com.vmware.vim.idp.provision.client.vmomi.ClientConfiguration;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.core.Stub;
import com.vmware.vim.vmomi.core.impl.RequestContextImpl;
import com.vmware.vim.vmomi.core.security.SignInfo;
import com.vmware.vim.vmomi.core.security.impl.SignInfoImpl;
import com.vmware.vim.vmomi.core.types.VmodlType;
import com.vmware.vim.vmomi.core.types.VmodlTypeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of VMOMI-based IDP provisioning service client.
 */
public final class IdpProvisionClientImpl implements IdpProvisionClient {

   /**
    * This is the fixed managed object value under which the remote service instance is looked up.
    */
   private static final String SERVICE_NAME = "idpServiceInstance";
   private static final String CREATE_SUCCESS_MSG = "IDP provisioning service client was created successfully";

   private final Log _log = LogFactory.getLog(IdpProvisionClientImpl.class);

   /** Root-level VMOMI-stack client. */
   private final Client _client;

   /** NOT NULL */
   private final IdpManagement _idpManagement;

   /** NOT NULL */
   private final SessionManager _sessionManager;

   /**
    * Constructor.
    *
    * @param client           The <strong>ready-to-use</strong> VMOMI client connected to the remote IDP management service.
    * @param authData         The credentials to use to login to the remote service.
    *
    * @pre Neither parameter may be <code>null</code>.
    */
   public IdpProvisionClientImpl(Client client, ClientConfiguration.AuthenticationData authData) {
      assert client != null;
      assert authData != null;

      _client = client;

      // The service content has to be fetched first, because both stubs below are built from the
      // references it holds.
      ServiceContent serviceContent = createServiceContent();
      _sessionManager = _client.createStub(SessionManager.class, serviceContent.getSessionManager());

      ProvisioningService vmomiIdpMgmt = _client.createStub(ProvisioningService.class, serviceContent.getProvisioningService());
      _idpManagement = new IdpManagementImpl(vmomiIdpMgmt);

      // Login runs last, once every stub exists; if it fails the constructor throws and no client
      // object is returned.
      login(authData);
      _log.info(CREATE_SUCCESS_MSG);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public IdpManagement getProvisioningService() {
      return _idpManagement;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void dispose() {
      // Every call to dispose sends a remote logout; a second call is not guarded against.
      logout();
   }

   /**
    * Login to the IDP provisioning service.
    *
    * @param authData  The credentials to login with.
    */
   private void login(ClientConfiguration.AuthenticationData authData) {
      assert authData != null;

      // Signing uses the holder-of-key and the token, and applies only to the login request.
      final SignInfo signInfo = new SignInfoImpl(authData.getHokKey(), authData.getAuthToken());
      final RequestContextImpl signedContext = new RequestContextImpl();
      signedContext.setSignInfo(signInfo);

      ((Stub) _sessionManager)._setRequestContext(signedContext);

      new VmomiClientCommand<Void>() {
         @Override public Void actionCommand() throws ServiceFault, SystemException {
            try {
               // The finally block clears the signed context even when login fails, so later calls
               // on this stub go out unsigned.
               _sessionManager.login();
            } finally {
               ((Stub) _sessionManager)._setRequestContext(null);
            }
            return null;
         }
      }.executeEnsuringNoDomainError();
   }

   /**
    * Logout from the IDP provisioning service.
    */
   private void logout() throws SystemException {
      new VmomiClientCommand<Void>() {
         @Override public Void actionCommand() throws ServiceFault {
            _sessionManager.logout();
            return null;
         }
      }.executeEnsuringNoDomainError();
   }

   /**
    * Retrieves ServiceContent object which contains info about the
    * IDP provisioning service.
    *
    * @return The ServiceContent object.
    */
   private ServiceContent createServiceContent() {
      // The managed object type is taken from the EVDATIX type map, so it always matches the WSDL
      // name of the binding.
      final VmodlType type = VmodlTypeMap.Factory.getTypeMap().getEvdatixType(ServiceInstance.class);
      assert type != null;

      final ManagedObjectReference moRef = new ManagedObjectReference();
      moRef.setType(type.getWsdlName());
      moRef.setValue(SERVICE_NAME);

      // Building the stub does not contact the server; the first remote call happens in
      // retrieveServiceContent.
      final ServiceInstance serviceInstance =
         _client.createStub(ServiceInstance.class, moRef);

      return new VmomiClientCommand<ServiceContent>() {
         @Override public ServiceContent actionCommand() throws ServiceFault {
            return serviceInstance.retrieveServiceContent();
         }
      }.executeEnsuringNoDomainError();
   }
}

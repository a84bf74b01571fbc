package com.vmware.vim.sso.admin.client.vmomi.impl;

import com.vmware.vim.binding.sso.SessionManager;
import com.vmware.vim.binding.sso.fault.ServiceFault;
import com.vmware.vim.binding.sso.groupcheck.GroupCheckService;
import com.vmware.vim.binding.sso.groupcheck.ServiceContent;
import com.vmware.vim.binding.sso.groupcheck.ServiceInstance;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.sso.admin.GroupChecker;
import com.vmware.vim.sso.admin.client.ClientConfiguration;
import com.vmware.vim.sso.admin.client.GroupCheckClient;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.core.types.VmodlType;
import com.vmware.vim.vmomi.core.types.VmodlTypeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Client for the GroupCheck service. The constructor fetches the service content anonymously, logs
 * in, and then creates the GroupCheck stub. A failure in any step throws out of the constructor.
 */
public final class GroupCheckClientImpl extends AbstractClient implements
GroupCheckClient {

   /**
    * The value of the managed object reference to the GroupCheck service
    * instance.
    */
   private static final String SERVICE_NAME = "ServiceInstance";

   private static final String CREATE_SUCCESS_MSG = "Client was created successfully";

   private final Client _client;
   private final SessionManager _sessionManager;
   private final GroupCheckService _groupCheckService;
   private final Log _log = LogFactory.getLog(GroupCheckClientImpl.class);



   public GroupCheckClientImpl(Client client, ClientConfiguration.AuthenticationData authData) throws SystemException {

      assert client != null;
      assert authData != null;

      _client = client;

      // The service content must come first because it supplies the session manager and GroupCheck
      // references and the about info.
      ServiceContent serviceContent = createServiceContent();

      _sessionManager = _client.createStub(SessionManager.class, serviceContent.getSessionManager());

      // Login happens before the GroupCheck stub is created, so if authentication fails no
      // GroupCheck stub exists.
      login(authData);

      _groupCheckService = _client.createStub(GroupCheckService.class, serviceContent.getGroupCheckService());

      populateAboutInfo(serviceContent.getAboutInfo());

      _log.info(CREATE_SUCCESS_MSG);
   }

   @Override
   public GroupChecker getGroupChecker() {
      // Each call returns a new GroupCheckerImpl, but every one of them shares the single stub
      // created in the constructor.
      return new GroupCheckerImpl(_groupCheckService);
   }

   @Override
   protected SessionManager getSessionManager() {
      return _sessionManager;
   }

   @Override
   protected void shutdownClient() {
      _client.shutdown();
   }

   /**
    * Returns a <code>ServiceContent</code> object containing information about
    * the GroupCheck SSO service.
    * <p>
    * This method must be called before a session is established using this SSO
    * GroupCheck client. It executes anonymously, as it needs to be able to
    * execute as a first step in constructing a session.
    *
    * @return the {@code ServiceContent} object.
    * @throws SystemException
    *            if the service content cannot be retrieved
    */
   private ServiceContent createServiceContent() throws SystemException {
      VmodlType type = VmodlTypeMap.Factory.getTypeMap().getEvdatixType(
            ServiceInstance.class);

      assert type != null;

      // The reference is assembled locally from the type's WSDL name and the fixed SERVICE_NAME
      // value, because no session exists yet.
      ManagedObjectReference moRef = new ManagedObjectReference();
      moRef.setType(type.getWsdlName());
      moRef.setValue(SERVICE_NAME);

      final ServiceInstance serviceInstance = _client.createStub(
            ServiceInstance.class, moRef);

      return new VmomiClientCommand<ServiceContent>() {
         @Override
         public ServiceContent actionCommand() throws ServiceFault,
         SystemException {
            return serviceInstance.retrieveServiceContent();
         }
      }.executeEnsuringNoDomainError();
   }
}

/*
 * Exposes deployment facts and configuration packages from the remote
 * DeploymentInformationService. Each method runs one stub call inside a VmomiClientCommand
 * executed with executeEnsuringDomainErrorIs(NotAuthenticatedException.class). The two package
 * methods turn the server's result into an InputStream through VmodlTypeConversions.fromEvdatix.
 */
package com.vmware.vim.sso.admin.client.vmomi.impl;

import com.vmware.vim.binding.sso.admin.DeploymentInformationService;
import com.vmware.vim.binding.sso.fault.ServiceFault;
import com.vmware.vim.sso.admin.DeploymentInformation;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.sso.admin.impl.util.VmodlTypeConversions;

import java.io.InputStream;

public class DeploymentInformationImpl implements
         DeploymentInformation {

   private final DeploymentInformationService _vmomiService;

   /**
    * AdminClientImpl builds this from the service content's deployment information reference; the
    * stub is stored as given.
    */
   public DeploymentInformationImpl(DeploymentInformationService vmomiService) {
      this._vmomiService = vmomiService;
   }

   @Override
   public boolean isMultiSiteDeployment() throws SystemException,
            NotAuthenticatedException {
      return new VmomiClientCommand<Boolean>() {
         @Override
         public Boolean actionCommand() throws ServiceFault, SystemException {
            // The server's answer is returned as is, boxed into Boolean for the command.
            return _vmomiService.isMultiSiteDeployment();
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
   }

   @Override
   public InputStream retrieveHaBackupConfigurationPackage() throws SystemException,
            NotAuthenticatedException {
      return new VmomiClientCommand<InputStream>() {
         @Override
         public InputStream actionCommand() throws ServiceFault, SystemException {
            // The conversion runs inside actionCommand, so it happens within the same command
            // execution as the remote call.
            return VmodlTypeConversions.fromEvdatix(_vmomiService
                     .retrieveHaBackupConfigurationPackage());
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
   }

   /**
    * UnsupportedOperationException is unchecked and this method has no throw of its own, so
    * declaring it only documents that the stub call or conversion may raise it.
    */
   @Override
   public InputStream retrieveReplicaConfigurationPackage() throws SystemException,
            UnsupportedOperationException, NotAuthenticatedException {
      return new VmomiClientCommand<InputStream>() {
         @Override
         public InputStream actionCommand() throws ServiceFault, SystemException {
            return VmodlTypeConversions.fromEvdatix(_vmomiService
                     .retrieveReplicaConfigurationPackage());
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
   }
}

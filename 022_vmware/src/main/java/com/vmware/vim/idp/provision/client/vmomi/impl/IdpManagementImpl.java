/*
 * Adapts the generated ProvisioningService proxy to the IdpManagement interface. Each method
 * checks its arguments, wraps its one remote call in an anonymous VmomiClientCommand and runs it
 * with executeEnsuringDomainErrorIs. Faults arrive as mapped exceptions, and only the named domain
 * exception escapes as checked; any other domain exception becomes an internal system error.
 * Results are converted by EvdatixTypeConversions.
 */
package com.vmware.vim.idp.provision.client.vmomi.impl;

import com.vmware.vim.binding.idp.provision.ProvisioningService;
import com.vmware.vim.binding.idp.provision.fault.DuplicateIdpNameFault;
import com.vmware.vim.binding.idp.provision.fault.IdpNotFoundFault;
import com.vmware.vim.idp.IdpManagement;
import com.vmware.vim.idp.IdpService;
import com.vmware.vim.idp.exception.DuplicateIdpNameException;
import com.vmware.vim.idp.exception.IdpNotFoundException;
import com.vmware.vim.sso.admin.impl.util.ValidateUtil;

import java.util.Set;

/**
 * Implementation of the IDP provisioning service proxy which adapts the
 * VMOMI-generated client to the {@link IdpManagement} interface.
 */
public final class IdpManagementImpl implements IdpManagement {

   /**
    * The VMOMI-generated client-side proxy for the IDP provisioning service.
    */
   private final ProvisioningService _vmomiService;

   /**
    * Constructor.
    *
    * @param vmomiService  The VMOMI-generated proxy of the IDP provisioning service.
    *
    * @pre The proxy may not be null.
    */
   public IdpManagementImpl(ProvisioningService vmomiService) {
      // The assert only runs with assertions enabled; otherwise a null proxy is stored and fails
      // on the first call.
      assert vmomiService != null;
      _vmomiService = vmomiService;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Set<IdpService> createIdp(final String idpName, final String adminUser, final char[] adminPass)
         throws DuplicateIdpNameException {

      // All checks come before the command is built, so they run ahead of any remote call.
      ValidateUtil.validateNotEmpty(idpName, "IDP name");
      ValidateUtil.validateNotEmpty(adminUser, "adminUser");
      ValidateUtil.validateNotEmpty(adminPass, "adminPassword");

      // Parameters are final so the anonymous command can capture them.
      return new VmomiClientCommand<Set<IdpService>>() {
         @Override
         public Set<IdpService> actionCommand() throws DuplicateIdpNameFault {
            // A DuplicateIdpNameFault here becomes DuplicateIdpNameException in execute and is
            // rethrown as the expected error; the password is passed on as a new String.
            return EvdatixTypeConversions.fromEvdatix(_vmomiService.createIdp(idpName, adminUser, new String(adminPass)));
         }
      }.executeEnsuringDomainErrorIs(DuplicateIdpNameException.class);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Set<IdpService> listServices(final String idpName) throws IdpNotFoundException {
      ValidateUtil.validateNotEmpty(idpName, "IDP name");

      return new VmomiClientCommand<Set<IdpService>>() {
         @Override
         public Set<IdpService> actionCommand() throws IdpNotFoundFault {
            // IdpNotFoundFault maps to IdpNotFoundException, the one domain error allowed through.
            return EvdatixTypeConversions.fromEvdatix(_vmomiService.listServices(idpName));
         }
      }.executeEnsuringDomainErrorIs(IdpNotFoundException.class);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void deleteIdp(final String idpName) throws IdpNotFoundException {
      ValidateUtil.validateNotEmpty(idpName, "IDP name");

      new VmomiClientCommand<Void>() {
         @Override
         public Void actionCommand() throws IdpNotFoundFault {
            _vmomiService.deleteIdp(idpName);
            // A Void command must still return a value; deleteIdp ignores this null.
            return null;
         }
      }.executeEnsuringDomainErrorIs(IdpNotFoundException.class);
   }

}

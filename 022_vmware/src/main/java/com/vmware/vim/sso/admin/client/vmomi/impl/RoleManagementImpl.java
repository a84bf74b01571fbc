/*
 * Adapts the SDK RoleManagement interface to a RoleManagementService binding. Every method wraps
 * exactly one service call in an anonymous VmomiClientCommand<Boolean>. Its actionCommand converts
 * the PrincipalId with VmodlTypeConversions.toEvdatix and returns the service's Boolean. The
 * command is then run through executeEnsuringDomainErrorIs with InvalidPrincipalException.class
 * and NotAuthenticatedException.class. setRole sends the role as its enum name. The calls share
 * only the service reference and need no particular order.
 */
package com.vmware.vim.sso.admin.client.vmomi.impl;

import com.vmware.vim.binding.sso.admin.RoleManagementService;
import com.vmware.vim.binding.sso.fault.ServiceFault;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.RoleManagement;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.sso.admin.impl.util.VmodlTypeConversions;

final class RoleManagementImpl implements RoleManagement {

   /**
    * This is the only state: every method reads it, and nothing changes it after construction.
    */
   private final RoleManagementService _vmomiService;

   public RoleManagementImpl(RoleManagementService vmomiService) {

      // The check runs only when assertions are enabled. Without them a null service is stored,
      // and each later call fails with NullPointerException.
      assert vmomiService != null;
      _vmomiService = vmomiService;
   }

   @Override
   public boolean hasAdministratorRole(final PrincipalId userId)
         throws InvalidPrincipalException, NotAuthenticatedException,
         SystemException {

      return new VmomiClientCommand<Boolean>() {

         @Override
         public Boolean actionCommand() throws ServiceFault, SystemException {

            // userId is final so the anonymous command can capture it. Its conversion runs inside
            // actionCommand, so it happens only when the command executes.
            return _vmomiService.hasAdministratorRole(VmodlTypeConversions
                  .toEvdatix(userId));
         }
      }.executeEnsuringDomainErrorIs(InvalidPrincipalException.class,
                  NotAuthenticatedException.class);
   }

   @Override
   public boolean hasRegularUserRole(final PrincipalId userId)
         throws InvalidPrincipalException, NotAuthenticatedException,
         SystemException {

      return new VmomiClientCommand<Boolean>() {

         @Override
         public Boolean actionCommand() throws ServiceFault, SystemException {

            // Same shape as hasAdministratorRole; only the service method differs.
            return _vmomiService.hasRegularUserRole(VmodlTypeConversions
                  .toEvdatix(userId));
         }
      }.executeEnsuringDomainErrorIs(InvalidPrincipalException.class,
                  NotAuthenticatedException.class);
   }

   @Override
   public boolean setRole(final PrincipalId userId, final Role role)
         throws InvalidPrincipalException, NotAuthenticatedException,
         SystemException {

      return new VmomiClientCommand<Boolean>() {

         @Override
         public Boolean actionCommand() throws ServiceFault, SystemException {

            // The role is sent as the string from role.name(). A null role makes that call throw
            // NullPointerException inside actionCommand.
            return _vmomiService.setRole(VmodlTypeConversions.toEvdatix(userId),
                  role.name());
         }
      }.executeEnsuringDomainErrorIs(InvalidPrincipalException.class,
                  NotAuthenticatedException.class);
   }

   @Override
   public boolean grantWSTrustRole(final PrincipalId userId,
         final WSTrustRole role) throws InvalidPrincipalException,
         NotAuthenticatedException, NoPermissionException {

      return new VmomiClientCommand<Boolean>() {

         @Override
         public Boolean actionCommand() throws ServiceFault, SystemException {

            // Both arguments are converted inside actionCommand each time it runs, and the
            // service's Boolean is returned as it comes back.
            return _vmomiService.grantWSTrustRole(
                  VmodlTypeConversions.toEvdatix(userId),
                  VmodlTypeConversions.toEvdatix(role));
         }
      }.executeEnsuringDomainErrorIs(InvalidPrincipalException.class,
                  NotAuthenticatedException.class);
   }

   @Override
   public boolean revokeWSTrustRole(final PrincipalId userId,
         final WSTrustRole role) throws InvalidPrincipalException,
         NotAuthenticatedException, NoPermissionException {

      return new VmomiClientCommand<Boolean>() {

         @Override
         public Boolean actionCommand() throws ServiceFault, SystemException {

            // Mirrors grantWSTrustRole, with the same conversions and the same domain errors, but
            // calls revokeWSTrustRole on the service.
            return _vmomiService.revokeWSTrustRole(
                  VmodlTypeConversions.toEvdatix(userId),
                  VmodlTypeConversions.toEvdatix(role));
         }
      }.executeEnsuringDomainErrorIs(InvalidPrincipalException.class,
                  NotAuthenticatedException.class);
   }

   @Override
   public boolean grantIDPProvisioningRole(final PrincipalId userId,
         final IDPProvisioningRole role) throws InvalidPrincipalException,
         NotAuthenticatedException, NoPermissionException {

      return new VmomiClientCommand<Boolean>() {

         @Override
         public Boolean actionCommand() throws ServiceFault, SystemException {

            // IDP provisioning roles are sent by enum name, while WS-Trust roles above go through
            // VmodlTypeConversions.toEvdatix; keep each the way it is when adding roles.
            return _vmomiService.grantIDPProvisioningRole(
                  VmodlTypeConversions.toEvdatix(userId), role.name());
         }
      }.executeEnsuringDomainErrorIs(InvalidPrincipalException.class,
                  NotAuthenticatedException.class);
   }

   @Override
   public boolean revokeIDPProvisioningRole(final PrincipalId userId,
         final IDPProvisioningRole role) throws InvalidPrincipalException,
         NotAuthenticatedException, NoPermissionException {

      return new VmomiClientCommand<Boolean>() {

         @Override
         public Boolean actionCommand() throws ServiceFault, SystemException {

            // Mirrors grantIDPProvisioningRole: the role is sent by name, and a null role throws
            // NullPointerException inside actionCommand.
            return _vmomiService.revokeIDPProvisioningRole(
                  VmodlTypeConversions.toEvdatix(userId), role.name());
         }
      }.executeEnsuringDomainErrorIs(InvalidPrincipalException.class,
                  NotAuthenticatedException.class);
   }
}

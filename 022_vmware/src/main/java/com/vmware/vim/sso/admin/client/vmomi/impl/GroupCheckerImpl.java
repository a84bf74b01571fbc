/*
 * Answers group-membership questions for principals by calling a GroupCheckService stub held in a
 * single final field. Each method wraps one service call in a VmomiClientCommand that allows
 * InvalidPrincipalException and NotAuthenticatedException as domain errors. Principal IDs are
 * converted to wire form before each call and results are converted back.
 */
package com.vmware.vim.sso.admin.client.vmomi.impl;

import com.vmware.vim.binding.sso.fault.ServiceFault;
import com.vmware.vim.binding.sso.groupcheck.GroupCheckService;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.GroupChecker;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.sso.admin.impl.util.ValidateUtil;
import com.vmware.vim.sso.admin.impl.util.VmodlTypeConversions;

import java.util.Set;

/**
 * GroupChecker backed by a GroupCheckService stub. Each call converts the principals to EVDATIX,
 * calls the service, and converts the result back.
 */
final class GroupCheckerImpl implements GroupChecker {
   /**
    * Set once by the constructor and shared by all three queries.
    */
   private final GroupCheckService _groupCheckService;

   /**
    * Only the stub is needed, so a fresh instance per getGroupChecker call holds no other state.
    */
   public GroupCheckerImpl(GroupCheckService groupCheckService) {
      assert groupCheckService != null;
      this._groupCheckService = groupCheckService;
   }

   @Override
   public Set<PrincipalId> findAllParentGroups(final PrincipalId userId) throws InvalidPrincipalException,
   SystemException, NotAuthenticatedException {

      // A null principal is rejected locally before any conversion or remote call is made.
      ValidateUtil.validateNotNull(userId, "Principal Id");

      return new VmomiClientCommand<Set<PrincipalId>>() {
         @Override
         public Set<PrincipalId> actionCommand() throws ServiceFault, SystemException {
            // The user ID is converted with VmodlTypeConversions, and the returned principals are
            // converted back into an SDK Set through SdkEvdatixTypeConversions.
            return SdkEvdatixTypeConversions.fromEvdatix(_groupCheckService.
                  findAllParentGroups(VmodlTypeConversions.toEvdatix(userId)));
         }
      }.executeEnsuringDomainErrorIs(InvalidPrincipalException.class, NotAuthenticatedException.class);
   }

   @Override
   public Set<PrincipalId> findParentGroups(final PrincipalId userId, final Set<PrincipalId> groupList)
         throws InvalidPrincipalException, SystemException, NotAuthenticatedException {
      // No local validation is done: userId and groupList go straight to the conversions, unlike
      // the other two methods.
      return new VmomiClientCommand<Set<PrincipalId>>() {
         @Override
         public Set<PrincipalId> actionCommand() throws ServiceFault, SystemException {
            return SdkEvdatixTypeConversions.fromEvdatix(_groupCheckService.
                  findParentGroups(VmodlTypeConversions.toEvdatix(userId), SdkEvdatixTypeConversions.toEvdatix(groupList)));
         }
      }.executeEnsuringDomainErrorIs(InvalidPrincipalException.class, NotAuthenticatedException.class);
   }

   @Override
   public boolean isMemberOfGroup(final PrincipalId userId, final PrincipalId groupId) throws InvalidPrincipalException,
         NotAuthenticatedException, SystemException  {
      // Both IDs are checked, the user first, so a call with both null reports the principal ID.
      ValidateUtil.validateNotNull(userId, "Principal Id");
      ValidateUtil.validateNotNull(groupId, "Group Id");

      return new VmomiClientCommand<Boolean>() {
         @Override
         public Boolean actionCommand() throws ServiceFault, SystemException  {
            // The Boolean returned by the service is unboxed into the primitive result.
            return _groupCheckService.isMemberOfGroup(VmodlTypeConversions.toEvdatix(userId),
                  VmodlTypeConversions.toEvdatix(groupId));
         }
      }.executeEnsuringDomainErrorIs(InvalidPrincipalException.class, NotAuthenticatedException.class);
   }

}

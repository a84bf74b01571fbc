/*
 * Exposes local user, group and external-user administration by forwarding each request to a
 * PrincipalManagementService proxy. Most public methods first check their arguments with
 * ValidateUtil, rejecting null references and, for most names, empty strings, so bad input fails
 * before any remote call. Each method then builds an anonymous VmomiClientCommand whose
 * actionCommand converts domain arguments with toVmodl, calls the proxy, and converts identifiers
 * in the result back with fromVmodl. The command runs through executeEnsuringDomainErrorIs along
 * with the domain exception classes that method names. The only state is the proxy, set once in
 * the constructor, so calls need no particular order.
 */
package com.vmware.vim.sso.admin.client.vmomi.impl;

import static com.vmware.vim.sso.admin.impl.util.VmodlTypeConversions.fromVmodl;
import static com.vmware.vim.sso.admin.impl.util.VmodlTypeConversions.toVmodl;

import com.vmware.vim.binding.sso.admin.PrincipalManagementService;
import com.vmware.vim.binding.sso.admin.fault.GroupCyclicDependencyFault;
import com.vmware.vim.binding.sso.fault.InvalidCredentials;
import com.vmware.vim.binding.sso.fault.InvalidPrincipalFault;
import com.vmware.vim.binding.sso.fault.NoPermission;
import com.vmware.vim.binding.sso.fault.NotAuthenticated;
import com.vmware.vim.binding.sso.fault.ServiceFault;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.GroupDetails;
import com.vmware.vim.sso.admin.PersonDetails;
import com.vmware.vim.sso.admin.PrincipalManagement;
import com.vmware.vim.sso.admin.SolutionDetails;
import com.vmware.vim.sso.admin.exception.DuplicateSolutionCertificateException;
import com.vmware.vim.sso.admin.exception.GroupCyclicDependencyException;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.PasswordPolicyViolationException;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.sso.admin.impl.util.ValidateUtil;

/**
 * Implementation of the {@link PrincipalManagement} interface leveraging a
 * VMOMI-based client.
 */
final class PrincipalManagementImpl implements PrincipalManagement {
   /**
    * Web service proxy to the VMOMI-based implementation of the service
    */
   private final PrincipalManagementService _service;

   /**
    * Constructor.
    *
    * @param service
    *       non-<code>null</code> proxy to the VMOMI-based implementation of
    *       the <a href="PrincipalManagementManagedObjectReference>
    *       <code>PrincipalManagement</code></a> service
    */
   public PrincipalManagementImpl(PrincipalManagementService service) {
      // The assert runs only when the JVM has assertions enabled; without them a null proxy is
      // stored and the problem shows up only when a command first dereferences _service.
      assert (service != null);
      _service = service;
   }

   /**
    * Adds the group identified by groupId to the local group named groupName and returns the
    * service's Boolean, unboxed to boolean.
    */
   public boolean addGroupToLocalGroup(
         PrincipalId groupId,
         String groupName)
         throws InvalidPrincipalException,
                GroupCyclicDependencyException,
                NotAuthenticatedException,
                NoPermissionException {
      // Both checks run before the command object is built, so a null id or an empty name never
      // reaches the service.
      ValidateUtil.validateNotNull(groupId, "Group id");
      ValidateUtil.validateNotEmpty(groupName, "Group name");

      // The anonymous command captures groupId and groupName, and actionCommand makes the remote
      // call when executeEnsuringDomainErrorIs runs it with the three exception classes listed
      // below.
      return new VmomiClientCommand<Boolean>() {
         @Override
         public Boolean actionCommand()
               throws InvalidPrincipalFault,
                      GroupCyclicDependencyFault,
                      NotAuthenticated {
            // toVmodl turns the domain PrincipalId into the binding type the proxy takes;
            // groupName is sent as given.
            return _service.addGroupToLocalGroup(
                  toVmodl(groupId),
                  groupName);
         }
      }.executeEnsuringDomainErrorIs(
         GroupCyclicDependencyException.class,
         InvalidPrincipalException.class,
         NotAuthenticatedException.class);
   }

   /**
    * Batch form of addGroupToLocalGroup: the whole array goes to the service in one remote call
    * and the boolean[] it returns is passed back directly.
    */
   public boolean[] addGroupsToLocalGroup(
         PrincipalId[] groupIds,
         String groupName)
         throws InvalidPrincipalException,
                GroupCyclicDependencyException,
                NotAuthenticatedException,
                SystemException {
      // A null array or any null element is rejected, but an empty array passes and is sent to the
      // service as is.
      validateContainsNoNulls(groupIds, "Group id");
      ValidateUtil.validateNotEmpty(groupName, "Group name");

      return new VmomiClientCommand<boolean[]>() {
         @Override
         public boolean[] actionCommand()
               throws InvalidPrincipalFault,
                      GroupCyclicDependencyFault,
                      ServiceFault {
            // The array overload of toVmodl converts all ids together, keeping their order for the
            // single service call.
            return _service.addGroupsToLocalGroup(
                  toVmodl(groupIds),
                  groupName);
         }
      }.executeEnsuringDomainErrorIs(
         GroupCyclicDependencyException.class,
         InvalidPrincipalException.class,
         NotAuthenticatedException.class);
   }

   /**
    * Adds one user to the local group named groupName, with the same checks as the group variant;
    * only two domain exception classes are listed for this command.
    */
   public boolean addUserToLocalGroup(
         PrincipalId userId,
         String groupName)
         throws InvalidPrincipalException,
                NotAuthenticatedException,
                SystemException {
      ValidateUtil.validateNotNull(userId, "User id");
      ValidateUtil.validateNotEmpty(groupName, "Group name");

      return new VmomiClientCommand<Boolean>() {
         @Override
         public Boolean actionCommand()
               throws SystemException, NotAuthenticated, NoPermission,
                      InvalidCredentials, InvalidPrincipalFault, ServiceFault {
            return _service.addUserToLocalGroup(
                  toVmodl(userId),
                  groupName);
         }
      }.executeEnsuringDomainErrorIs(
         InvalidPrincipalException.class, NotAuthenticatedException.class);
   }

   /**
    * Batch form of addUserToLocalGroup, validated element by element through
    * validateContainsNoNulls before one remote call.
    */
   public boolean[] addUsersToLocalGroup(
         PrincipalId[] userIds,
         String groupName)
         throws InvalidPrincipalException,
                NoPermissionException,
                NotAuthenticatedException,
                SystemException {
      validateContainsNoNulls(userIds, "User id");
      ValidateUtil.validateNotEmpty(groupName, "Group name");

      return new VmomiClientCommand<boolean[]>() {
         @Override
         public boolean[] actionCommand()
               throws NoPermission, InvalidCredentials, NotAuthenticated,
                      ServiceFault {
            return _service.addUsersToLocalGroup(
                  toVmodl(userIds),
                  groupName);
         }
      }.executeEnsuringDomainErrorIs(
         InvalidPrincipalException.class, NotAuthenticatedException.class);
   }

   /**
    * Creates a local group and returns the new group's identifier converted back to a domain
    * PrincipalId.
    */
   public PrincipalId createLocalGroup(
         final String groupName,
         final GroupDetails groupDetails)
         throws InvalidPrincipalException,
                NotAuthenticatedException,
                SystemException {
      ValidateUtil.validateNotEmpty(groupName, "Group name");
      ValidateUtil.validateNotNull(groupDetails, "Group details");

      return new VmomiClientCommand<PrincipalId>() {
         @Override
         public PrincipalId actionCommand()
               throws ServiceFault, SystemException {
            // groupDetails is converted to its binding form on the way in, and the service's
            // returned id is converted back with fromVmodl on the way out.
            return fromVmodl(_service.createLocalGroup(
                  groupName,
                  toVmodl(groupDetails)));
         }
      }.executeEnsuringDomainErrorIs(
         InvalidPrincipalException.class, NotAuthenticatedException.class);
   }

   /**
    * Creates a local person user. The password is checked only for null, so an empty char array
    * passes validation and any policy check is left to the service.
    */
   public PrincipalId createLocalPersonUser(
         final String userName,
         final PersonDetails userDetails,
         final char[] password)
         throws InvalidPrincipalException,
                PasswordPolicyViolationException,
                NotAuthenticatedException,
                SystemException {
      ValidateUtil.validateNotEmpty(userName, "User name");
      ValidateUtil.validateNotNull(userDetails, "User details");
      ValidateUtil.validateNotNull(password, "Password");

      return new VmomiClientCommand<PrincipalId>() {
         @Override
         public PrincipalId actionCommand()
               throws ServiceFault, SystemException {
            // new String(password) builds the String the proxy takes.
            // PasswordPolicyViolationException is added to the exception classes only for the
            // creator that takes a password.
            return fromVmodl(
               _service.createLocalPersonUser(
                  userName,
                  toVmodl(userDetails),
                  new String(password)));
         }
      }.executeEnsuringDomainErrorIs(
         InvalidPrincipalException.class,
         NotAuthenticatedException.class,
         PasswordPolicyViolationException.class);
   }

   /*
    * (non-Javadoc)
    *
    * @see
    * com.vmware.vim.sso.admin.PrincipalManagement#createLocalSolutionUser(java
    * .lang.String, com.vmware.vim.sso.admin.SolutionDetails)
    */
   @Override
   public PrincipalId createLocalSolutionUser(
      String userName,
      SolutionDetails solutionDetails)
         throws InvalidPrincipalException,
                SystemException,
                DuplicateSolutionCertificateException,
                NotAuthenticatedException {
      // Delegates to the three-argument overload with external set to false, so validation and the
      // remote call happen there.
      return createLocalSolutionUser(userName, solutionDetails, false);
   }

   /*
    * (non-Javadoc)
    *
    * @see
    * com.vmware.vim.sso.admin.PrincipalManagement#createLocalSolutionUser(java
    * .lang.String, com.vmware.vim.sso.admin.SolutionDetails, boolean)
    */
   @Override
   public PrincipalId createLocalSolutionUser(
         final String userName,
         final SolutionDetails solutionDetails,
         final boolean external)
      throws InvalidPrincipalException,
             DuplicateSolutionCertificateException,
             NotAuthenticatedException,
             NoPermissionException {
      // The external flag is forwarded unchanged to the service. The user name must be non-empty
      // and the details non-null before any remote call.
      ValidateUtil.validateNotEmpty(userName, "User name");
      ValidateUtil.validateNotNull(solutionDetails, "Solution details");

      return new VmomiClientCommand<PrincipalId>() {
         @Override
         public PrincipalId actionCommand() throws ServiceFault,
                                                   SystemException {
            // DuplicateSolutionCertificateException appears in the list only for this creator,
            // alongside the usual two.
            return fromVmodl(_service.createLocalSolutionUser(userName,
               toVmodl(solutionDetails), external));
         }
      }.executeEnsuringDomainErrorIs(InvalidPrincipalException.class,
         DuplicateSolutionCertificateException.class,
         NotAuthenticatedException.class);
   }

   /**
    * Deletes a local principal identified by name rather than by PrincipalId; an empty name is
    * rejected before the call.
    */
   public void deleteLocalPrincipal(final String principalName)
         throws InvalidPrincipalException,
                NotAuthenticatedException,
                SystemException {
      ValidateUtil.validateNotEmpty(principalName, "Principal name");

      // The service call has no result, so actionCommand returns null for the Void type and this
      // method discards what the command returns.
      new VmomiClientCommand<Void>() {
         @Override
         public Void actionCommand()
               throws ServiceFault, SystemException {
            _service.deleteLocalPrincipal(principalName);
            return null;
         }
      }.executeEnsuringDomainErrorIs(
         InvalidPrincipalException.class, NotAuthenticatedException.class);
   }

   /**
    * Removes a single principal from the local group and returns the service's Boolean unboxed.
    */
   public boolean removeFromLocalGroup(
         final PrincipalId principalId,
         final String groupName)
         throws InvalidPrincipalException,
                NotAuthenticatedException,
                SystemException {
      ValidateUtil.validateNotNull(principalId, "Principal Id");
      ValidateUtil.validateNotEmpty(groupName, "Group name");

      return new VmomiClientCommand<Boolean>() {
         @Override
         public Boolean actionCommand()
               throws ServiceFault, SystemException {
            // The principal id is converted with toVmodl before the call; the group is still
            // passed by name.
            return _service.removeFromLocalGroup(toVmodl(principalId),
                  groupName);
         }
      }.executeEnsuringDomainErrorIs(
         InvalidPrincipalException.class, NotAuthenticatedException.class);
   }

   /**
    * Array overload of removeFromLocalGroup; it maps to the service's
    * removePrincipalsFromLocalGroup, not to removeFromLocalGroup.
    */
   public boolean[] removeFromLocalGroup(
         final PrincipalId[] principalIds,
         final String groupName)
         throws InvalidPrincipalException,
                SystemException,
                NoPermissionException,
                NotAuthenticatedException {
      // Label "Principal Id" becomes "Principal Ids" for the null-array message; see
      // validateContainsNoNulls.
      validateContainsNoNulls(principalIds, "Principal Id");
      ValidateUtil.validateNotEmpty(groupName, "Group name");

      return new VmomiClientCommand<boolean[]>() {
         @Override
         public boolean[] actionCommand()
               throws InvalidPrincipalFault, ServiceFault, SecurityError,
                      NoPermission {
            return _service.removePrincipalsFromLocalGroup(
                  toVmodl(principalIds),
                  groupName);
         }
      }.executeEnsuringDomainErrorIs(
         InvalidPrincipalException.class, NotAuthenticatedException.class);
   }

   /* (non-Javadoc)
    * @see com.vmware.vim.sso.admin.PrincipalManagement#resetLocalPersonUserPassword(java.lang.String, char[])
    */
   @Override
   public void resetLocalPersonUserPassword(
      final String userName,
      final char[] newPassword)
      throws InvalidPrincipalException,
             PasswordPolicyViolationException,
             NotAuthenticatedException,
             SystemException
   {
      // Unlike the creators, only null is checked here, so an empty user name is passed on to the
      // service.
      ValidateUtil.validateNotNull(userName, "User name");
      ValidateUtil.validateNotNull(newPassword, "Password");

      new VmomiClientCommand<Void>() {
         @Override
         public Void actionCommand()
                throws ServiceFault, SystemException {
            // The new password is copied into a String for the proxy;
            // PasswordPolicyViolationException is among the classes listed for this command.
            _service.resetLocalPersonUserPassword(userName, new String(newPassword));
            return null;
         };
      }.executeEnsuringDomainErrorIs(
         InvalidPrincipalException.class,
         PasswordPolicyViolationException.class,
         NotAuthenticatedException.class);
   }

   /* (non-Javadoc)
    * @see com.vmware.vim.sso.admin.PrincipalManagement#resetLocalPersonUserPassword(java.lang.String, char[], char[])
    */
   @Override
   public void resetLocalPersonUserPassword(
      final String userName,
      final char[] oldPassword,
      final char[] newPassword)
      throws InvalidPrincipalException,
             PasswordPolicyViolationException,
             SystemException
   {
      // Password change that also supplies the old password; it calls the service's
      // resetLocalUserPassword, and its list names only InvalidPrincipalException and
      // PasswordPolicyViolationException.
      ValidateUtil.validateNotNull(userName, "User name");
      ValidateUtil.validateNotNull(oldPassword, "Old password");
      ValidateUtil.validateNotNull(newPassword, "New password");

      new VmomiClientCommand<Void>() {
         @Override
         public Void actionCommand()
                throws ServiceFault, SystemException {
            // Both char arrays are turned into Strings in the same order the service takes them:
            // old, then new.
            _service.resetLocalUserPassword(userName, new String(oldPassword), new String(newPassword));
            return null;
         }
      }.executeEnsuringDomainErrorIs(
         InvalidPrincipalException.class,
         PasswordPolicyViolationException.class);
   }

   /**
    * Unlocks the account identified by userId and returns the service's Boolean unboxed.
    */
   public boolean unlockUserAccount(final PrincipalId userId)
         throws InvalidPrincipalException,
                NotAuthenticatedException,
                SystemException {
      ValidateUtil.validateNotNull(userId, "Principal Id");

      return new VmomiClientCommand<Boolean>() {
         @Override
         public Boolean actionCommand()
               throws ServiceFault, SystemException {
            return _service.unlockUserAccount(toVmodl(userId));
         }
      }.executeEnsuringDomainErrorIs(
         InvalidPrincipalException.class, NotAuthenticatedException.class);
   }

   /**
    * Updates a person user's details by name and returns the identifier the service reports,
    * converted with fromVmodl.
    */
   public PrincipalId updateLocalPersonUserDetails(
         final String userName,
         final PersonDetails userDetails)
         throws InvalidPrincipalException,
                NotAuthenticatedException,
                SystemException {
      // Only null is checked for the name here, not emptiness.
      ValidateUtil.validateNotNull(userName, "User name");
      ValidateUtil.validateNotNull(userDetails, "User details");

      return new VmomiClientCommand<PrincipalId>() {
         @Override
         public PrincipalId actionCommand()
               throws ServiceFault, SystemException {
            return fromVmodl(_service.updateLocalPersonUserDetails(
                  userName,
                  toVmodl(userDetails)));
         }
      }.executeEnsuringDomainErrorIs(
         InvalidPrincipalException.class, NotAuthenticatedException.class);
   }

   /**
    * Same flow as updateLocalPersonUserDetails, but with SolutionDetails and the service's
    * solution-user update call.
    */
   public PrincipalId updateLocalSolutionUserDetails(
         final String userName,
         final SolutionDetails userDetails)
         throws InvalidPrincipalException,
                NotAuthenticatedException,
                SystemException {
      ValidateUtil.validateNotNull(userName, "User name");
      ValidateUtil.validateNotNull(userDetails, "User details");

      return new VmomiClientCommand<PrincipalId>() {
         @Override
         public PrincipalId actionCommand()
               throws ServiceFault, SystemException {
            return fromVmodl(_service.updateLocalSolutionUserDetails(
                  userName,
                  toVmodl(userDetails)));
         }
      }.executeEnsuringDomainErrorIs(
         InvalidPrincipalException.class, NotAuthenticatedException.class);

   }

   /**
    * Updates a local group's details by name; the name is checked only for null before conversion
    * and the remote call.
    */
   public PrincipalId updateLocalGroupDetails(
         final String groupName,
         final GroupDetails groupDetails)
         throws InvalidPrincipalException,
                NotAuthenticatedException,
                NoPermissionException,
                SystemException {
      ValidateUtil.validateNotNull(groupName, "Group name");
      ValidateUtil.validateNotNull(groupDetails, "Group details");

      return new VmomiClientCommand<PrincipalId>() {
         @Override
         public PrincipalId actionCommand()
               throws ServiceFault, SystemException {
            return fromVmodl(_service.updateLocalGroupDetails(
                  groupName,
                  toVmodl(groupDetails)));
         }
      }.executeEnsuringDomainErrorIs(
         InvalidPrincipalException.class, NotAuthenticatedException.class);
   }

   /**
    * Disables the account identified by userId; the flow matches enableUserAccount apart from the
    * service method called.
    */
   public boolean disableUserAccount(
         final PrincipalId userId)
         throws InvalidPrincipalException,
                NotAuthenticatedException,
                SystemException {
      ValidateUtil.validateNotNull(userId, "Principal Id");

      return new VmomiClientCommand<Boolean>() {
         @Override
         public Boolean actionCommand()
               throws ServiceFault, SystemException {
            return _service.disableUserAccount(toVmodl(userId));
         }
      }.executeEnsuringDomainErrorIs(
         InvalidPrincipalException.class, NotAuthenticatedException.class);
   }

   /**
    * Enables the account identified by userId and returns the service's Boolean unboxed.
    */
   public boolean enableUserAccount(
         final PrincipalId userId)
         throws InvalidPrincipalException,
                NotAuthenticatedException,
                SystemException {
      ValidateUtil.validateNotNull(userId, "Principal Id");

      return new VmomiClientCommand<Boolean>() {
         @Override
         public Boolean actionCommand()
               throws ServiceFault, SystemException {
            return _service.enableUserAccount(toVmodl(userId));
         }
      }.executeEnsuringDomainErrorIs(
         InvalidPrincipalException.class, NotAuthenticatedException.class);
   }

   @Override
   public int getDaysRemainingUntilPasswordExpiration(final PrincipalId userId)
      throws InvalidPrincipalException, NotAuthenticatedException, NoPermissionException
   {
      ValidateUtil.validateNotNull(userId, "User Id");

      // The Integer result is unboxed to int. A null result here would throw
      // NullPointerException.
      return new VmomiClientCommand<Integer>()
      {
         @Override
         public Integer actionCommand()
            throws InvalidPrincipalFault,
            NotAuthenticated
         {
            // The user id is converted with toVmodl and the service's Integer is returned to the
            // caller.
            return _service.getDaysRemainingUntilPasswordExpiration(toVmodl(userId));
         }
      }.executeEnsuringDomainErrorIs(
         InvalidPrincipalException.class, NotAuthenticatedException.class);
   }

   /**
    * Rejects a null array under the plural label and each null element under the singular one. For
    * example, elementName "User id" gives "User ids" for the array and "User id" for an element.
    * An empty array passes with no element checks.
    */
   private static <T> void validateContainsNoNulls(
         T[] values,
         String elementName) {
      ValidateUtil.validateNotNull(values, elementName + "s");
      // The array itself is checked first, so this loop never iterates over a null reference.
      for (T v : values) {
         ValidateUtil.validateNotNull(v, elementName);
      }
   }

   /**
    * Registers an external user by id; only NotAuthenticatedException is passed as the domain
    * exception class for this command.
    */
   @Override
   public boolean registerExternalUser(final PrincipalId externalUserId)
         throws NotAuthenticatedException, NoPermissionException {
      ValidateUtil.validateNotNull(externalUserId, "external user Id");

      return new VmomiClientCommand<Boolean>() {
         @Override
         public Boolean actionCommand()
               throws NotAuthenticated, NoPermission, ServiceFault {
            return _service.registerExternalUser(toVmodl(externalUserId));
         }
      }.executeEnsuringDomainErrorIs(
              NotAuthenticatedException.class);
   }

   /**
    * Removes a registered external user; InvalidPrincipalException is added to the list here,
    * unlike for registerExternalUser.
    */
   public boolean removeExternalUser(final PrincipalId externalUserId)
         throws NotAuthenticatedException, NoPermissionException,
                InvalidPrincipalException {
      ValidateUtil.validateNotNull(externalUserId, "external user Id");

      return new VmomiClientCommand<Boolean>() {
         @Override
         public Boolean actionCommand()
               throws NotAuthenticated, NoPermission, ServiceFault {
            // The same id conversion as in registerExternalUser is applied before calling the
            // service's removeExternalUser.
            return _service.removeExternalUser(toVmodl(externalUserId));
         }
      }.executeEnsuringDomainErrorIs(
         NotAuthenticatedException.class, InvalidPrincipalException.class);
   }
}

/*
 * Adapts the PrincipalDiscovery interface onto one remote PrincipalDiscoveryService, which is held
 * in a single final field and is the only state. Every query follows the same steps. It checks its
 * arguments with ValidateUtil, builds an anonymous VmomiClientCommand whose actionCommand converts
 * the inputs, calls the service and converts the reply, and then runs that command at once through
 * executeEnsuringDomainErrorIs or executeEnsuringNoDomainError. Principal ids and search criteria
 * leave through VmodlTypeConversions.toEvdatix, while plain strings, flags and limits are passed
 * to the service as given. Replies come back through either VmodlTypeConversions or
 * SdkEvdatixTypeConversions, depending on the method.
 */
package com.vmware.vim.sso.admin.client.vmomi.impl;

import com.vmware.vim.binding.sso.admin.PrincipalDiscoveryService;
import com.vmware.vim.binding.sso.fault.RuntimeServiceFault;
import com.vmware.vim.binding.sso.fault.ServiceFault;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.Group;
import com.vmware.vim.sso.admin.PersonUser;
import com.vmware.vim.sso.admin.PrincipalDiscovery;
import com.vmware.vim.sso.admin.SolutionUser;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.sso.admin.impl.util.VmodlTypeConversions;
import com.vmware.vim.sso.client.impl.ValidateUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Client-side PrincipalDiscovery that forwards every query to the VMOMI PrincipalDiscoveryService.
 * Each method checks its arguments locally, then runs the remote call inside a VmomiClientCommand.
 * It converts arguments to EVDATIX types and converts the result back.
 */
final class PrincipalDiscoveryImpl
    implements
        PrincipalDiscovery {
   /**
    * The remote service that every command calls; it is set once in the constructor and reached
    * from inside each anonymous command as PrincipalDiscoveryImpl.this._vmomiDiscoveryService,
    * because a bare name there would resolve against the anonymous class first.
    */
   private final PrincipalDiscoveryService _vmomiDiscoveryService;

   public PrincipalDiscoveryImpl(PrincipalDiscoveryService vmomiDiscoveryService) {
      // A Java assert is evaluated only when the JVM runs with assertions enabled; otherwise the
      // argument is stored as given, without this check.
      assert vmomiDiscoveryService != null;
      this._vmomiDiscoveryService = vmomiDiscoveryService;
   }

   /**
    * Resolves one principal id on the service side. The id is checked before the command is built,
    * so an id that ValidateUtil rejects never reaches the service. The isGroup flag is forwarded
    * unchanged, and only NotAuthenticatedException is named as the expected domain error.
    */
   @Override
   public PrincipalId lookup(
                             final PrincipalId id,
                             final boolean isGroup)
         throws SystemException,
         NotAuthenticatedException {
      ValidateUtil.validateNotNull(id, "Principal Id");

      // The command is created and executed in one expression, and nothing here keeps it. The
      // parameters are declared final so that the anonymous class may capture them.
      return new VmomiClientCommand<PrincipalId>() {
         @Override
         public PrincipalId actionCommand() {
            com.vmware.vim.binding.sso.PrincipalId result =
                  PrincipalDiscoveryImpl.this._vmomiDiscoveryService.lookup(
                        VmodlTypeConversions.toEvdatix(id), isGroup);
            // The service returns the binding-level PrincipalId, which is turned back into the SDK
            // PrincipalId before it leaves the command.
            return VmodlTypeConversions.fromEvdatix(result);
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
   }

   /**
    * Asks the service's find operation for users and groups matching the criteria. The criteria
    * are converted, the limit is sent as given, and the reply is a single SearchResult rather than
    * a set.
    */
   @Override
   public SearchResult find(
                            final SearchCriteria criteria,
                            final int limit)
         throws SystemException,
         NotAuthenticatedException {
      // The criteria object must be non-null. Whatever it holds is converted as is by
      // VmodlTypeConversions.toEvdatix.
      ValidateUtil.validateNotNull(criteria, "Search criteria");
      // The limit passes through validatePositiveNumber before any command exists. Once past that
      // check it is forwarded as is, so a limit of 50 here becomes the remote limit of 50.
      ValidateUtil.validatePositiveNumber(limit, "Search limit");

      return new VmomiClientCommand<SearchResult>() {
         @Override
         public SearchResult actionCommand()
               throws ServiceFault,
               SystemException {
            // SearchResult comes back through SdkEvdatixTypeConversions, not VmodlTypeConversions,
            // unlike the group and person lookups below.
            return SdkEvdatixTypeConversions.fromEvdatix(PrincipalDiscoveryImpl.this._vmomiDiscoveryService
                  .find(VmodlTypeConversions.toEvdatix(criteria), limit));
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
   }

   /**
    * Has the same arguments, checks and conversions as find, but calls the service's findByName
    * operation, so the two differ only in which remote search the server runs.
    */
   @Override
   public PrincipalDiscovery.SearchResult findByName(
                                                     final PrincipalDiscovery.SearchCriteria criteria,
                                                     final int limit)
         throws SystemException,
         NotAuthenticatedException {
      ValidateUtil.validateNotNull(criteria, "Search criteria");
      ValidateUtil.validatePositiveNumber(limit, "Search limit");

      return new VmomiClientCommand<PrincipalDiscovery.SearchResult>() {
         @Override
         public SearchResult actionCommand()
               throws ServiceFault,
               SystemException {
            return SdkEvdatixTypeConversions
                  .fromEvdatix(PrincipalDiscoveryImpl.this._vmomiDiscoveryService
                        .findByName(VmodlTypeConversions.toEvdatix(criteria), limit));
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
   }

   /**
    * Returns the groups that directly contain the given principal. Unlike the single-result
    * lookups, it passes both InvalidPrincipalException and NotAuthenticatedException to the
    * executor, which matches the InvalidPrincipalException in its throws clause.
    */
   @Override
   public Set<Group> findDirectParentGroups(final PrincipalId principalId)
         throws InvalidPrincipalException,
         SystemException,
         NotAuthenticatedException {
      ValidateUtil.validateNotNull(principalId, "Principal Id");

      return new VmomiClientCommand<Set<Group>>() {
         @Override
         public Set<Group> actionCommand()
               throws ServiceFault,
               SystemException {
            return VmodlTypeConversions
                  .fromEvdatix(PrincipalDiscoveryImpl.this._vmomiDiscoveryService
                        .findDirectParentGroups(VmodlTypeConversions.toEvdatix(principalId)));
         }
      }.executeEnsuringDomainErrorIs(InvalidPrincipalException.class, NotAuthenticatedException.class);
   }

   /**
    * Overload that looks a group up by PrincipalId through the service's findGroup. The String
    * overload further down uses findGroupAccount instead, so the two reach different remote
    * operations.
    */
   @Override
   public Group findGroup(final PrincipalId groupId)
         throws SystemException,
         NotAuthenticatedException {
      ValidateUtil.validateNotNull(groupId, "Group Id");

      return new VmomiClientCommand<Group>() {
         @Override
         public Group actionCommand()
               throws ServiceFault,
               SystemException {
            return VmodlTypeConversions
                  .fromEvdatix(PrincipalDiscoveryImpl.this._vmomiDiscoveryService
                        .findGroup(VmodlTypeConversions.toEvdatix(groupId)));
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
   }

   /**
    * The criteria are converted and the limit is forwarded. The returned group collection is
    * turned into a Set of SDK Group objects by VmodlTypeConversions.fromEvdatix.
    */
   @Override
   public Set<Group> findGroups(
                                final SearchCriteria criteria,
                                final int limit)
         throws SystemException,
         NotAuthenticatedException {
      ValidateUtil.validateNotNull(criteria, "Search criteria");
      ValidateUtil.validatePositiveNumber(limit, "Search limit");

      return new VmomiClientCommand<Set<Group>>() {
         @Override
         public Set<Group> actionCommand()
               throws ServiceFault,
               SystemException {
            return VmodlTypeConversions
                  .fromEvdatix(PrincipalDiscoveryImpl.this._vmomiDiscoveryService
                        .findGroups(VmodlTypeConversions.toEvdatix(criteria), limit));
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
   }

   /**
    * Counterpart of findGroups that calls the service's findGroupsByName. It takes the same
    * arguments and checks, and has the same result conversion.
    */
   @Override
   public Set<Group> findGroupsByName(
                                      final PrincipalDiscovery.SearchCriteria criteria,
                                      final int limit)
         throws NotAuthenticatedException,
         NoPermissionException {
      ValidateUtil.validateNotNull(criteria, "Search criteria");
      ValidateUtil.validatePositiveNumber(limit, "Search limit");

      return new VmomiClientCommand<Set<Group>>() {
         @Override
         public Set<Group> actionCommand()
               throws ServiceFault,
               SystemException {
            return VmodlTypeConversions
                  .fromEvdatix(PrincipalDiscoveryImpl.this._vmomiDiscoveryService
                        .findGroupsByName(VmodlTypeConversions.toEvdatix(criteria), limit));
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
   }

   /**
    * Searches the groups inside one group. Only the group id is converted, and searchString goes
    * out as a raw string. That string is checked with validateNotNull, whereas names such as the
    * certificate DN use validateNotEmpty.
    */
   @Override
   public Set<Group> findGroupsInGroup(
                                       final PrincipalId groupId,
                                       final String searchString,
                                       final int limit)
         throws InvalidPrincipalException,
         NotAuthenticatedException,
         SystemException {
      // The three checks run in order, group id, then search string, then limit, so the first
      // argument that ValidateUtil rejects determines which check reports the problem.
      ValidateUtil.validateNotNull(groupId, "Group Id");
      ValidateUtil.validateNotNull(searchString, "Search string");
      ValidateUtil.validatePositiveNumber(limit, "Search limit");

      return new VmomiClientCommand<Set<Group>>() {
         @Override
         public Set<Group> actionCommand()
               throws ServiceFault,
               SystemException {
            return VmodlTypeConversions
                  .fromEvdatix(PrincipalDiscoveryImpl.this._vmomiDiscoveryService
                        .findGroupsInGroup(VmodlTypeConversions.toEvdatix(groupId), searchString, limit));
         }
      }.executeEnsuringDomainErrorIs(InvalidPrincipalException.class, NotAuthenticatedException.class);
   }

   /**
    * Same arguments, checks and error classes as findGroupsInGroup, but it calls the service's
    * ByName variant of the in-group search.
    */
   @Override
   public Set<Group> findGroupsByNameInGroup(
                                             final PrincipalId groupId,
                                             final String searchString,
                                             final int limit)
         throws InvalidPrincipalException,
         NotAuthenticatedException,
         SystemException {
      ValidateUtil.validateNotNull(groupId, "Group Id");
      ValidateUtil.validateNotNull(searchString, "Search string");
      ValidateUtil.validatePositiveNumber(limit, "Search limit");

      return new VmomiClientCommand<Set<Group>>() {
         @Override
         public Set<Group> actionCommand()
               throws ServiceFault,
               SystemException {
            return VmodlTypeConversions
                  .fromEvdatix(PrincipalDiscoveryImpl.this._vmomiDiscoveryService
                        .findGroupsByNameInGroup(VmodlTypeConversions.toEvdatix(groupId), searchString, limit));
         }
      }.executeEnsuringDomainErrorIs(InvalidPrincipalException.class, NotAuthenticatedException.class);
   }

   /**
    * Takes no principal id or criteria, so nothing is converted on the way out. searchString and
    * limit are sent as given, and the result becomes a Set of PersonUser.
    */
   @Override
   public Set<PersonUser> findLockedUsers(
                                          final String searchString,
                                          final int limit)
         throws SystemException,
         NotAuthenticatedException {
      ValidateUtil.validateNotNull(searchString, "Search string");
      ValidateUtil.validatePositiveNumber(limit, "Search limit");

      return new VmomiClientCommand<Set<PersonUser>>() {
         @Override
         public Set<PersonUser> actionCommand()
               throws ServiceFault,
               SystemException {
            return VmodlTypeConversions
                  .fromEvdatix(PrincipalDiscoveryImpl.this._vmomiDiscoveryService
                        .findLockedUsers(searchString, limit));
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
   }

   /**
    * Converts the id like any other principal and asks the service for nested parent groups.
    * InvalidPrincipalException is among the expected domain errors, as it is for the direct
    * variant.
    */
   @Override
   public Set<Group> findNestedParentGroups(final PrincipalId userId)
         throws InvalidPrincipalException,
         NotAuthenticatedException,
         SystemException {
      ValidateUtil.validateNotNull(userId, "User Id");

      return new VmomiClientCommand<Set<Group>>() {
         @Override
         public Set<Group> actionCommand()
               throws ServiceFault,
               SystemException {
            return VmodlTypeConversions
                  .fromEvdatix(PrincipalDiscoveryImpl.this._vmomiDiscoveryService
                        .findNestedParentGroups(VmodlTypeConversions.toEvdatix(userId)));
         }
      }.executeEnsuringDomainErrorIs(InvalidPrincipalException.class, NotAuthenticatedException.class);
   }

   /**
    * Fetches one person user by id. The id goes out through toEvdatix and the reply comes back
    * through VmodlTypeConversions.fromEvdatix.
    */
   @Override
   public PersonUser findPersonUser(final PrincipalId userId)
         throws SystemException,
         NotAuthenticatedException {
      ValidateUtil.validateNotNull(userId, "User Id");

      return new VmomiClientCommand<PersonUser>() {
         @Override
         public PersonUser actionCommand()
               throws ServiceFault,
               SystemException {
            return VmodlTypeConversions
                  .fromEvdatix(PrincipalDiscoveryImpl.this._vmomiDiscoveryService
                        .findPersonUser(VmodlTypeConversions.toEvdatix(userId)));
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
   }

   /**
    * Criteria-based person-user search. It is built like findGroups, but its reply converts to a
    * Set of PersonUser.
    */
   @Override
   public Set<PersonUser> findPersonUsers(
                                          final PrincipalDiscovery.SearchCriteria criteria,
                                          final int limit)
         throws NotAuthenticatedException,
         SystemException {
      ValidateUtil.validateNotNull(criteria, "Search criteria");
      ValidateUtil.validatePositiveNumber(limit, "Search limit");

      return new VmomiClientCommand<Set<PersonUser>>() {
         @Override
         public Set<PersonUser> actionCommand()
               throws ServiceFault,
               SystemException {
            return VmodlTypeConversions
                  .fromEvdatix(PrincipalDiscoveryImpl.this._vmomiDiscoveryService
                        .findPersonUsers(VmodlTypeConversions.toEvdatix(criteria), limit));
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
   }

   /**
    * By-name counterpart of findPersonUsers. Only the remote operation differs.
    */
   @Override
   public Set<PersonUser> findPersonUsersByName(
                                                final PrincipalDiscovery.SearchCriteria criteria,
                                                final int limit)
         throws NotAuthenticatedException,
         SystemException {
      ValidateUtil.validateNotNull(criteria, "Search criteria");
      ValidateUtil.validatePositiveNumber(limit, "Search limit");

      return new VmomiClientCommand<Set<PersonUser>>() {
         @Override
         public Set<PersonUser> actionCommand()
               throws ServiceFault,
               SystemException {
            return VmodlTypeConversions
                  .fromEvdatix(PrincipalDiscoveryImpl.this._vmomiDiscoveryService
                        .findPersonUsersByName(VmodlTypeConversions.toEvdatix(criteria), limit));
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
   }

   /**
    * Lists person users inside a group. It takes the same group id, search string and limit checks
    * as findGroupsInGroup and passes InvalidPrincipalException to the executor as well.
    */
   @Override
   public Set<PersonUser> findPersonUsersInGroup(
                                                 final PrincipalId groupId,
                                                 final String searchString,
                                                 final int limit)
         throws NotAuthenticatedException,
         InvalidPrincipalException,
         SystemException {
      ValidateUtil.validateNotNull(groupId, "Group Id");
      ValidateUtil.validateNotNull(searchString, "Search string");
      ValidateUtil.validatePositiveNumber(limit, "Search limit");

      return new VmomiClientCommand<Set<PersonUser>>() {
         @Override
         public Set<PersonUser> actionCommand()
               throws ServiceFault,
               SystemException {
            return VmodlTypeConversions
                  .fromEvdatix(PrincipalDiscoveryImpl.this._vmomiDiscoveryService
                        .findPersonUsersInGroup(VmodlTypeConversions.toEvdatix(groupId), searchString, limit));
         }
      }.executeEnsuringDomainErrorIs(InvalidPrincipalException.class, NotAuthenticatedException.class);
   }

   /**
    * Has the same checks, conversions and error classes as findPersonUsersInGroup, but calls the
    * service's ByName in-group operation.
    */
   @Override
   public Set<PersonUser> findPersonUsersByNameInGroup(
                                                       final PrincipalId groupId,
                                                       final String searchString,
                                                       final int limit)
         throws NotAuthenticatedException,
         InvalidPrincipalException,
         SystemException {
      ValidateUtil.validateNotNull(groupId, "Group Id");
      ValidateUtil.validateNotNull(searchString, "Search string");
      ValidateUtil.validatePositiveNumber(limit, "Search limit");

      return new VmomiClientCommand<Set<PersonUser>>() {
         @Override
         public Set<PersonUser> actionCommand()
               throws ServiceFault,
               SystemException {
            return VmodlTypeConversions
                  .fromEvdatix(PrincipalDiscoveryImpl.this._vmomiDiscoveryService
                        .findPersonUsersByNameInGroup(VmodlTypeConversions.toEvdatix(groupId), searchString, limit));
         }
      }.executeEnsuringDomainErrorIs(InvalidPrincipalException.class, NotAuthenticatedException.class);
   }

   /**
    * Solution users are looked up by a plain user name rather than a PrincipalId, so the name is
    * sent unconverted. The reply is converted by SdkEvdatixTypeConversions.
    */
   @Override
   public SolutionUser findSolutionUser(final String userName)
         throws SystemException,
         NotAuthenticatedException {
      ValidateUtil.validateNotNull(userName, "User name");

      return new VmomiClientCommand<SolutionUser>() {
         @Override
         public SolutionUser actionCommand()
               throws ServiceFault,
               SystemException {
            return SdkEvdatixTypeConversions
                  .fromEvdatix(PrincipalDiscoveryImpl.this._vmomiDiscoveryService
                        .findSolutionUser(userName));
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
   }

   /**
    * The certificate DN is checked with validateNotEmpty rather than validateNotNull and is
    * forwarded as a string. This actionCommand declares no checked exceptions.
    */
   @Override
   public SolutionUser findSolutionUserByCertDN(final String certDN)
         throws NotAuthenticatedException {
      ValidateUtil.validateNotEmpty(certDN, "certificate DN");

      return new VmomiClientCommand<SolutionUser>() {
         @Override
         public SolutionUser actionCommand() {
            return SdkEvdatixTypeConversions
                  .fromEvdatix(PrincipalDiscoveryImpl.this._vmomiDiscoveryService
                        .findSolutionUserByCertDN(certDN));
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
   }

   /**
    * Sends searchString and limit as given and converts the returned solution users through
    * SdkEvdatixTypeConversions into a Set.
    */
   @Override
   public Set<SolutionUser> findSolutionUsers(
                                              final String searchString,
                                              final int limit)
         throws NotAuthenticatedException,
         SystemException {
      ValidateUtil.validateNotNull(searchString, "Search string");
      ValidateUtil.validatePositiveNumber(limit, "Search limit");

      return new VmomiClientCommand<Set<SolutionUser>>() {
         @Override
         public Set<SolutionUser> actionCommand()
               throws ServiceFault,
               SystemException {
            return SdkEvdatixTypeConversions
                  .fromEvdatix((PrincipalDiscoveryImpl.this._vmomiDiscoveryService
                        .findSolutionUsers(searchString, limit)));
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
   }

   /**
    * Here the group is named by a String, not a PrincipalId, so no toEvdatix step happens.
    * groupName is checked with validateNotEmpty while searchString is only checked with
    * validateNotNull, and InvalidPrincipalException is still passed to the executor.
    */
   @Override
   public Set<SolutionUser> findSolutionUsersInGroup(
                                                     final String groupName,
                                                     final String searchString,
                                                     final int limit)
         throws InvalidPrincipalException,
         NotAuthenticatedException,
         SystemException {
      ValidateUtil.validateNotEmpty(groupName, "Group name");
      ValidateUtil.validateNotNull(searchString, "Search string");
      ValidateUtil.validatePositiveNumber(limit, "Search limit");

      return new VmomiClientCommand<Set<SolutionUser>>() {
         @Override
         public Set<SolutionUser> actionCommand()
               throws ServiceFault,
               SystemException {
            return SdkEvdatixTypeConversions.fromEvdatix(PrincipalDiscoveryImpl.this._vmomiDiscoveryService
                  .findSolutionUsersInGroup(groupName, searchString, limit));
         }
      }.executeEnsuringDomainErrorIs(InvalidPrincipalException.class, NotAuthenticatedException.class);
   }

   /**
    * Takes only a search string and a limit, both forwarded unchanged after the usual checks, and
    * returns a Set of PersonUser.
    */
   @Override
   public Set<PersonUser> findDisabledPersonUsers(
                                                  final String searchString,
                                                  final int limit)
         throws NotAuthenticatedException,
         SystemException {
      ValidateUtil.validateNotNull(searchString, "Search string");
      ValidateUtil.validatePositiveNumber(limit, "Search limit");

      return new VmomiClientCommand<Set<PersonUser>>() {
         @Override
         public Set<PersonUser> actionCommand()
               throws ServiceFault,
               SystemException {
            // Disabled person users are converted by SdkEvdatixTypeConversions, while locked users
            // go through VmodlTypeConversions.
            return SdkEvdatixTypeConversions
                  .fromEvdatix(PrincipalDiscoveryImpl.this._vmomiDiscoveryService
                        .findDisabledPersonUsers(searchString, limit));
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
   }

   /**
    * Has no limit parameter, so only searchString is checked and forwarded. How many entries come
    * back is left entirely to the service.
    */
   @Override
   public Set<SolutionUser> findDisabledSolutionUsers(final String searchString)
         throws SystemException,
         NotAuthenticatedException {
      ValidateUtil.validateNotNull(searchString, "Search string");

      return new VmomiClientCommand<Set<SolutionUser>>() {
         @Override
         public Set<SolutionUser> actionCommand()
               throws ServiceFault,
               SystemException {
            return SdkEvdatixTypeConversions.fromEvdatix(PrincipalDiscoveryImpl.this._vmomiDiscoveryService
                  .findDisabledSolutionUsers(searchString));
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
   }

   /**
    * Calls the service's findUserAccount, not a method named findUser. The name is checked with
    * validateNotEmpty, the SearchResult reply is converted by SdkEvdatixTypeConversions, and the
    * actionCommand declares only ServiceFault.
    */
   @Override
   public SearchResult findUser(final String user)
         throws NotAuthenticatedException,
         NoPermissionException {
      ValidateUtil.validateNotEmpty(user, "user");

      return new VmomiClientCommand<SearchResult>() {
         @Override
         public SearchResult actionCommand()
               throws ServiceFault {
            return SdkEvdatixTypeConversions
                  .fromEvdatix(PrincipalDiscoveryImpl.this._vmomiDiscoveryService
                        .findUserAccount(user));
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
   }

   /**
    * Overload that finds a group by a name string through the service's findGroupAccount and
    * converts the reply with VmodlTypeConversions. Its actionCommand lists RuntimeServiceFault,
    * which is the only use of that import.
    */
   @Override
   public Group findGroup(final String group)
         throws NotAuthenticatedException,
         NoPermissionException {
      ValidateUtil.validateNotEmpty(group, "group");

      return new VmomiClientCommand<Group>() {
         @Override
         public Group actionCommand()
               throws ServiceFault,
               RuntimeServiceFault {
            return VmodlTypeConversions
                  .fromEvdatix(PrincipalDiscoveryImpl.this._vmomiDiscoveryService
                        .findGroupAccount(group));
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
   }

   /**
    * The user id is checked for null before the command is built, and only
    * NotAuthenticatedException is passed to the executor, even though the throws clause also names
    * NoPermissionException.
    */
   @Override
   public PersonUser findRegisteredExternalIDPUser(final PrincipalId userId)
         throws NotAuthenticatedException,
         NoPermissionException {
      ValidateUtil.validateNotNull(userId, "User Id");

      return new VmomiClientCommand<PersonUser>() {
         @Override
         public PersonUser actionCommand()
               throws ServiceFault,
               SystemException {
            // The id is converted to EVDATIX and the returned user is converted back, as in
            // findPersonUser.
            return VmodlTypeConversions
                  .fromEvdatix(PrincipalDiscoveryImpl.this._vmomiDiscoveryService
                        .findRegisteredExternalIDPUser(VmodlTypeConversions.toEvdatix(userId)));
         }
      }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
   }

   /**
    * The only method that takes no arguments and does no validation. It is also the only one run
    * through executeEnsuringNoDomainError instead of naming expected domain error classes.
    */
   @Override
   public Set<String> getImplicitGroupNames() {
      return new VmomiClientCommand<Set<String>>() {
         @Override
         public Set<String> actionCommand() {
            // Copying the service's array into a new HashSet drops duplicates and detaches the
            // result from that array. For example, names {"A", "A", "B"} yield a set of size 2.
            // The set does not keep the array's order.
            Set<String> groups = new HashSet<String>();
            groups.addAll(Arrays.asList(PrincipalDiscoveryImpl.this._vmomiDiscoveryService
                  .getImplicitGroupNames()));
            // Callers get a read-only view of the fresh set, so add or remove on the returned Set
            // throws UnsupportedOperationException.
            return Collections.unmodifiableSet(groups);
         }
      }.executeEnsuringNoDomainError();
   }

}

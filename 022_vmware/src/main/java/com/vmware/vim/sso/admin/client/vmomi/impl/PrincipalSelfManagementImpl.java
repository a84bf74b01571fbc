/*
 * Lets the caller act on its own account: deleting itself as a solution user, resetting its
 * password, updating its details and reading its password expiry and person-user record. None of
 * the methods take a principal id, so the service calls name no principal. Each method wraps one
 * proxy call in a VmomiClientCommand and runs it through executeEnsuringDomainErrorIs with the
 * domain exception classes it expects. Two proxies are held, set once in the constructor: the
 * management proxy serves every operation except getPersonUser, which reads from the discovery
 * proxy.
 */
package com.vmware.vim.sso.admin.client.vmomi.impl;

import static com.vmware.vim.sso.admin.impl.util.VmodlTypeConversions.fromVmodl;
import static com.vmware.vim.sso.admin.impl.util.VmodlTypeConversions.toVmodl;

import com.vmware.vim.binding.sso.admin.PrincipalDiscoveryService;
import com.vmware.vim.binding.sso.admin.PrincipalManagementService;
import com.vmware.vim.binding.sso.admin.fault.PasswordPolicyViolationFault;
import com.vmware.vim.binding.sso.fault.InvalidPrincipalFault;
import com.vmware.vim.binding.sso.fault.NotAuthenticated;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.PersonDetails;
import com.vmware.vim.sso.admin.PersonUser;
import com.vmware.vim.sso.admin.PrincipalSelfManagement;
import com.vmware.vim.sso.admin.SolutionDetails;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.PasswordPolicyViolationException;
import com.vmware.vim.sso.admin.impl.util.ValidateUtil;

/**
 * Implementation of the {@link PrincipalSelfManagement} interface leveraging a
 * VMOMI-based client.
 */
public class PrincipalSelfManagementImpl implements PrincipalSelfManagement {
   /**
    * Management web service proxy to the VMOMI-based implementation of the
    * service.
    */
   private final PrincipalManagementService _managementSvc;
   /**
    * Discovery web service proxy to the VMOMI-based implementation of the
    * service.
    */
   private final PrincipalDiscoveryService _discoverySvc;

   /**
    * Constructor.
    *
    * @param managementSvc
    *       non-<code>null</code> proxy to the VMOMI-based implementation of
    *       the <a href="PrincipalManagementManagedObjectReference>
    *       <code>PrincipalManagement</code></a> service
    *
    * @param discoverySvc
    *       non-<code>null</code> proxy to the VMOMI-based implementation of
    *       the <a href="PrincipalDiscoveryManagedObjectReference>
    *       <code>PrincipalDiscovery</code></a> service
    */
   public PrincipalSelfManagementImpl(
         PrincipalManagementService managementSvc,
         PrincipalDiscoveryService discoverySvc) {
      // Both asserts run only with assertions enabled; otherwise a null proxy is stored and
      // surfaces only when a command first uses it.
      assert (managementSvc != null);
      assert (discoverySvc != null);
      _managementSvc = managementSvc;
      _discoverySvc = discoverySvc;
   }

   /**
    * Takes no arguments, so there is nothing to validate before the remote call; actionCommand
    * returns null because the service method has no result.
    */
   public void deleteSolutionUser()
      throws InvalidPrincipalException,
             NotAuthenticatedException
   {
      new VmomiClientCommand<Void>() {
         @Override
         public Void actionCommand()
               throws InvalidPrincipalFault, NotAuthenticated {
            _managementSvc.deleteSelfSolutionUser();
            return null;
         }
      }.executeEnsuringDomainErrorIs(
         InvalidPrincipalException.class, NotAuthenticatedException.class);
   }

   /**
    * No validation precedes the call. A null array is not rejected by ValidateUtil but fails
    * inside actionCommand, when String.valueOf dereferences it.
    */
   public void resetLocalPersonUserPassword(
         final char[] newPassword)
      throws InvalidPrincipalException,
             PasswordPolicyViolationException,
             NotAuthenticatedException
   {
      new VmomiClientCommand<Void>() {
         @Override
         public Void actionCommand()
            throws InvalidPrincipalFault,
                    PasswordPolicyViolationFault,
                    NotAuthenticated {
            // String.valueOf copies the characters into the String the proxy takes; the service
            // call takes no user name.
            _managementSvc.resetSelfLocalPersonUserPassword(
               String.valueOf(newPassword));
            return null;
         }
      }.executeEnsuringDomainErrorIs(
         InvalidPrincipalException.class,
         PasswordPolicyViolationException.class,
         NotAuthenticatedException.class);
   }

   public PrincipalId updateLocalPersonUserDetails(
         final PersonDetails details)
      throws InvalidPrincipalException,
             NotAuthenticatedException
   {
      // details must be non-null; it is converted with toVmodl inside the command, and the
      // returned id is converted back with fromVmodl.
      ValidateUtil.validateNotNull(details, "User details");

      return new VmomiClientCommand<PrincipalId>() {
         @Override
         public PrincipalId actionCommand()
               throws InvalidPrincipalFault, NotAuthenticated {
            return fromVmodl(_managementSvc.updateSelfLocalPersonUserDetails(
               toVmodl(details)));
         }
      }.executeEnsuringDomainErrorIs(
         InvalidPrincipalException.class, NotAuthenticatedException.class);
   }

   public PrincipalId updateSolutionUserDetails(
         final SolutionDetails details)
         throws InvalidPrincipalException,
                NotAuthenticatedException {
      // Same check and conversion flow as updateLocalPersonUserDetails, but the service's
      // solution-user update is called with SolutionDetails.
      ValidateUtil.validateNotNull(details, "User details");

      return new VmomiClientCommand<PrincipalId>() {
         @Override
         public PrincipalId actionCommand()
               throws InvalidPrincipalFault, NotAuthenticated {
            return fromVmodl(_managementSvc.updateSelfLocalSolutionUserDetails(
               toVmodl(details)));
         }
      }.executeEnsuringDomainErrorIs(
         InvalidPrincipalException.class, NotAuthenticatedException.class);
   }

   /**
    * The Integer from the command is unboxed to int on return, so a null result would throw
    * NullPointerException.
    */
   @Override
   public int getDaysRemainingUntilPasswordExpiration()
      throws InvalidPrincipalException, NotAuthenticatedException
   {
      return new VmomiClientCommand<Integer>()
      {
         @Override
         public Integer actionCommand()
            throws InvalidPrincipalFault,
                   NotAuthenticated
         {
            return _managementSvc.getDaysRemainingUntilSelfPasswordExpiration();
         }
      }.executeEnsuringDomainErrorIs(
         InvalidPrincipalException.class, NotAuthenticatedException.class);
   }

   @Override
   public PersonUser getPersonUser()
      throws InvalidPrincipalException, NotAuthenticatedException
   {
      // Reads through the discovery service rather than the management service. It uses
      // SdkEvdatixTypeConversions, not the statically imported VmodlTypeConversions.
      return new VmomiClientCommand<PersonUser>() {
         @Override
         public PersonUser actionCommand()
            throws InvalidPrincipalFault,
                   NotAuthenticated {
            // Conversion happens inside actionCommand, so the discovery result is turned into a
            // PersonUser within the same command run as the remote call.
            return SdkEvdatixTypeConversions.fromEvdatix(
               _discoverySvc.findSelfPersonUser());
         }
      }.executeEnsuringDomainErrorIs(
         InvalidPrincipalException.class, NotAuthenticatedException.class);
   }
}

package com.vmware.vim.idp.provision.client.vmomi.impl;

import com.vmware.vim.binding.idp.fault.NoPermission;
import com.vmware.vim.binding.idp.fault.NotAuthenticated;
import com.vmware.vim.binding.idp.fault.ServiceFault;
import com.vmware.vim.binding.idp.provision.fault.DuplicateIdpNameFault;
import com.vmware.vim.binding.idp.provision.fault.IdpNotFoundFault;
import com.vmware.vim.binding.sso.fault.InvalidCredentials;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.idp.exception.DuplicateIdpNameException;
import com.vmware.vim.idp.exception.IdpNotFoundException;
import com.vmware.vim.idp.exception.InvalidCredentialsException;
import com.vmware.vim.idp.exception.NoPermissionException;
import com.vmware.vim.idp.exception.NotAuthenticatedException;
import com.vmware.vim.idp.exception.ServiceException;
import com.vmware.vim.idp.exception.SystemException;
import com.vmware.vim.vmomi.client.exception.ConnectionException;
import com.vmware.vim.vmomi.client.exception.SslException;
import com.vmware.vim.vmomi.core.exception.CertificateValidationException;

/**
 * Represents a VMOMI client command with specific actions to perform and
 * specific errors to handle.
 */
public abstract class VmomiClientCommand<T> {

   /**
    * @return The result of this command.
    *
    * @throws ServiceFault     A EVDATIX fault thrown by the remote server
    *                          implementation.
    */
   public abstract T actionCommand() throws ServiceFault;

   /**
    * Performs the action command, mapping any exceptions thrown, but
    * checks that no domain-specific errors occurred. If they do occur,
    * then a RuntimeException is thrown.
    *
    * @return The result of {@link #actionCommand()}.
    */
   public final T executeEnsuringNoDomainError() {
      try {
         // The domain exception is wrapped unchecked so callers only ever see system errors or
         // runtime failures.
         return execute();
      } catch (ServiceException e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * Performs the action command, mapping any exceptions thrown, and
    * checks that the domain-specific error is a specific error.  If it
    * is a different domain-specific error, a system error is thrown.
    *
    * @param expectedError   The expected domain-specific error.
    *
    * @return The result of {@link #actionCommand()}.
    *
    * @throws T1             An expected domain-specific error.
    */
   public final <T1 extends ServiceException> T executeEnsuringDomainErrorIs(
         Class<T1> expectedError) throws T1 {

      // One expected type is passed in all four slots, so only that exact class is let through.
      return executeEnsuringDomainErrorIs(expectedError,
            expectedError, expectedError, expectedError);
   }

   /**
    * Performs the action command, mapping any exceptions thrown, and
    * checks that the domain-specific exception is one of the expected
    * exceptions.  If any other domain-specific exception is thrown,
    * a system error is thrown.
    *
    * @param expectedError1  An expected domain-specific error.
    * @param expectedError2  An expected domain-specific error.
    * @param expectedError3  An expected domain-specific error.
    * @param expectedError4  An expected domain-specific error.
    *
    * @return The result of {@link #actionCommand()}.
    *
    * @throws T1             An expected domain-specific error.
    */
   private <T1 extends ServiceException, T2 extends ServiceException,
            T3 extends ServiceException, T4 extends ServiceException> T executeEnsuringDomainErrorIs(
         Class<T1> expectedError1, Class<T2> expectedError2,
         Class<T3> expectedError3, Class<T4> expectedError4) throws
            T1, T2, T3, T4 {
      try {
         return execute();
      } catch (ServiceException e) {
         // The comparison is on the exact class, so a subclass of an expected error is not matched
         // and becomes a Bug.
         if (expectedError1.equals(e.getClass())) {
            // Every cast uses T1 because generic casts are unchecked; the checked class test above
            // is what decides the match.
            throw (T1) e;
         }
         if (expectedError2.equals(e.getClass())) {
            throw (T1) e;
         }
         if (expectedError3.equals(e.getClass())) {
            throw (T1) e;
         }
         if (expectedError4.equals(e.getClass())) {
            throw (T1) e;
         }
         // An unexpected domain error is wrapped as Bug, a SystemException, and is not remapped
         // here, because this runs outside execute.
         throw new Bug(e);
      }
   }

   /**
    * Performs the action command and maps any exceptions that it
    * throws according to the current contract.  It does not ensure
    * any specific assumptions about the type of exception that was
    * thrown.
    *
    * @return The result of {@link #actionCommand()}.
    *
    * @throws ServiceException Any domain-specific errors.  This should
    *                          be a direct mapping of the EVDATIX fault
    *                          thrown by the remote server implementation.
    * @throws SystemException Any system-specific error.
    */
   public final T execute() throws ServiceException, SystemException {
      // Catch order matters: the specific faults must come before ServiceFault, and Exception
      // comes last, so each one is mapped by its most specific type.
      try {
         return actionCommand();
      } catch (SslException e) {
         // Only a certificate validation cause keeps the chain and thumbprint; any other SSL
         // failure loses them and becomes an internal error.
         if (e.getCause() instanceof CertificateValidationException) {
            CertificateValidationException cause = (CertificateValidationException) e.getCause();
            throw new com.vmware.vim.sso.admin.exception.CertificateValidationException(
                  e.getMessage(),
                  cause,
                  cause.getCertificateChain(),
                  cause.getThumbprint());
         } else {
            throw new com.vmware.vim.idp.exception.InternalError(e.getMessage(), e.getCause());
         }
      } catch (ConnectionException e) {
         throw new com.vmware.vim.idp.exception.ConnectionException(e.getMessage(), e);
      } catch (DuplicateIdpNameFault e) {
         throw new DuplicateIdpNameException(e, e.getIdpName());
      } catch (IdpNotFoundFault e) {
         throw new IdpNotFoundException(e, e.getIdpName());
      } catch (ServiceFault e) {
         throw new com.vmware.vim.idp.exception.InternalError("Unhandled EVDATIX fault.", e);
      } catch (InvalidCredentials e) {
         throw new InvalidCredentialsException(e.getMessage());
      } catch (NoPermission e) {
         throw new NoPermissionException(e.getMessage());
      } catch (NotAuthenticated e) {
         throw new NotAuthenticatedException(e.getMessage());
      } catch (InvalidArgument e) {
         // An invalid argument from the server becomes a local IllegalArgumentException, which
         // keeps only the fault's cause.
         throw new IllegalArgumentException(e.getMessage(), e.getCause());
      } catch (Bug e) {
         // Bug is caught only if actionCommand itself throws one; Bugs raised elsewhere in this
         // class never pass through here.
         throw new com.vmware.vim.idp.exception.InternalError("Error: ", e);
      } catch (Exception e) {
         // Anything not matched above, including runtime exceptions, becomes a generic internal
         // error.
         throw new com.vmware.vim.idp.exception.InternalError("General failure.", e);
      }
   }

   /**
    * This marks a domain error of a type the caller did not expect.
    */
   private static class Bug extends SystemException {

      private static final long serialVersionUID = -1538109311689564834L;

      public Bug(Throwable t) {
         super(t);
      }
   }
}

// Stand-in for the sign-on admin client command template: runs a call and turns server faults into admin exceptions.
package com.vmware.vim.sso.admin.client.vmomi.impl;

import com.vmware.vim.binding.sso.admin.fault.ADIDSAlreadyExistFault;
import com.vmware.vim.binding.sso.admin.fault.DirectoryServiceConnectionFault;
import com.vmware.vim.binding.sso.admin.fault.DomainManagerFault;
import com.vmware.vim.binding.sso.admin.fault.DomainNotFoundFault;
import com.vmware.vim.binding.sso.admin.fault.DuplicateDomainNameFault;
import com.vmware.vim.binding.sso.admin.fault.GroupCyclicDependencyFault;
import com.vmware.vim.binding.sso.admin.fault.HostNotJoinedRequiredDomainFault;
import com.vmware.vim.binding.sso.admin.fault.InvalidProviderFault;
import com.vmware.vim.binding.sso.admin.fault.PasswordPolicyViolationFault;
import com.vmware.vim.binding.sso.fault.InvalidCredentials;
import com.vmware.vim.binding.sso.fault.InvalidPrincipalFault;
import com.vmware.vim.binding.sso.fault.NoPermission;
import com.vmware.vim.binding.sso.fault.NotAuthenticated;
import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.binding.vmodl.fault.NotSupported;
import com.vmware.vim.sso.admin.exception.ADIDPRegistrationServiceException;
import com.vmware.vim.sso.admin.exception.ADIDSAlreadyExistException;
import com.vmware.vim.sso.admin.exception.CertificateValidationException;
import com.vmware.vim.sso.admin.exception.DirectoryServiceConnectionException;
import com.vmware.vim.sso.admin.exception.DomainManagerException;
import com.vmware.vim.sso.admin.exception.DomainNotFoundException;
import com.vmware.vim.sso.admin.exception.DuplicateDomainNameException;
import com.vmware.vim.sso.admin.exception.GroupCyclicDependencyException;
import com.vmware.vim.sso.admin.exception.InternalError;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.admin.exception.InvalidProviderException;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.PasswordPolicyViolationException;
import com.vmware.vim.sso.admin.exception.ServiceException;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.vmomi.client.exception.ConnectionException;
import com.vmware.vim.vmomi.client.exception.SslException;

/**
 * Runs one call ({@link #actionCommand()}) and translates what the server answers with: domain
 * faults become the matching {@link ServiceException}, everything else a {@link SystemException}.
 */
public abstract class VmomiClientCommand<T> {

    /**
     * The call to the server.
     */
    public abstract T actionCommand();

    /**
     * Runs the call; a domain error other than not-authenticated or no-permission is a system error here.
     */
    public final T executeEnsuringNoDomainError() {
        try {
            return execute();
        } catch (NotAuthenticatedException e) {
            throw e;
        } catch (NoPermissionException e) {
            throw e;
        } catch (ServiceException e) {
            throw new InternalError("Unexpected domain error: " + e.getMessage(), e);
        }
    }

    /**
     * Runs the call; domain errors of the expected types pass, others become a system error.
     */
    @SafeVarargs
    public final T executeEnsuringDomainErrorIs(Class<? extends ServiceException>... expectedErrors) {
        try {
            return execute();
        } catch (ServiceException e) {
            for (Class<? extends ServiceException> expected : expectedErrors) {
                if (expected.isInstance(e)) {
                    throw e;
                }
            }
            if (e instanceof NotAuthenticatedException || e instanceof NoPermissionException) {
                throw e;
            }
            throw new InternalError("Unexpected domain error: " + e.getMessage(), e);
        }
    }

    private T execute() {
        try {
            return actionCommand();
        } catch (SslException e) {
            if (e.getCause() instanceof com.vmware.vim.vmomi.core.exception.CertificateValidationException) {
                com.vmware.vim.vmomi.core.exception.CertificateValidationException cause =
                        (com.vmware.vim.vmomi.core.exception.CertificateValidationException) e.getCause();
                throw new CertificateValidationException(e.getMessage(), cause, cause.getCertificateChain(),
                        cause.getThumbprint());
            }
            throw new InternalError(e.getMessage(), e);
        } catch (ConnectionException e) {
            throw new InternalError("Cannot reach the sign-on server: " + e.getMessage(), e);
        } catch (MethodFault fault) {
            throw translate(fault);
        }
    }

    private static RuntimeException translate(MethodFault fault) {
        String msg = fault.getMessage();
        if (fault instanceof InvalidPrincipalFault) {
            return new InvalidPrincipalException(msg, fault);
        } else if (fault instanceof GroupCyclicDependencyFault) {
            return new GroupCyclicDependencyException(msg, fault);
        } else if (fault instanceof NotAuthenticated || fault instanceof InvalidCredentials) {
            return new NotAuthenticatedException(msg, fault);
        } else if (fault instanceof NoPermission) {
            return new NoPermissionException(msg, fault);
        } else if (fault instanceof PasswordPolicyViolationFault) {
            return new PasswordPolicyViolationException(msg, fault);
        } else if (fault instanceof DomainNotFoundFault) {
            return new DomainNotFoundException(msg, fault);
        } else if (fault instanceof DuplicateDomainNameFault) {
            return new DuplicateDomainNameException(msg, fault);
        } else if (fault instanceof DirectoryServiceConnectionFault) {
            return new DirectoryServiceConnectionException(msg, fault);
        } else if (fault instanceof ADIDSAlreadyExistFault) {
            return new ADIDSAlreadyExistException(msg, fault);
        } else if (fault instanceof InvalidProviderFault) {
            return new InvalidProviderException(msg, fault);
        } else if (fault instanceof DomainManagerFault) {
            return new DomainManagerException(msg, fault);
        } else if (fault instanceof HostNotJoinedRequiredDomainFault) {
            return new ADIDPRegistrationServiceException(msg, fault);
        } else if (fault instanceof InvalidArgument) {
            return new IllegalArgumentException(msg, fault);
        } else if (fault instanceof NotSupported) {
            return new UnsupportedOperationException(msg, fault);
        }
        return new InternalError("Unhandled server fault: " + fault, fault);
    }
}

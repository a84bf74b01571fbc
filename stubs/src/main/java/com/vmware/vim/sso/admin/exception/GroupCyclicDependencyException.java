// Stand-in for the sign-on server's admin client API exception GroupCyclicDependencyException.
package com.vmware.vim.sso.admin.exception;

/**
 * Adding the group would make a membership cycle.
 */
public class GroupCyclicDependencyException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public GroupCyclicDependencyException(String message) {
        super(message);
    }

    public GroupCyclicDependencyException(String message, Throwable cause) {
        super(message, cause);
    }

    public GroupCyclicDependencyException(Throwable cause) {
        super(cause);
    }
}

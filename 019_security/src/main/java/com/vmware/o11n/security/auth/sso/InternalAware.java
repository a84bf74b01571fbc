package com.vmware.o11n.security.auth.sso;

/**
 * Interface used to determine whether the token was created by internal authentication
 */

public interface InternalAware {

    /**
     * Returns true when the token came from internal authentication.
     */
    public boolean isInternal();
}

package com.vmware.o11n.security.auth;

import java.util.Date;

/**
 * A credential that stops being valid at a given time.
 */
public interface Expirable {

    /**
     * The moment after which the credential is no longer valid.
     */
    Date getExpirationDate();
}

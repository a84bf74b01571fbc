/*
 * Declares the renewal call that TokenLifetimeMonitor makes with a window given in epoch
 * milliseconds.
 */
package com.vmware.o11n.security.sso.support;

public interface TokenLifetimeService {

    void checkAndRenewTokens(long beforeDate, long afterDate);

}

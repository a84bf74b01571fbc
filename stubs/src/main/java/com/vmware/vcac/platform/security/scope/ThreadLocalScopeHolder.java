// Stand-in for the automation platform's per-thread current scope.
package com.vmware.vcac.platform.security.scope;

/**
 * Keeps the scope name of the current thread.
 */
public final class ThreadLocalScopeHolder {

    private static final ThreadLocal<String> SCOPE = new ThreadLocal<String>();

    private ThreadLocalScopeHolder() {
    }

    public static String getScope() {
        return SCOPE.get();
    }

    public static void setScope(String scope) {
        if (scope == null) {
            SCOPE.remove();
        } else {
            SCOPE.set(scope);
        }
    }
}

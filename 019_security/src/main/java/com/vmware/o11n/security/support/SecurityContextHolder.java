package com.vmware.o11n.security.support;

import com.vmware.o11n.security.ServerSecurityContext;

/**
 * Keeps the security context of the call running on the current thread.
 */
public final class SecurityContextHolder {

    private static final ThreadLocal<ServerSecurityContext> CONTEXT = new ThreadLocal<ServerSecurityContext>();

    private SecurityContextHolder() {
    }

    /**
     * The context installed on this thread, or null.
     */
    public static ServerSecurityContext currentSecurityConext() {
        return CONTEXT.get();
    }

    public static void installSecurityContext(ServerSecurityContext context) {
        if (context == null) {
            CONTEXT.remove();
        } else {
            CONTEXT.set(context);
        }
    }

    /**
     * Removes the context from this thread.
     */
    public static void cleanUp() {
        CONTEXT.remove();
    }
}

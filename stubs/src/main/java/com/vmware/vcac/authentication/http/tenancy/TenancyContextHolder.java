// Stand-in for the automation platform's per-thread tenancy context.
package com.vmware.vcac.authentication.http.tenancy;

/**
 * Keeps the tenancy context of the current thread.
 */
public final class TenancyContextHolder {

    private static final ThreadLocal<TenancyContext> CONTEXT = new ThreadLocal<TenancyContext>();

    private TenancyContextHolder() {
    }

    public static TenancyContext currentContext() {
        return CONTEXT.get();
    }

    public static void setContext(TenancyContext context) {
        if (context == null) {
            CONTEXT.remove();
        } else {
            CONTEXT.set(context);
        }
    }
}

package com.vmware.vco.welcome.servlet;

import com.vmware.vco.welcome.servlet.resources.ResourceProvider;

import javax.servlet.ServletContext;

/**
 * A convenience class to manage resource providers in servlet contexts
 * by passing a provider instance as a context attribute.
 * 
 */
public final class ResourceProviderUtil {
    /**
     * Returns null when no provider was registered under the namespace.
     */
    public static ResourceProvider getResourceProvider(final ServletContext sc, final String namespace) {

        return (ResourceProvider) sc.getAttribute(key(namespace));

    }

    private static String key(final String namespace) {
        // The key is prefixed with the interface name, such as "ResourceProvider/client", so other
        // context attributes don't collide with it.
        return ResourceProvider.class.getSimpleName() + "/" + namespace;
    }

    public static void setResourceProvider(final ServletContext sc, final String namespace,
            final ResourceProvider provider) {
        sc.setAttribute(key(namespace), provider);

    }
}

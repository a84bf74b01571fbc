/*
 * Registers one resource provider per namespace in the servlet context at startup, read from the
 * resourceMappings init parameter; the servlets later fetch them through ResourceProviderUtil by
 * the same namespace. Each mapping names a zip file under the downloads directory of the install
 * path.
 */
package com.vmware.vco.welcome.servlet;

import com.vmware.vco.welcome.servlet.resources.ResourceProvider;
import com.vmware.vco.welcome.servlet.resources.ResourceProviderDummyImpl;
import com.vmware.vco.welcome.servlet.resources.ResourceProviderZipImpl;

import java.io.File;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class DefaultContextListener implements ServletContextListener {

    @Override
    public void contextInitialized(final ServletContextEvent contextEvent) {
        init(contextEvent.getServletContext());
    }

    @Override
    public void contextDestroyed(final ServletContextEvent contextEvent) {
    }

    private void init(final ServletContext context) {
        String paramValue = context.getInitParameter("resourceMappings");
        // Entries are separated by a comma followed by one whitespace character, so a value such
        // as a=x.zip, b=y.zip yields namespace a backed by x.zip and namespace b backed by y.zip.
        for (String mapping : paramValue.split(",\\s")) {
            String[] kv = mapping.split("=");
            String namespace = kv[0];
            String zip = kv[1];
            ResourceProviderUtil.setResourceProvider(context, namespace, makeProvider(zip));
        }
    }

    private ResourceProvider makeProvider(final String fileName) {
        ResourceProvider provider;
        try {
            // The install path is passed to the application through a system property
            File file = new File(System.getProperty("ch.dunes.install-path") + "/downloads", fileName);
            provider = new ResourceProviderZipImpl(file);
        } catch (Exception ex) {
            provider = new ResourceProviderDummyImpl();
        }
        return provider;
    }

}

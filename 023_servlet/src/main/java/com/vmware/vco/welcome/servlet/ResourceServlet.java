/*
 * Streams a file from a namespace's resource provider to the client. perform strips the session
 * suffix and context path from the request URI, takes the first segment as the namespace and the
 * rest as the file path, and looks up the provider registered for that namespace. It then hands
 * the provider a processor whose callbacks write either the file or a 404.
 */
package com.vmware.vco.welcome.servlet;

import com.vmware.vco.welcome.servlet.resources.ResourceProvider;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

public class ResourceServlet extends HttpServlet {

    private static final long serialVersionUID = -1825098505192451259L;

    @Override
    protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException,
                                                                                      IOException {
        perform(req, resp);
    }

    @Override
    protected void doPost(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException,
                                                                                       IOException {
        perform(req, resp);
    }

    private void perform(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {

        ResourceProvider.ResourceProcessor processor = new ResourceProvider.ResourceProcessor() {

            @Override
            public void process(final String name, final long length, final InputStream stream) throws IOException {
                // The content type comes from the container's MIME mapping for the file name.
                response.setContentType(ResourceServlet.this.getServletContext().getMimeType(name));

                // setContentLength only takes an int, so for longer files the header is left unset
                // and the body is just streamed.
                if (length <= Integer.MAX_VALUE) {
                    response.setContentLength((int) length);
                }

                IOUtils.copy(stream, response.getOutputStream());
            }

            @Override
            public void notFound() throws IOException {
                // Sends a bare 404, so the container's default error page is shown.
                response.sendError(404);
            }

        };

        // Let's see what is being requested
        String url = request.getRequestURI().split(";")[0]; // truncate session ID

        // Get rid of the prefix, which is the same as our context path
        url = url.substring(request.getContextPath().length() + 1);

        // Extract the namespace
        String namespace = url.substring(0, url.indexOf('/'));
        // Extract the file path
        String fileName = url.substring(namespace.length());

        // Look for a resource provider for the namespace and process the file name
        ResourceProvider resourceProvider = ResourceProviderUtil.getResourceProvider(getServletContext(), namespace);
        // For context path /vco and URI /vco/client/lib/a.jar;jsessionid=X, url becomes
        // client/lib/a.jar, the namespace is client and fileName is /lib/a.jar, with its leading
        // slash kept.
        resourceProvider.processResource(fileName, processor);

    }

}

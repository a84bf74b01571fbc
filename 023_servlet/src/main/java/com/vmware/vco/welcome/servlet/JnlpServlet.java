/*
 * Generates a Java Web Start descriptor for the client on every request, with no caching. perform
 * derives the codebase and href from the request URL and collects every JAR in the client
 * namespace by walking its provider's directory tree. It then builds the JNLP DOM with
 * createJnlpXML, serializes it into a buffer with sendDocument, and writes the bytes with the JNLP
 * content type. The host and port the request arrived on are passed to the client as its default
 * server.
 */
package com.vmware.vco.welcome.servlet;

import com.vmware.vco.welcome.servlet.resources.ResourceProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JnlpServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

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

    protected void perform(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException,
                                                                                         IOException {
        String url = req.getRequestURL().toString();

        int index = url.lastIndexOf('/');
        // Rejects URLs that have no slash, or whose only slash is at position 0, since both a
        // codebase directory and a file name are needed.
        if (index <= 0) throw new ServletException("Unacceptable URL.");

        String codeBase = url.substring(0, index + 1);
        if (req.getScheme().equals("https")) {
            codeBase = codeBase.replace("http://", "https://");
        }

        int port = req.getServerPort();

        String href = url.substring(index + 1);

        try {

            // The default server host is host:port as seen by this request, for example host:8280,
            // so the client targets the server it was downloaded from.
            Document xml = createJnlpXML(codeBase, href, getResourcePaths("client"), "-Xmx512m",
                    req.getServerName() + ":" + port);
            // Serialized into memory first so the exact byte count is known for Content-Length
            // before anything is written to the response.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            sendDocument(xml, out);

            byte[] bytes = out.toByteArray();
            resp.setContentType("application/x-java-jnlp-file");
            resp.setContentLength(bytes.length);
            IOUtils.write(bytes, resp.getOutputStream());
        } catch (TransformerException e) {
            throw new ServletException("Error creating JNLP file.");
        } catch (ParserConfigurationException e) {
            throw new ServletException("Error creating JNLP file.");
        }
    }

    /**
     * Paths come back depth first in the provider's listing order, which becomes the order of the
     * jar elements in the descriptor.
     */
    private Collection<String> getResourcePaths(final String namespace) throws IOException {
        List<String> paths = new ArrayList<String>();
        collectResourcePaths(paths, namespace);
        return paths;
    }

    /**
     * Recursively walk the resource tree and return all JAR files.
     * 
     * @param paths list of paths to update records in
     * @param namespace namespace to process.
     * @throws IOException if a failure occurs;
     */
    private void collectResourcePaths(final Collection<String> paths, final String namespace) throws IOException {
        ResourceProvider resourceProvider = ResourceProviderUtil.getResourceProvider(getServletContext(), namespace);
        collectResourcePaths(paths, resourceProvider, "/");
    }

    private static void collectResourcePaths(final Collection<String> paths, final ResourceProvider resourceProvider,
            final String dir) throws IOException {
        Collection<String> resources = resourceProvider.getResources(dir);

        for (String path : resources) {
            // JAR matching ignores case, so .JAR also counts. Entries ending in / are treated as
            // directories and listed recursively by their full path, and anything else is skipped.
            if (path.toLowerCase().endsWith(".jar")) {
                paths.add(path);
            } else if (path.endsWith("/")) {
                collectResourcePaths(paths, resourceProvider, path);
            }
        }
    }

    private static void sendDocument(final Document document, final OutputStream outputStream)
            throws TransformerException {
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        DOMSource source = new DOMSource(document);
        StreamResult result = new StreamResult(outputStream);
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // The namespaced key sets the Xalan indent width, giving four spaces per nesting level on
        // top of INDENT.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        transformer.transform(source, result);
    }

    /**
     * Element order follows the JNLP layout: information with title, vendor and splash icon;
     * security with all-permissions; resources with a j2se requirement and one jar per path; then
     * application-desc naming the main class.
     */
    private static Document createJnlpXML(final String codeBase, final String href, final Iterable<String> jars,
            final String jvmArgs, final String defaultServerHost) throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.newDocument();
        Element root = document.createElement("jnlp");
        root.setAttribute("spec", "1.0+");
        root.setAttribute("codebase", codeBase);
        root.setAttribute("href", href);

        Element information = document.createElement("information");

        createTextElement(information, "title", "vCenter Orchestrator Client");
        createTextElement(information, "vendor", "VMware, Inc.");

        splash(information);

        root.appendChild(information);
        Element security = document.createElement("security");
        security.appendChild(document.createElement("all-permissions"));
        root.appendChild(security);

        Element resources = document.createElement("resources");
        Element j2se = document.createElement("j2se");
        j2se.setAttribute("version", "1.6+");
        j2se.setAttribute("href", "http://java.sun.com/products/autodl/j2se");
        // A null jvmArgs omits java-vm-args and leaves the JVM defaults; perform always passes
        // -Xmx512m.
        if (null != jvmArgs) {
            j2se.setAttribute("java-vm-args", jvmArgs);
        }
        resources.appendChild(j2se);

        for (String ref : jars) {
            Element jar = document.createElement("jar");
            jar.setAttribute("href", ref);
            resources.appendChild(jar);
        }
        root.appendChild(resources);

        Element applicationDesc = document.createElement("application-desc");
        applicationDesc.setAttribute("main-class", "ch.dunes.vso.app.VSOApplication");

        // A blank host adds no argument; otherwise the client receives one argument such as
        // --default-server-host=host:8280.
        if (StringUtils.isNotBlank(defaultServerHost)) {
            createTextElement(applicationDesc, "argument", "--" + "default-server-host" + "=" + defaultServerHost);
        }

        root.appendChild(applicationDesc);

        document.appendChild(root);
        return document;
    }

    private static void splash(final Element information) {
        Element splash = information.getOwnerDocument().createElement("icon");
        // The splash image path is relative, so it resolves against the codebase.
        splash.setAttribute("href", "vco-loading.gif");
        splash.setAttribute("kind", "splash");
        information.appendChild(splash);
    }

    /**
     * Returns the new element for chaining, though the callers here ignore it.
     */
    private static Element createTextElement(final Element parent, final String tagName, final String textContent) {
        Element element = parent.getOwnerDocument().createElement(tagName);
        element.setTextContent(textContent);
        parent.appendChild(element);
        return element;
    }

}

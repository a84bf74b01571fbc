package ch.dunes.model.pkg;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IPackageable;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.util.URI;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A package: a named set of workflows, actions, resources and other elements, listed by URI in its
 * content ({@code <package><element uri="..."/>...</package>}).
 */
public class Package extends DunesObject {
    private static final long serialVersionUID = 1L;
    private static final Logger log = LoggerFactory.getLogger(Package.class);

    public static final String ELEMENT_TAG = "element";
    public static final String URI_ATTRIBUTE = "uri";

    private String name;
    private String owner;
    private String description;
    private String allowedOperations;
    /**
     * Transient and lazily read: null after deserialization or invalidate(), then read again on
     * next use.
     */
    private transient List<PackageElement> packageElements;

    public Package(String id) {
        super(id);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAllowedOperations() {
        return allowedOperations;
    }

    public void setAllowedOperations(String allowedOperations) {
        this.allowedOperations = allowedOperations;
    }

    /**
     * The elements listed in the package content, read once through the factory.
     */
    public synchronized Collection<PackageElement> getPackageElements() {
        // Synchronized so concurrent first calls read the content once. The list is cached even
        // when the read failed or stopped midway, until invalidate().
        if (packageElements == null) {
            packageElements = readElements();
        }
        return packageElements;
    }

    public Collection<Workflow> getWorkflows() {
        List<Workflow> result = new ArrayList<Workflow>();
        for (PackageElement element : getPackageElements()) {
            // Elements whose object cannot be found give null and are skipped.
            IPackageable object = element.getObject();
            if (object instanceof Workflow) {
                result.add((Workflow) object);
            }
        }
        return result;
    }

    public Collection<ScriptModule> getScriptModules() {
        List<ScriptModule> result = new ArrayList<ScriptModule>();
        for (PackageElement element : getPackageElements()) {
            IPackageable object = element.getObject();
            if (object instanceof ScriptModule) {
                result.add((ScriptModule) object);
            }
        }
        return result;
    }

    @Override
    public void invalidate() {
        packageElements = null;
    }

    private List<PackageElement> readElements() {
        List<PackageElement> result = new ArrayList<PackageElement>();
        IObjectFactory factory = getFactory();
        // Without an id or an IVSOFactory there is nothing to read, and an empty list is returned.
        if (getId() == null || !(factory instanceof IVSOFactory)) {
            return result;
        }
        try {
            PackageContent content = ((IVSOFactory) factory).getPackageContent(this);
            if (content == null || content.getXmlContent() == null || content.getXmlContent().trim().length() == 0) {
                return result;
            }
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // A DOCTYPE in the content makes parsing fail; the error is logged and the list stays
            // empty.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(content.getXmlContent())));
            // Element tags are collected at any depth, not only under the root.
            NodeList nodes = doc.getElementsByTagName(ELEMENT_TAG);
            for (int i = 0; i < nodes.getLength(); i++) {
                String uri = ((Element) nodes.item(i)).getAttribute(URI_ATTRIBUTE);
                // A missing uri attribute reads as an empty string and is skipped.
                if (uri != null && uri.length() > 0) {
                    result.add(new PackageElement(new URI(uri), factory));
                }
            }
        } catch (Exception e) {
            log.warn("Unable to read the elements of package '" + name + "' : " + e.getMessage());
        }
        return result;
    }
}

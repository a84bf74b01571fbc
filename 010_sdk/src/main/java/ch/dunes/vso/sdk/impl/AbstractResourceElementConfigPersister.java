package ch.dunes.vso.sdk.impl;

import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.model.resource.ResourceElementContent;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.service.IResourceElementManagementService;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Keeps plug-in configurations as resource elements: one element per configuration, named after it, in the
 * category path the subclass gives for the plug-in; subclasses turn configurations into bytes and back.
 */
public abstract class AbstractResourceElementConfigPersister<T> {
    private static final Logger log = LoggerFactory.getLogger(AbstractResourceElementConfigPersister.class);

    /**
     * Every element created here is tagged text/xml, whatever bytes config2Bytes gives.
     */
    private static final String MIME_TYPE = "text/xml";
    /**
     * This is the version of a new element, and each update bumps its last number, e.g. 0.0.1 then
     * 0.0.2.
     */
    private static final String FIRST_VERSION = "0.0.1";

    /**
     * Injected by Spring, so subclasses must be used as Spring beans.
     */
    @Autowired
    private IResourceElementManagementService resourceService;

    protected abstract byte[] config2Bytes(T config) throws IOException;

    /**
     * Gets null bytes and a null checksum when an element has no content. nativeId is the element
     * id.
     */
    protected abstract T bytes2Config(byte[] bytes, String configName, String nativeId, String checksum)
            throws IOException;

    /**
     * Category names run from the root down, e.g. [a, b] means root category a and its child b. An
     * empty list never finds a category.
     */
    protected abstract List<String> getPath(String pluginName);

    /**
     * Every configuration stored for the plug-in.
     */
    public List<T> getAll(String pluginName) throws DunesServerException, IOException {
        List<T> result = new ArrayList<T>();
        // Reads never create categories, so a plug-in that never stored anything gets an empty
        // list.
        ResourceElementCategory category = findCategory(getPath(pluginName), false);
        if (category == null) {
            return result;
        }
        for (ResourceElement element : resourceService.getResourceElements(category)) {
            result.add(read(element));
        }
        return result;
    }

    /**
     * The configuration with the given name, or null.
     */
    public T findConfig(String pluginName, String configName) throws DunesServerException, IOException {
        ResourceElement element = findElement(pluginName, configName);
        return element != null ? read(element) : null;
    }

    public void deleteConfig(String pluginName, String configName) throws DunesServerException {
        ResourceElement element = findElement(pluginName, configName);
        // Deleting a configuration that isn't stored does nothing.
        if (element != null) {
            resourceService.deleteResourceElement(element);
        }
    }

    /**
     * Stores the configuration (creating its element and categories when needed); gives the id of the
     * element.
     */
    public String updateConfig(String pluginName, String configName, T config) throws DunesServerException, IOException {
        byte[] bytes = config2Bytes(config);
        String checksum = checksum(bytes);
        ResourceElement element = findElement(pluginName, configName);
        // The element already exists, so it keeps its id and category. Only its content and
        // version change.
        if (element != null) {
            ResourceElementContent content = resourceService.getResourceElementContent(element);
            // An element without content gets a fresh content bound to its id.
            if (content == null) {
                content = new ResourceElementContent();
                content.setResourceElementId(element.getId());
            }
            content.setContent(bytes);
            // The checksum is stored with the content, so getVersion need not hash the bytes
            // again.
            content.setChecksum(checksum);
            element.setContentSize(bytes.length);
            element.setVersion(nextVersion(element.getVersion()));
            resourceService.updateResourceElementWithContent(element, content);
            return element.getId();
        }
        // Only writes create missing categories.
        ResourceElementCategory category = findCategory(getPath(pluginName), true);
        element = new ResourceElement();
        element.setName(configName);
        element.setMimeType(MIME_TYPE);
        element.setVersion(FIRST_VERSION);
        element.setContentSize(bytes.length);
        element.setResourceElementCategory(category);
        ResourceElementContent content = new ResourceElementContent();
        content.setContent(bytes);
        content.setChecksum(checksum);
        ResourceElement inserted = resourceService.insertNewResourceElement(element, content, null);
        // Returns null when the service gives back no inserted element.
        return inserted != null ? inserted.getId() : null;
    }

    /**
     * A version of all the configurations of the plug-in: it changes whenever one of them changes.
     */
    public String getVersion(String pluginName) throws DunesServerException, IOException {
        ResourceElementCategory category = findCategory(getPath(pluginName), false);
        if (category == null) {
            // With no category this is the hash of no bytes, so the value stays the same while
            // nothing is stored.
            return checksum(new byte[0]);
        }
        // The TreeMap sorts by name, so the result doesn't depend on the order in which the
        // service lists elements.
        Map<String, String> versions = new TreeMap<String, String>();
        for (ResourceElement element : resourceService.getResourceElements(category)) {
            ResourceElementContent content = resourceService.getResourceElementContent(element);
            // Uses the stored checksum when there is one. Otherwise it hashes the content, or no
            // bytes when there is no content.
            String contentChecksum = content != null && content.getChecksum() != null ? content.getChecksum()
                    : checksum(content != null && content.getContent() != null ? content.getContent() : new byte[0]);
            versions.put(element.getName(), contentChecksum);
        }
        // A map such as {a=<md5>, b=<md5>} is hashed again, so renaming, adding, removing or
        // changing any configuration changes the version.
        return checksum(versions.toString().getBytes("UTF-8"));
    }

    private T read(ResourceElement element) throws DunesServerException, IOException {
        ResourceElementContent content = resourceService.getResourceElementContent(element);
        byte[] bytes = content != null ? content.getContent() : null;
        String checksum = content != null ? content.getChecksum() : null;
        return bytes2Config(bytes, element.getName(), element.getId(), checksum);
    }

    private ResourceElement findElement(String pluginName, String configName) throws DunesServerException {
        ResourceElementCategory category = findCategory(getPath(pluginName), false);
        if (category == null) {
            return null;
        }
        for (ResourceElement element : resourceService.getResourceElements(category)) {
            // configName must not be null. Names match exactly and case-sensitively, and the first
            // match wins.
            if (configName.equals(element.getName())) {
                return element;
            }
        }
        return null;
    }

    /**
     * The category at the end of the path; missing categories are created when asked, else null.
     */
    private ResourceElementCategory findCategory(List<String> path, boolean create) throws DunesServerException {
        // Walks the path from the root one name at a time.
        ResourceElementCategory current = null;
        for (String name : path) {
            List<ResourceElementCategory> children = current == null ? resourceService.getRootResourceElementCategorys()
                    : resourceService.getResourceElementCategorys(current);
            ResourceElementCategory found = null;
            if (children != null) {
                for (ResourceElementCategory child : children) {
                    if (name.equals(child.getName())) {
                        found = child;
                        break;
                    }
                }
            }
            // With create, each missing level is made under the current one, so a path of three
            // new names makes three categories.
            if (found == null) {
                if (!create) {
                    return null;
                }
                ResourceElementCategory category = new ResourceElementCategory();
                category.setName(name);
                category.setParentResourceElementCategory(current);
                found = resourceService.insertResourceElementCategory(category);
                log.debug("Created resource element category '" + name + "'");
            }
            current = found;
        }
        return current;
    }

    /**
     * Examples: 0.0.1 gives 0.0.2, 1.9 gives 1.10, 7 gives 8, and 1.x gives 1.x.1. Null or empty
     * starts again at 0.0.1.
     */
    private static String nextVersion(String version) {
        if (version == null || version.length() == 0) {
            return FIRST_VERSION;
        }
        int index = version.lastIndexOf('.');
        try {
            int last = Integer.parseInt(version.substring(index + 1));
            return version.substring(0, index + 1) + (last + 1);
        } catch (NumberFormatException e) {
            return version + ".1";
        }
    }

    /**
     * Gives lower-case hex MD5, so 16 digest bytes become 32 characters.
     */
    private static String checksum(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // & 0xff maps a negative byte into 0..255 before formatting, e.g. -1 gives ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Turns the checked exception into an unchecked one. Every Java platform must provide
            // MD5.
            throw new IllegalStateException(e);
        }
    }
}

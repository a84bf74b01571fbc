package ch.dunes.model.configuration;

import ch.dunes.model.IVSOFactory;
import ch.dunes.util.DunesServerException;

import java.io.StringReader;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads and writes the content of configuration elements, and finds categories by path. The
 * content is XML: &lt;config-element&gt;&lt;attribute name="key" type="type"&gt;&lt;value&gt;...
 * &lt;/value&gt;&lt;/attribute&gt;...&lt;/config-element&gt;; an attribute without value element has no value.
 */
public class ConfigurationElementHelper {

    /**
     * One attribute of a configuration element content: key, type and value string (or null).
     */
    static class Entry {

        final String key;

        final String type;

        final String value;

        Entry(String key, String type, String value) {
            this.key = key;
            this.type = type;
            this.value = value;
        }
    }

    private ConfigurationElementHelper() {
    }

    /**
     * A null or blank string gives an empty list. Entries come in document order.
     * getElementsByTagName searches all descendants, so nested "attribute" elements are read too.
     */
    static List<Entry> readEntries(String xml) {
        List<Entry> entries = new ArrayList<Entry>();
        if (xml == null || xml.trim().length() == 0) {
            return entries;
        }
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // With external entities, external DTD loading and XInclude turned off, parsing does
            // not read files or URLs named in the content.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setXIncludeAware(false);
            Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            NodeList nodes = doc.getDocumentElement().getElementsByTagName("attribute");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                NodeList values = e.getElementsByTagName("value");
                // Only the first value element counts. It gives its text, so an empty value
                // element gives "" rather than null.
                String value = values.getLength() == 0 ? null : values.item(0).getTextContent();
                // A missing name or type attribute gives "" (DOM getAttribute).
                entries.add(new Entry(e.getAttribute("name"), e.getAttribute("type"), value));
            }
        } catch (Exception e) {
            // Any parse failure becomes an IllegalArgumentException.
            throw new IllegalArgumentException("Bad configuration element content : " + e.getMessage(), e);
        }
        return entries;
    }

    static String writeEntries(Iterable<Entry> entries) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("config-element");
            doc.appendChild(root);
            for (Entry entry : entries) {
                Element e = doc.createElement("attribute");
                e.setAttribute("name", entry.key);
                // A null type is written as "", so it reads back as "" and not null.
                e.setAttribute("type", entry.type == null ? "" : entry.type);
                if (entry.value != null) {
                    Element v = doc.createElement("value");
                    // CDATA keeps markup characters in the value as they are.
                    v.appendChild(doc.createCDATASection(entry.value));
                    e.appendChild(v);
                }
                root.appendChild(e);
            }
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            StringWriter w = new StringWriter();
            t.transform(new DOMSource(doc), new StreamResult(w));
            return w.toString();
        } catch (Exception e) {
            throw new IllegalStateException("Unable to write configuration element content : " + e.getMessage(), e);
        }
    }

    /**
     * LinkedHashMap keeps the content order. For a duplicate key the last entry wins but keeps the
     * first one's position.
     */
    private static Map<String, Entry> entriesOf(ConfigurationElement element) {
        Map<String, Entry> map = new LinkedHashMap<String, Entry>();
        ConfigurationElementContent content = element.getConfigurationElementContent();
        if (content != null) {
            for (Entry entry : readEntries(content.getXmlContent())) {
                map.put(entry.key, entry);
            }
        }
        return map;
    }

    /**
     * The content of the element with its keys and types but without any value.
     */
    public static String createContentWithoutAttributeValues(ConfigurationElement element) {
        List<Entry> entries = new ArrayList<Entry>();
        for (Entry entry : entriesOf(element).values()) {
            entries.add(new Entry(entry.key, entry.type, null));
        }
        return writeEntries(entries);
    }

    /**
     * Content of an import over an existing element: the keys of both, the imported values
     * replacing the existing ones.
     */
    public static String overrideExistingKeys(ConfigurationElement existing, ConfigurationElement imported) {
        // Example: existing a=1, b=2 and imported b=3, c=4 give a=1, b=3, c=4 in that order. An
        // imported key without a value clears the existing value.
        Map<String, Entry> merged = entriesOf(existing);
        for (Entry entry : entriesOf(imported).values()) {
            merged.put(entry.key, entry);
        }
        return writeEntries(merged.values());
    }

    /**
     * Content of an import over an existing element that keeps the existing values: the new keys
     * of the import are added without value.
     */
    public static String mergeKeysAndIgnoreNewValues(ConfigurationElement existing, ConfigurationElement imported) {
        // Example: existing a=1, b=2 and imported b=3, c=4 give a=1, b=2, c with no value.
        Map<String, Entry> merged = entriesOf(existing);
        for (Entry entry : entriesOf(imported).values()) {
            if (!merged.containsKey(entry.key)) {
                merged.put(entry.key, new Entry(entry.key, entry.type, null));
            }
        }
        return writeEntries(merged.values());
    }

    /**
     * The category at the path ("category/sub-category"), or null when a part does not exist.
     */
    public static ConfigurationElementCategory getConfigurationElementCategoryForPath(String path, IVSOFactory factory)
            throws RemoteException, DunesServerException {
        if (path == null) {
            return null;
        }
        List<ConfigurationElementCategory> level = factory.getRootConfigurationElementCategorys();
        ConfigurationElementCategory found = null;
        // Empty parts are skipped, so "/a//b/" is found like "a/b". An empty path or one made only
        // of slashes gives null. Names must match exactly, and at each level the first match wins.
        for (String name : path.split("/")) {
            if (name.trim().length() == 0) {
                continue;
            }
            found = null;
            for (ConfigurationElementCategory category : level) {
                if (name.equals(category.getName())) {
                    found = category;
                    break;
                }
            }
            if (found == null) {
                return null;
            }
            level = factory.getConfigurationElementCategorys(found);
        }
        return found;
    }
}

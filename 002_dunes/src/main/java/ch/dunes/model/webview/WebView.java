package ch.dunes.model.webview;

import ch.dunes.model.AlreadyRegisteredException;
import ch.dunes.model.IPackageable;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.dunes.DunesObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A web view: a web site published by the server under a URL folder. Its files are read from the
 * web view content (a zip archive) when first used; its attributes ("links") are kept as XML.
 */
public class WebView extends DunesObject implements IPackageable {

    private static final long serialVersionUID = 1L;

    /**
     * Values meant for state; setState accepts any int.
     */
    public static final int STATE_UNPUBLISHED = 0;

    public static final int STATE_PUBLISHED = 1;

    private String name;

    private String description;

    private int state;

    private String version;

    private String allowedOperations;

    private String urlFolder;

    /**
     * Setting this XML drops the parsed list held in links.
     */
    private String xmlLinks;

    /**
     * Version of the web view format; web views below 1 use the old page layout.
     */
    public int webViewVersion;

    /**
     * Transient caches, filled on first use and rebuilt after deserialization or invalidate().
     */
    private transient Map<String, WebViewItem> items;

    private transient List<WebViewLink> links;

    public WebView() {
        super();
    }

    public WebView(String id) {
        super(id);
    }

    /**
     * Registers with the factory at once; an id that is already registered is raised as
     * IllegalStateException.
     */
    public WebView(IVSOFactory factory, String id) {
        super(id);
        try {
            register(factory);
        } catch (AlreadyRegisteredException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getVersion() {
        return version;
    }

    /**
     * In a package a web view is known by its id.
     */
    public String getPackageableId() {
        return getId();
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAllowedOperations() {
        return allowedOperations;
    }

    public void setAllowedOperations(String allowedOperations) {
        this.allowedOperations = allowedOperations;
    }

    public String getUrlFolder() {
        return urlFolder;
    }

    public void setUrlFolder(String urlFolder) {
        this.urlFolder = urlFolder;
    }

    public int getWebViewVersion() {
        return webViewVersion;
    }

    public void setWebViewVersion(int webViewVersion) {
        this.webViewVersion = webViewVersion;
    }

    public String getXmlLinks() {
        return xmlLinks;
    }

    public void setXmlLinks(String xmlLinks) {
        this.xmlLinks = xmlLinks;
        // Drop the parsed list so getWebViewLinks reads the new XML.
        this.links = null;
    }

    /**
     * The attributes of the web view, read from the links XML:
     * &lt;links&gt;&lt;link name="" type=""&gt;value&lt;/link&gt;...&lt;/links&gt;.
     */
    public List<WebViewLink> getWebViewLinks() {
        // Parsed once and cached; null or blank XML gives an empty list.
        if (links == null) {
            List<WebViewLink> list = new ArrayList<WebViewLink>();
            if (xmlLinks != null && xmlLinks.trim().length() > 0) {
                try {
                    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new InputSource(new StringReader(xmlLinks)));
                    // Link elements are found at any depth, in document order; a missing attribute
                    // reads as an empty string.
                    NodeList nodes = doc.getElementsByTagName("link");
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element e = (Element) nodes.item(i);
                        list.add(new WebViewLink(e.getAttribute("name"), e.getAttribute("type"), e.getTextContent()));
                    }
                } catch (Exception e) {
                    // Any parse error is raised unchecked, naming the web view.
                    throw new IllegalStateException("Bad attributes of web view " + name + " : " + e.getMessage(), e);
                }
            }
            // Unmodifiable so the cache cannot be changed in place; callers use setWebViewLinks.
            links = Collections.unmodifiableList(list);
        }
        return links;
    }

    /**
     * Replaces the attributes of the web view.
     */
    public void setWebViewLinks(List<WebViewLink> newLinks) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("links");
            doc.appendChild(root);
            for (WebViewLink link : newLinks) {
                Element e = doc.createElement("link");
                e.setAttribute("name", link.getName());
                e.setAttribute("type", link.getType());
                // A null value is written as empty text, so it reads back as "" rather than null.
                e.setTextContent(link.getStringValue() == null ? "" : link.getStringValue());
                root.appendChild(e);
            }
            javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
            // The stored string holds only the links element, with no XML declaration.
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter w = new StringWriter();
            t.transform(new DOMSource(doc), new StreamResult(w));
            // Going through setXmlLinks also resets the cached list.
            setXmlLinks(w.toString());
        } catch (Exception e) {
            throw new IllegalStateException("Unable to write attributes of web view " + name + " : " + e.getMessage(), e);
        }
    }

    /**
     * The files of the web view, read from its content through the factory the first time.
     */
    public Collection<WebViewItem> getWebViewItems() {
        return getItems().values();
    }

    /**
     * The file at the given path of the web view, or null.
     */
    public WebViewItem getWebViewItemForPath(String path) {
        // Keys are normalized as the archive entries were: "/css\a.css" finds "css/a.css".
        if (path == null) {
            return null;
        }
        return getItems().get(normalize(path));
    }

    /**
     * Synchronized so concurrent first calls read the archive once. Without a factory or id the
     * empty map is still cached.
     */
    private synchronized Map<String, WebViewItem> getItems() {
        if (items == null) {
            // Keeps archive order; a repeated path keeps the last entry's data at the first
            // entry's position.
            Map<String, WebViewItem> map = new LinkedHashMap<String, WebViewItem>();
            if (getVSOFactory() != null && getId() != null) {
                try {
                    WebViewContent content = getVSOFactory().getWebViewContent(this);
                    if (content != null && content.getContent() != null) {
                        readItems(content.getContent(), map);
                    }
                } catch (Exception e) {
                    throw new IllegalStateException("Unable to read the content of web view " + name + " : " + e.getMessage(), e);
                }
            }
            items = map;
        }
        return items;
    }

    /**
     * Every file entry is read fully into memory; directory entries are skipped.
     */
    private static void readItems(byte[] zip, Map<String, WebViewItem> map) throws IOException {
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int n;
                // Reads until the end of the current entry, where read returns -1.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                String path = normalize(entry.getName());
                map.put(path, WebViewItem.create(path, out.toByteArray()));
            }
        } finally {
            in.close();
        }
    }

    /**
     * Backslashes become slashes and leading slashes are dropped: "\a\b.html" gives "a/b.html".
     */
    private static String normalize(String path) {
        String p = path.replace('\\', '/');
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return p;
    }

    @Override
    public void invalidate() {
        // Both caches are dropped, so the next access reloads the archive from the factory and
        // reparses the XML.
        super.invalidate();
        items = null;
        links = null;
    }
}

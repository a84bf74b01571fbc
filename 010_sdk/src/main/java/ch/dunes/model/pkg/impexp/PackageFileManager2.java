package ch.dunes.model.pkg.impexp;

import ch.dunes.crypto.KeyStoreManager;
import ch.dunes.model.IFolder;
import ch.dunes.model.IPackageable;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.IDunesObjectContent;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.xml.XmlScriptModuleReader;
import ch.dunes.model.dunes.xml.XmlScriptModuleWriter;
import ch.dunes.model.pkg.Package;
import ch.dunes.model.pkg.PackageElement;
import ch.dunes.model.pkg.PackageExportOption;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.webview.WebViewContent;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowContent;
import ch.dunes.model.workflow.XmlWorkflowContentReader;
import ch.dunes.model.workflow.XmlWorkflowContentWriter;
import ch.dunes.util.DunesServerException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads and writes package archives: a zip with {@code package.xml} (the package and its element list),
 * one entry per element ({@code elements/N}), the signer certificate ({@code certificate.cer}) and the
 * signature of all of it made with the server key ({@code package.sig}). Workflows, actions, web views (their
 * content zip as the entry, their attributes in {@code package.xml}) and resource elements are packaged.
 */
public class PackageFileManager2 {
    /**
     * Null values are never written as attributes, so the reader sees an absent attribute as the
     * empty string.
     */
    private static final Logger log = LoggerFactory.getLogger(PackageFileManager2.class);

    static final String PACKAGE_ENTRY = "package.xml";
    static final String CERTIFICATE_ENTRY = "certificate.cer";
    static final String SIGNATURE_ENTRY = "package.sig";
    static final String ELEMENT_PREFIX = "elements/";
    static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    static final String TYPE_WORKFLOW = "Workflow";
    static final String TYPE_ACTION = "ScriptModule";
    static final String TYPE_WEBVIEW = "WebView";

    private final KeyStoreManager keyStoreManager;
    /**
     * Target owners pile up across exports until reset(); only their subject names go into
     * package.xml.
     */
    private final List<X509Certificate> targetOwners = new ArrayList<X509Certificate>();
    private PackageExportOption exportOption = new PackageExportOption();

    public PackageFileManager2(KeyStoreManager keyStoreManager) {
        this.keyStoreManager = keyStoreManager;
    }

    /**
     * Forgets the target owners and export options of a previous export.
     */
    public void reset() {
        targetOwners.clear();
        exportOption = new PackageExportOption();
    }

    /**
     * Adds a certificate of a server the package is meant for; it is listed in the package.
     */
    public void addTargetOwner(X509Certificate certificate) {
        targetOwners.add(certificate);
    }

    public void setPackageExportOption(PackageExportOption option) {
        // Null falls back to the default options, so exportOption is never null.
        this.exportOption = option != null ? option : new PackageExportOption();
    }

    /**
     * Name and description of the package in a package file, or null when it is not a package.
     */
    public static PackageInfo getPacakgeInfo(String path) throws IOException {
        // Reads the whole archive into memory. Returns null when there is no package.xml; a
        // missing name or description comes back as "".
        InputStream in = new FileInputStream(path);
        try {
            Map<String, byte[]> entries = readEntries(in);
            byte[] descriptor = entries.get(PACKAGE_ENTRY);
            if (descriptor == null) {
                return null;
            }
            Element root = parse(descriptor).getDocumentElement();
            return new PackageInfo(root.getAttribute("name"), root.getAttribute("description"), path);
        } finally {
            in.close();
        }
    }

    /**
     * Writes the package and its workflows, actions and web views, signed with the server key.
     */
    public void writePackage(OutputStream out, Package pkg, IVSOFactory factory) throws DunesServerException, IOException {
        if (pkg == null) {
            throw new DunesServerException("No package to export");
        }
        // Insertion order is both the zip order and the order signedData() joins the entries.
        // Element entries come first, then package.xml, then the certificate, so the signature
        // covers everything put before it.
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("package");
            doc.appendChild(root);
            setAttribute(root, "name", pkg.getName());
            setAttribute(root, "id", pkg.getId());
            setAttribute(root, "description", pkg.getDescription());
            setAttribute(root, "allowed-operations", exportOption.getAllowedOperations());
            for (X509Certificate target : targetOwners) {
                Element owner = doc.createElement("target-owner");
                owner.setAttribute("name", target.getSubjectX500Principal().getName());
                root.appendChild(owner);
            }
            // Registering mutates the caller's package, and the change stays after the export.
            if (pkg.getFactory() == null) {
                // a package read in the server is attached to no factory: its elements are read through this one
                pkg.register(factory);
            }
            // Only exported elements take an index, so entry names stay dense (elements/0,
            // elements/1, ...) even when an element is skipped.
            int index = 0;
            for (PackageElement packageElement : pkg.getPackageElements()) {
                IPackageable object = packageElement.getObject();
                byte[] data = elementData(object, factory);
                if (data == null) {
                    log.warn("Package '" + pkg.getName() + "' : element '" + packageElement.getUri() + "' is not exported");
                    continue;
                }
                String entryName = ELEMENT_PREFIX + (index++);
                entries.put(entryName, data);
                Element element = doc.createElement("element");
                element.setAttribute("entry", entryName);
                // Every packageable is cast to DunesObject. A ClassCastException is wrapped in
                // DunesServerException by the catch below.
                element.setAttribute("type", ((DunesObject) object).getDunesObjectName());
                setAttribute(element, "uri", packageElement.getUri().toString());
                describe(element, object);
                root.appendChild(element);
            }
            entries.put(PACKAGE_ENTRY, toBytes(doc));
            X509Certificate certificate = keyStoreManager.getSelfCertificate();
            // Without a server certificate, the archive gets neither certificate.cer nor
            // package.sig. The reader then accepts it unchecked and its certificate is null.
            if (certificate != null) {
                entries.put(CERTIFICATE_ENTRY, certificate.getEncoded());
                // The certificate is put before signing, so the signature also covers its bytes.
                entries.put(SIGNATURE_ENTRY, keyStoreManager.createSignature(signedData(entries)));
            }
        } catch (DunesServerException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new DunesServerException("Unable to write package '" + pkg.getName() + "' : " + e.getMessage(), e);
        }
        // Nothing reaches out until every entry is built, so a failure above writes no partial
        // zip. finish() leaves the caller's stream open.
        ZipOutputStream zip = new ZipOutputStream(out);
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            zip.putNextEntry(new ZipEntry(entry.getKey()));
            zip.write(entry.getValue());
            zip.closeEntry();
        }
        zip.finish();
    }

    /**
     * Reads a package archive; the signature is checked against the certificate in the archive.
     */
    public PackageImport readAndCreatePackageImport(InputStream in) throws IOException {
        Map<String, byte[]> entries = readEntries(in);
        byte[] descriptor = entries.get(PACKAGE_ENTRY);
        if (descriptor == null) {
            throw new IOException("Not a package: no " + PACKAGE_ENTRY);
        }
        X509Certificate certificate = null;
        byte[] certificateData = entries.get(CERTIFICATE_ENTRY);
        // The signature is checked only when a certificate entry is present. It is verified
        // against that certificate's own key, in the entry order of the archive.
        if (certificateData != null) {
            try {
                certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                        new ByteArrayInputStream(certificateData));
                Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
                signature.initVerify(certificate.getPublicKey());
                signature.update(signedData(entries));
                byte[] signatureData = entries.get(SIGNATURE_ENTRY);
                // With a certificate but no signature entry, the archive counts as invalid.
                if (signatureData == null || !signature.verify(signatureData)) {
                    throw new IOException("The package signature is not valid");
                }
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                // Covers a bad certificate encoding, an unknown algorithm and an unusable key.
                throw new IOException("Unable to check the package signature : " + e.getMessage(), e);
            }
        }
        Element root = parse(descriptor).getDocumentElement();
        // The id attribute written on export is not read back, so the package gets no id from the
        // archive.
        Package pkg = new Package(null);
        pkg.setName(root.getAttribute("name"));
        pkg.setDescription(root.getAttribute("description"));
        // When the attribute is absent, the Package default is kept.
        if (root.hasAttribute("allowed-operations")) {
            pkg.setAllowedOperations(root.getAttribute("allowed-operations"));
        }
        PackageImport packageImport = new PackageImport(pkg);
        packageImport.setCertificate(certificate);
        // Matches "element" tags at any depth, in document order, so elements keep their export
        // order.
        NodeList nodes = root.getElementsByTagName("element");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            byte[] data = entries.get(element.getAttribute("entry"));
            // A descriptor entry with no matching zip entry fails the whole read.
            if (data == null) {
                throw new IOException("Package element '" + element.getAttribute("entry") + "' is missing");
            }
            PackageImportElement importElement = readElement(element, data);
            // Unsupported types are skipped, not fatal.
            if (importElement != null) {
                packageImport.addElement(importElement);
            }
        }
        return packageImport;
    }

    private PackageImportElement readElement(Element element, byte[] data) throws IOException {
        String type = element.getAttribute("type");
        // An absent category-path is "" and gives an empty array.
        IFolder[] categories = folders(element.getAttribute("category-path"));
        // Every entry is decoded as UTF-8. Web views ignore this text and keep the raw bytes.
        String text = new String(data, "UTF-8");
        if (TYPE_WORKFLOW.equals(type)) {
            XmlWorkflowContentReader reader = new XmlWorkflowContentReader();
            Workflow workflow = (Workflow) reader.readFromXml(text);
            if (workflow == null || reader.hasError()) {
                throw new IOException("Invalid workflow in package : " + reader.getErrors());
            }
            WorkflowContent content = new WorkflowContent();
            content.setXmlContent(text);
            return new PackageImportElement(workflow, content, categories);
        }
        if (TYPE_ACTION.equals(type)) {
            XmlScriptModuleReader reader = new XmlScriptModuleReader();
            ScriptModule module = (ScriptModule) reader.readFromXml(text);
            if (module == null || reader.hasError()) {
                throw new IOException("Invalid action in package");
            }
            return new PackageImportElement(module, module.getScriptModuleContent(), categories);
        }
        if (TYPE_WEBVIEW.equals(type)) {
            WebView webView = new WebView(element.hasAttribute("id") ? element.getAttribute("id") : null);
            webView.setName(element.getAttribute("name"));
            webView.setVersion(element.getAttribute("version"));
            webView.setDescription(element.getAttribute("description"));
            webView.setUrlFolder(element.getAttribute("url-folder"));
            // A missing or non-numeric state or webview-version throws NumberFormatException. It
            // is not caught here and leaves readAndCreatePackageImport unchecked.
            webView.setState(Integer.parseInt(element.getAttribute("state")));
            webView.setWebViewVersion(Integer.parseInt(element.getAttribute("webview-version")));
            webView.setAllowedOperations(element.getAttribute("allowed-operations"));
            webView.setXmlLinks(element.getAttribute("links"));
            WebViewContent content = new WebViewContent();
            content.setContent(data);
            return new PackageImportElement(webView, content, categories);
        }
        log.warn("Package element of type '" + type + "' is not supported and is skipped");
        return null;
    }

    /**
     * Null means "not exported": unsupported types, and web views without content.
     */
    private byte[] elementData(IPackageable object, IVSOFactory factory) throws Exception {
        if (object instanceof Workflow) {
            Workflow workflow = (Workflow) object;
            if (workflow.getFactory() == null) {
                // like its package, a workflow found in the server is attached to no factory: read through this one
                workflow.register(factory);
            }
            // Content must be loaded before the writer serializes it.
            workflow.loadContent();
            return new XmlWorkflowContentWriter().getXmlContentFromWorkflow(workflow).getBytes("UTF-8");
        }
        if (object instanceof ScriptModule) {
            ScriptModule module = (ScriptModule) object;
            // Action content is fetched from the factory only when not yet loaded; it is set on
            // the caller's object.
            if (module.getScriptModuleContent() == null) {
                module.setDunesObjectContent(factory.getScriptModuleContent(module));
            }
            return XmlScriptModuleWriter.getXmlString(module).getBytes("UTF-8");
        }
        if (object instanceof WebView) {
            WebViewContent content = factory.getWebViewContent((WebView) object);
            return content != null ? content.getContent() : null;
        }
        return null;
    }

    /**
     * Writes the attributes readElement() reads back. Nulls are omitted.
     */
    private void describe(Element element, IPackageable object) {
        setAttribute(element, "id", ((DunesObject) object).getId());
        setAttribute(element, "name", object.getName());
        setAttribute(element, "version", object.getVersion());
        if (object instanceof Workflow) {
            WorkflowCategory category = ((Workflow) object).getWorkflowCategory();
            setAttribute(element, "category-path", category != null ? category.getPath() : null);
        } else if (object instanceof ScriptModule) {
            // An action stores only its module name as its path; the importer uses the last
            // folder.
            setAttribute(element, "category-path", ((ScriptModule) object).getScriptModuleCategoryName());
        } else if (object instanceof WebView) {
            WebView webView = (WebView) object;
            setAttribute(element, "description", webView.getDescription());
            setAttribute(element, "url-folder", webView.getUrlFolder());
            // Written in decimal so Integer.parseInt reads it back.
            setAttribute(element, "state", String.valueOf(webView.getState()));
            setAttribute(element, "webview-version", String.valueOf(webView.getWebViewVersion()));
            setAttribute(element, "allowed-operations", webView.getAllowedOperations());
            setAttribute(element, "links", webView.getXmlLinks());
        }
    }

    /**
     * The category path "a/b/c" as folders, from the root down.
     */
    private static IFolder[] folders(String path) {
        if (path == null || path.length() == 0) {
            return new IFolder[0];
        }
        String[] names = path.split("/");
        IFolder[] result = new IFolder[names.length];
        IFolder parent = null;
        for (int i = 0; i < names.length; i++) {
            final String name = names[i];
            final IFolder parentFolder = parent;
            result[i] = new IFolder() {
                @Override
                public String getName() {
                    return name;
                }

                @Override
                public IFolder getParentFolder() {
                    return parentFolder;
                }
            };
            parent = result[i];
        }
        return result;
    }

    /**
     * For each entry except the signature, the name bytes then the content, with no separators.
     * The result depends on entry order: "a"->[1], "b"->[2] gives 'a',1,'b',2.
     */
    private static byte[] signedData(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            if (SIGNATURE_ENTRY.equals(entry.getKey())) {
                continue;
            }
            out.write(entry.getKey().getBytes("UTF-8"));
            out.write(entry.getValue());
        }
        return out.toByteArray();
    }

    /**
     * Whole archive in memory; the stream is not closed here. A repeated name replaces the earlier
     * bytes but keeps the first position in the map. Directory entries become empty arrays.
     */
    private static Map<String, byte[]> readEntries(InputStream in) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry entry;
        byte[] buffer = new byte[8192];
        while ((entry = zip.getNextEntry()) != null) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            int n;
            while ((n = zip.read(buffer)) > 0) {
                data.write(buffer, 0, n);
            }
            entries.put(entry.getName(), data.toByteArray());
        }
        return entries;
    }

    private static Document parse(byte[] xml) throws IOException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Descriptors with a DOCTYPE are refused and surface as IOException.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        } catch (Exception e) {
            throw new IOException("Invalid package descriptor : " + e.getMessage(), e);
        }
    }

    private static byte[] toBytes(Document doc) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // Matches the getBytes("UTF-8") below, so the XML declaration agrees with the bytes.
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        StringWriter out = new StringWriter();
        transformer.transform(new DOMSource(doc), new StreamResult(out));
        return out.toString().getBytes("UTF-8");
    }

    private static void setAttribute(Element element, String name, String value) {
        if (value != null) {
            element.setAttribute(name, value);
        }
    }

    /**
     * The content held by an import element, cast to the given kind.
     */
    static <T extends IDunesObjectContent> T content(PackageImportElement element, Class<T> kind) {
        IDunesObjectContent content = element.getToImportContent();
        return kind.isInstance(content) ? kind.cast(content) : null;
    }
}

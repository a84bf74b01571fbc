package ch.dunes.model.pkg.impexp;

import ch.dunes.crypto.KeyStoreManager;
import ch.dunes.model.IFolder;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.dunes.ScriptModuleContent;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.pkg.Package;
import ch.dunes.model.pkg.PackageContent;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.webview.WebViewContent;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowContent;
import ch.dunes.util.DunesServerException;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Imports a read package into the server: the signer certificate when asked, the elements marked for
 * import (into their categories, created when missing), and the package itself with the list of its
 * elements.
 */
public final class PackageImporterHelper {
    private static final Logger log = LoggerFactory.getLogger(PackageImporterHelper.class);

    private PackageImporterHelper() {
    }

    /**
     * Order: certificate, then elements, then the package content listing them. An element that is
     * neither imported nor matched on the server drops out of the package.
     */
    public static Package importPackageImport(IVSOFactory factory, PackageImport packageImport, KeyStoreManager ksm)
            throws RemoteException, DunesServerException {
        if (packageImport.isImportCertificate() && packageImport.getCertificate() != null) {
            factory.importCertificate(packageImport.getCertificate(), false);
        }
        List<DunesObject> members = new ArrayList<DunesObject>();
        for (PackageImportElement element : packageImport.getElements()) {
            DunesObject object = element.isImportIt() ? importElement(factory, element) : element.getFactoryObject();
            // An import returning null falls back to the existing server object.
            if (object == null) {
                object = element.getFactoryObject();
            }
            if (object != null) {
                members.add(object);
            }
        }
        Package toImport = packageImport.getToImportPackage();
        PackageContent content = new PackageContent(null);
        content.setXmlContent(elementList(members));
        // Matched by name, not id. An existing package keeps its name and gets the new description
        // and a replaced element list.
        Package existing = factory.getPackageForName(toImport.getName());
        if (existing != null) {
            existing.setDescription(toImport.getDescription());
            content.setPackageId(existing.getId());
            factory.updatePackageWithContent(existing, content);
            // Invalidated after the update so its cached state is not reused.
            existing.invalidate();
            log.info("Package '" + existing.getName() + "' updated with " + members.size() + " element(s)");
            return existing;
        }
        Package inserted = factory.insertNewPackage(toImport, content);
        log.info("Package '" + toImport.getName() + "' imported with " + members.size() + " element(s)");
        return inserted;
    }

    private static DunesObject importElement(IVSOFactory factory, PackageImportElement element)
            throws RemoteException, DunesServerException {
        DunesObject object = element.getToImportObject();
        if (object instanceof Workflow) {
            Workflow workflow = (Workflow) object;
            // Resolving the category may create categories even if the import then fails.
            workflow.setWorkflowCategory(workflowCategory(factory, element.getToImportCategories()));
            WorkflowContent content = PackageFileManager2.content(element, WorkflowContent.class);
            // a package holds no version history: the element starts an empty one
            return factory.importWorkflow(workflow, content, VersionHistory.newWithXmlContent(null), null);
        }
        if (object instanceof ScriptModule) {
            ScriptModule module = (ScriptModule) object;
            module.setScriptModuleCategory(scriptModuleCategory(factory, element.getToImportCategories()));
            ScriptModuleContent content = PackageFileManager2.content(element, ScriptModuleContent.class);
            return factory.importScriptModule(module, content, VersionHistory.newWithXmlContent(null), null);
        }
        if (object instanceof WebView) {
            WebViewContent content = PackageFileManager2.content(element, WebViewContent.class);
            // Web views take no category.
            return factory.importWebView((WebView) object, content, VersionHistory.newWithXmlContent(null), null);
        }
        log.warn("Package element '" + object + "' cannot be imported");
        return null;
    }

    /**
     * Walks the path from the root, matching names exactly at each level; the first match wins and
     * missing levels are created under the current one. "a/b" finds or creates a at the root, then
     * b under a. An empty path returns null.
     */
    private static WorkflowCategory workflowCategory(IVSOFactory factory, IFolder[] path)
            throws RemoteException, DunesServerException {
        WorkflowCategory current = null;
        for (IFolder folder : path) {
            Collection<WorkflowCategory> children = current == null ? factory.getRootWorkflowCategorys()
                    : factory.getWorkflowCategorys(current);
            WorkflowCategory found = null;
            if (children != null) {
                for (WorkflowCategory child : children) {
                    if (folder.getName().equals(child.getName())) {
                        found = child;
                        break;
                    }
                }
            }
            if (found == null) {
                WorkflowCategory category = new WorkflowCategory();
                category.setName(folder.getName());
                category.setParentWorkflowCategory(current);
                found = factory.insertWorkflowCategory(category);
            }
            current = found;
        }
        return current;
    }

    private static ScriptModuleCategory scriptModuleCategory(IVSOFactory factory, IFolder[] path)
            throws RemoteException, DunesServerException {
        // Only the last folder name is used, looked up across all modules by name.
        if (path.length == 0) {
            throw new DunesServerException("Action without module in package");
        }
        String name = path[path.length - 1].getName();
        ScriptModuleCategory category = factory.getScriptModuleCategoryForName(name);
        if (category == null) {
            category = new ScriptModuleCategory();
            category.setName(name);
            category = factory.insertScriptModuleCategory(category);
        }
        return category;
    }

    /**
     * The package content: {@code <package><element uri="..."/>...</package>}.
     */
    private static String elementList(List<DunesObject> members) throws DunesServerException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("package");
            doc.appendChild(root);
            for (DunesObject member : members) {
                Element element = doc.createElement(Package.ELEMENT_TAG);
                element.setAttribute(Package.URI_ATTRIBUTE, URIGenerator.toUri(member).toString());
                root.appendChild(element);
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (UnsupportedEncodingException e) {
            throw new DunesServerException("Unable to write the package content : " + e.getMessage(), e);
        } catch (Exception e) {
            throw new DunesServerException("Unable to write the package content : " + e.getMessage(), e);
        }
    }
}

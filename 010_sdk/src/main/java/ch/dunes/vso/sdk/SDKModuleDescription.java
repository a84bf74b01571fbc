package ch.dunes.vso.sdk;

import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.SDKFinderException;
import ch.dunes.model.webview.WebviewComponentsLibrary;
import ch.dunes.vso.sdk.api.SDKFinderProperty;
import ch.dunes.vso.sdk.api.SDKRuntimeFinderDefinition;
import ch.dunes.vso.sdk.install.AbstractInstallationAction;
import ch.dunes.vso.sdk.install.InstallationActionFactory;
import ch.dunes.vso.sdk.policy.SDKFinderGauge;
import ch.dunes.vso.sdk.policy.SDKFinderTrigger;
import ch.dunes.vso.sdk.policy.SDKTriggerProperty;
import ch.dunes.vso.sdk.scripting.SDKConstructor;
import ch.dunes.vso.sdk.scripting.SDKMapping;
import ch.dunes.vso.sdk.scripting.SDKObjectDescription;
import ch.dunes.vso.sdk.scripting.SDKParameter;
import ch.dunes.vso.sdk.xml.AlreadyExistsException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.mozilla.javascript.Scriptable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One installed plug-in: its descriptor ({@code VSO-INF/vso.xml}: module, finder datasources, finders,
 * scripting objects, installation actions), its class loader (lib/*.jar, classes/, commons/resources/) and
 * the wrapping of its objects for scripts.
 */
public class SDKModuleDescription implements IWrapperFactory {
    private static final Logger log = LoggerFactory.getLogger(SDKModuleDescription.class);

    /**
     * Relative to the plug-in root directory.
     */
    public static final String DESCRIPTOR = "VSO-INF/vso.xml";

    private final File rootDirectory;
    private String moduleName;
    private String displayName;
    private String version;
    private String description;
    private String imagePath;
    private String inventoryRootType;
    private WebviewComponentsLibrary webviewComponentLibrary;
    private ClassLoader classLoader;
    /**
     * Kept in declaration order. A later datasource with the same name replaces the earlier one.
     */
    private final Map<String, SDKDatasource> datasources = new LinkedHashMap<String, SDKDatasource>();
    /**
     * Lookups and run-time changes lock this list. getFinders returns the live list without
     * locking.
     */
    private final List<SDKFinder> finders = new ArrayList<SDKFinder>();
    /**
     * Keyed by scripting name, so a later object with the same name replaces the earlier one.
     */
    private final Map<String, SDKObjectDescription> scriptingObjects = new LinkedHashMap<String, SDKObjectDescription>();
    private final List<AbstractInstallationAction> installationActions = new ArrayList<AbstractInstallationAction>();

    /**
     * Reads the plug-in in the given (unpacked) folder.
     */
    public SDKModuleDescription(File rootDirectory, ClassLoader parentClassLoader) throws IOException, SAXException {
        this.rootDirectory = rootDirectory;
        // Built before parsing because installation actions read from the descriptor receive this
        // class loader.
        this.classLoader = createClassLoader(rootDirectory, parentClassLoader);
        File descriptor = new File(rootDirectory, DESCRIPTOR);
        if (!descriptor.isFile()) {
            throw new IOException("No plug-in descriptor '" + descriptor + "'");
        }
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Entities in the descriptor are not resolved from external files or URLs.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser parser = factory.newSAXParser();
            parser.parse(descriptor, new DescriptorHandler());
        } catch (javax.xml.parsers.ParserConfigurationException e) {
            throw new SAXException(e);
        }
        // The descriptor must have a module element with a name attribute.
        if (moduleName == null) {
            throw new SAXException("Plug-in descriptor '" + descriptor + "' has no module name");
        }
    }

    public File getRootDirectory() {
        return rootDirectory;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getDisplayName() {
        // Falls back to the module name when no display name is declared.
        return displayName != null ? displayName : moduleName;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getInventoryRootType() {
        return inventoryRootType;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public WebviewComponentsLibrary getWebviewComponentLibrary() {
        return webviewComponentLibrary;
    }

    public Collection<SDKDatasource> getDatasources() {
        return datasources.values();
    }

    public List<SDKFinder> getFinders() {
        return finders;
    }

    public Collection<SDKObjectDescription> getScriptingObjects() {
        return scriptingObjects.values();
    }

    public List<AbstractInstallationAction> getInstallationActions() {
        return installationActions;
    }

    /**
     * The finder serving the given type (without the module prefix), or null.
     */
    public SDKFinder getFinderWithType(String type) {
        synchronized (finders) {
            for (SDKFinder finder : finders) {
                if (finder.acceptsType(type)) {
                    // The first finder in list order wins. getByType lets a dynamic-types finder
                    // hand back the finder for the sub-type.
                    return finder.getByType(type);
                }
            }
        }
        return null;
    }

    /**
     * Adds or replaces the finders a datasource declares at run time.
     */
    public void setRuntimeFinders(Collection<SDKRuntimeFinderDefinition> definitions, String datasourceName) {
        // Null for an unknown datasource name; the new finders then fail on every plug-in call.
        SDKDatasource datasource = datasources.get(datasourceName);
        synchronized (finders) {
            for (SDKRuntimeFinderDefinition definition : definitions) {
                SDKFinder existing = null;
                // Keeps the last finder of that type. Removing after the loop avoids a
                // ConcurrentModificationException.
                for (SDKFinder finder : finders) {
                    if (finder.getType().equals(definition.getType())) {
                        existing = finder;
                    }
                }
                if (existing != null) {
                    finders.remove(existing);
                }
                // The replacement copies nothing from the old finder, so relations, events, image,
                // hidden flag and inventory children are lost.
                SDKFinder finder = new SDKFinder(this, definition.getType(), datasource);
                finder.setIdAccessor(definition.getIdAccessor());
                finder.setLinkedScriptClass(definition.getScriptName());
                finder.setDescription(definition.getDescription());
                for (SDKFinderProperty property : definition.getProperties()) {
                    finder.addFinderProperty(property);
                }
                // Added at the end, so a replaced finder moves to the back of the lookup order.
                finders.add(finder);
            }
        }
        // The count includes definitions that replaced existing finders.
        log.info("Plug-in '" + moduleName + "' : " + definitions.size() + " finder(s) declared at run time by '"
                + datasourceName + "'");
    }

    /**
     * The value of one finder-result attribute of a plug-in object.
     */
    public String getFinderResultAttributeValue(Object javaObject, String name) throws SDKFinderException {
        SDKFinder finder = getFinderForObject(javaObject);
        if (finder == null) {
            throw new SDKFinderException("No finder in plug-in '" + moduleName + "' for object '" + javaObject + "'");
        }
        FinderResult result = finder.convertToResult(javaObject);
        return result != null ? result.get(name) : null;
    }

    /**
     * The finder whose scripting object wraps the class of the object, or null.
     */
    public SDKFinder getFinderForObject(Object javaObject) {
        if (javaObject == null) {
            return null;
        }
        // Interfaces are not considered, only the class and its superclasses.
        String scriptName = getScriptNameForClass(javaObject.getClass());
        synchronized (finders) {
            for (SDKFinder finder : finders) {
                // An object of an unmapped class matches no finder, even if a finder has no linked
                // script class.
                if (scriptName != null && scriptName.equals(finder.getLinkedScriptClass())) {
                    return finder;
                }
            }
        }
        return null;
    }

    /**
     * The image of a finder (plug-in resource), or null.
     */
    public byte[] getImageData(SDKFinder finder) throws IOException {
        // The finder's own image takes precedence. A null finder, or a finder without an image,
        // uses the module image.
        String path = finder != null && finder.getImagePath() != null ? finder.getImagePath() : imagePath;
        if (path == null) {
            return null;
        }
        // Class loader resource names take no leading slash, so "/img/a.png" is looked up as
        // "img/a.png".
        InputStream in = classLoader.getResourceAsStream(path.startsWith("/") ? path.substring(1) : path);
        if (in == null) {
            // Falls back to a file under the plug-in root when the class loader has no such
            // resource.
            File file = new File(rootDirectory, path);
            if (!file.isFile()) {
                return null;
            }
            in = new java.io.FileInputStream(file);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read blocks until at least one byte or returns -1 at end, so the loop stops only at
            // end of stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Closes whichever stream was opened, resource or file, even when reading fails.
            in.close();
        }
    }

    /**
     * Defines the scripting objects of the plug-in in the scope.
     */
    public void defineInScope(Scriptable scope) {
        for (SDKObjectDescription object : scriptingObjects.values()) {
            try {
                // Loaded from the plug-in class loader without running static initialisers.
                Class<?> clazz = Class.forName(object.getJavaClassName(), false, classLoader);
                DynamicWrapper wrapper = DynamicWrapper.defineWrapper(scope, object.getScriptingName(), clazz, this);
                object.applyMapping(wrapper);
            } catch (ClassNotFoundException e) {
                log.warn("Plug-in '" + moduleName + "' : class '" + object.getJavaClassName() + "' of scripting object '"
                        + object.getScriptingName() + "' not found");
            }
        }
    }

    public void undefineInScope(Scriptable scope) {
        for (SDKObjectDescription object : scriptingObjects.values()) {
            DynamicWrapper.undefineWrapper(scope, object.getScriptingName());
        }
    }

    @Override
    public Object wrapObject(Object o, Scriptable scope, String className) {
        // An explicit class name wins. Otherwise the nearest mapped class in the hierarchy is
        // used.
        String scriptName = className != null ? className : getScriptNameForClass(o.getClass());
        if (scriptName == null) {
            // Objects with no mapping, or no defined wrapper, are returned unwrapped.
            return o;
        }
        DynamicWrapper wrapper = DynamicWrapper.createInstance(scope, scriptName);
        if (wrapper == null) {
            return o;
        }
        wrapper.setJavaObject(o);
        return wrapper;
    }

    @Override
    public Object unwrapObject(Object o) {
        if (o instanceof DynamicWrapper) {
            return ((DynamicWrapper) o).getJavaObject();
        }
        // Anything that is not a DynamicWrapper gives null, not the object itself.
        return null;
    }

    @Override
    public ClassLoader getWrapperClassLoader() {
        return classLoader;
    }

    @Override
    public String getWrapperName() {
        return moduleName;
    }

    private String getScriptNameForClass(Class<?> clazz) {
        // Starts at the object's own class, so a mapping for a subclass wins over one for its
        // superclass.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (SDKObjectDescription object : scriptingObjects.values()) {
                if (c.getName().equals(object.getJavaClassName())) {
                    return object.getScriptingName();
                }
            }
        }
        return null;
    }

    private static ClassLoader createClassLoader(File root, ClassLoader parent) throws MalformedURLException {
        List<URL> urls = new ArrayList<URL>();
        File lib = new File(root, "lib");
        // listFiles returns null when lib is missing. Jars are added in directory listing order,
        // which is unspecified.
        File[] jars = lib.listFiles();
        if (jars != null) {
            for (File jar : jars) {
                if (jar.getName().endsWith(".jar")) {
                    urls.add(jar.toURI().toURL());
                }
            }
        }
        // Added even when absent. Standard delegation tries the parent first, then the jars, then
        // classes/, then commons/resources/.
        urls.add(new File(root, "classes").toURI().toURL());
        urls.add(new File(root, "commons/resources").toURI().toURL());
        return new URLClassLoader(urls.toArray(new URL[urls.size()]), parent);
    }

    private static boolean flag(Attributes att, String name, boolean defaultValue) {
        String value = att.getValue(name);
        // Only "true", in any case, is true. For example, "yes" gives false.
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    private static long duration(Attributes att, String name, long defaultValue) {
        String value = att.getValue(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Unparsable values fall back silently to the default. For example, "30s" keeps the
            // default.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Reads the descriptor into this module.
     */
    private class DescriptorHandler extends DefaultHandler {
        private final StringBuilder text = new StringBuilder();
        private SDKFinder finder;
        private SDKFinderTrigger trigger;
        private SDKFinderGauge gauge;
        private SDKObjectDescription object;
        private SDKConstructor constructor;
        private SDKMapping method;
        private boolean inInstallation;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes att) throws SAXException {
            // Text is reset at every start and end tag, so an element's content is only the text
            // after its last child.
            text.setLength(0);
            if ("module".equals(qName)) {
                moduleName = att.getValue("name");
                displayName = att.getValue("display-name");
                version = att.getValue("version");
                imagePath = att.getValue("image");
            } else if ("webview-components-library".equals(qName)) {
                webviewComponentLibrary = new WebviewComponentsLibrary(att.getValue("prefix"), att.getValue("specification-path"));
            } else if ("inventory".equals(qName)) {
                inventoryRootType = att.getValue("type");
            } else if ("finder-datasource".equals(qName)) {
                readDatasource(att);
            } else if ("finder".equals(qName)) {
                readFinder(att);
            } else if ("property".equals(qName) && finder != null) {
                SDKFinderProperty property = new SDKFinderProperty(att.getValue("name"), att.getValue("display-name"),
                        att.getValue("bean-property"), att.getValue("property-accessor"));
                property.setDescription(att.getValue("description"));
                property.setPossibleResultType(att.getValue("linked-type"));
                property.setHidden(flag(att, "hidden", false));
                property.setShowInColumn(flag(att, "show-in-column", true));
                property.setShowInDescription(flag(att, "show-in-description", true));
                finder.addFinderProperty(property);
            } else if ("relation".equals(qName) && finder != null) {
                SDKFinderRelation relation = new SDKFinderRelation(att.getValue("name"), att.getValue("type"));
                relation.setDisplayName(att.getValue("display-name"));
                if (att.getValue("cardinality") != null) {
                    relation.setCardinalityAsString(att.getValue("cardinality"));
                }
                finder.addFinderRelation(relation);
            } else if ("relation-link".equals(qName) && finder != null) {
                finder.getInventoryChildren().add(att.getValue("name"));
            } else if ("trigger".equals(qName) && finder != null) {
                trigger = new SDKFinderTrigger(att.getValue("name"));
                trigger.setDescription(att.getValue("description"));
                finder.addFinderEvent(trigger);
            } else if ("trigger-property".equals(qName) && trigger != null) {
                SDKTriggerProperty property = new SDKTriggerProperty(att.getValue("name"), att.getValue("type"));
                property.setDisplayName(att.getValue("display-name"));
                property.setDescription(att.getValue("description"));
                trigger.addTriggerProperty(property);
            } else if ("gauge".equals(qName) && finder != null) {
                // Gauge names get a prefix; for example, "cpu" becomes "Threshold.cpu".
                gauge = new SDKFinderGauge("Threshold." + att.getValue("name"));
                gauge.setDescription(att.getValue("description"));
                finder.addFinderEvent(gauge);
            } else if ("object".equals(qName)) {
                object = new SDKObjectDescription(att.getValue("script-name"), att.getValue("java-class"));
                object.setStrict(flag(att, "strict", false));
                object.setSingletonName(att.getValue("singleton-name"));
                object.setSingletonDatasource(att.getValue("singleton-datasource"));
            } else if ("constructor".equals(qName) && object != null) {
                constructor = new SDKConstructor();
            } else if (("attribute".equals(qName) || "method".equals(qName)) && object != null) {
                int kind = "attribute".equals(qName) ? SDKMapping.TYPE_ATTRIBUTE : SDKMapping.TYPE_METHOD;
                method = new SDKMapping(kind, att.getValue("script-name"), att.getValue("java-name"));
                method.setReturnType(att.getValue("return-type"));
                method.setReadonly(flag(att, "read-only", false));
                method.setShowInApi(flag(att, "show-in-api", true));
            } else if ("parameter".equals(qName)) {
                SDKParameter parameter = new SDKParameter(att.getValue("name"), att.getValue("type"));
                parameter.setDescription(att.getValue("description"));
                if (method != null) {
                    method.addSDKParameter(parameter);
                } else if (constructor != null) {
                    constructor.addSDKParameter(parameter);
                }
            } else if ("installation".equals(qName)) {
                inInstallation = true;
            } else if ("action".equals(qName) && inInstallation) {
                readAction(att);
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            String content = text.toString().trim();
            text.setLength(0);
            // The description goes to the innermost open element, in this order: mapping,
            // constructor, object, finder, module. Empty text is ignored.
            if ("description".equals(qName) && content.length() > 0) {
                if (method != null) {
                    method.setDescription(content);
                } else if (constructor != null) {
                    constructor.setDescription(content);
                } else if (object != null) {
                    object.setDescription(content);
                } else if (finder != null) {
                    finder.setDescription(content);
                } else {
                    description = content;
                }
            } else if ("finder".equals(qName)) {
                finder = null;
            } else if ("trigger".equals(qName)) {
                trigger = null;
            } else if ("gauge".equals(qName)) {
                gauge = null;
            } else if ("constructor".equals(qName) && object != null && constructor != null) {
                object.addConstructor(constructor);
                constructor = null;
            } else if (("attribute".equals(qName) || "method".equals(qName)) && object != null && method != null) {
                try {
                    object.addMapping(method);
                } catch (AlreadyExistsException e) {
                    log.warn("Plug-in '" + moduleName + "' : " + e.getMessage());
                }
                method = null;
            } else if ("object".equals(qName) && object != null) {
                scriptingObjects.put(object.getScriptingName(), object);
                object = null;
            } else if ("installation".equals(qName)) {
                inInstallation = false;
            }
        }

        private void readDatasource(Attributes att) {
            String name = att.getValue("name");
            SDKDatasource datasource = new SDKDatasource(SDKModuleDescription.this, name);
            datasource.setAdaptorClassName(att.getValue("adaptor-class"));
            // Concurrent calls are allowed unless concurrent-call is set to something other than
            // "true".
            datasource.setAllowsConcurrentCall(flag(att, "concurrent-call", true));
            // Only "timeout", in any case, changes the mode. Any other value keeps the datasource
            // default.
            if ("timeout".equalsIgnoreCase(att.getValue("invoker-mode"))) {
                datasource.setInvokerMode(SDKDatasource.InvokerMode.TIMEOUT);
            }
            datasource.setAnonymousLoginMode(att.getValue("anonymous-login-mode"));
            // Each missing or unparsable timeout keeps the datasource's default.
            datasource.setFindTimeout(duration(att, "timeout-find", datasource.getFindTimeout()));
            datasource.setFindAllTimeout(duration(att, "timeout-find-all", datasource.getFindAllTimeout()));
            datasource.setFetchRelationTimeout(duration(att, "timeout-fetch-relation", datasource.getFetchRelationTimeout()));
            datasource.setHasChildrenInRelationTimeout(duration(att, "timeout-has-children-in-relation",
                    datasource.getHasChildrenInRelationTimeout()));
            datasource.setExecutePluginCommandTimeout(duration(att, "timeout-execute-plugin-command",
                    datasource.getExecutePluginCommandTimeout()));
            // A datasource redeclared with the same name replaces the earlier entry.
            datasources.put(name, datasource);
        }

        private void readFinder(Attributes att) throws SAXException {
            String type = att.getValue("type");
            if (type == null) {
                throw new SAXException("Plug-in '" + moduleName + "' : finder without type");
            }
            // The datasource must be declared earlier in the document. Otherwise this is null and
            // plug-in calls fail.
            SDKDatasource datasource = datasources.get(att.getValue("datasource"));
            if (flag(att, "dynamic-types", false)) {
                finder = new SDKDynamicTypesFinder(SDKModuleDescription.this, type, datasource);
            } else {
                finder = new SDKFinder(SDKModuleDescription.this, type, datasource);
            }
            finder.setIdAccessor(att.getValue("id-accessor"));
            finder.setLinkedScriptClass(att.getValue("script-object"));
            finder.setImagePath(att.getValue("image"));
            finder.setHidden(flag(att, "hidden", false));
            // Added at the start tag. Properties, relations and events read later are attached to
            // this same object.
            finders.add(finder);
        }

        private void readAction(Attributes att) throws SAXException {
            try {
                // Any of these failures aborts the whole descriptor parse.
                AbstractInstallationAction action = InstallationActionFactory.getSharedFactory().createAction(att);
                action.setPluginClassLoader(classLoader);
                installationActions.add(action);
            } catch (InstantiationException e) {
                throw new SAXException("Plug-in '" + moduleName + "' : unable to create installation action", e);
            } catch (IllegalAccessException e) {
                throw new SAXException("Plug-in '" + moduleName + "' : unable to create installation action", e);
            } catch (IllegalArgumentException e) {
                throw new SAXException("Plug-in '" + moduleName + "' : " + e.getMessage());
            }
        }
    }
}

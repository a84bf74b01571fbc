package ch.dunes.model.dunes.xml;

import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleContent;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads an action (script module) from the XML written by {@link XmlScriptModuleWriter}. Problems do not
 * throw: they are reported by {@link #hasError()}.
 */
public class XmlScriptModuleReader {
    private static final Logger log = LoggerFactory.getLogger(XmlScriptModuleReader.class);

    /**
     * Results of the last read; reset at the start of every read, so one reader must not be shared
     * between threads.
     */
    private boolean error;
    private String scriptModuleScript;
    private String scriptModuleCategoryName;

    public XmlScriptModuleReader() {
    }

    /**
     * A new action with its content (script) read from the XML, or null when the XML is not an action.
     */
    public Object readFromXml(String xml) {
        ScriptModule module = new ScriptModule();
        // A null result always comes with hasError() true.
        if (!readScriptModuleFromFileContent(module, xml)) {
            return null;
        }
        // The script may be null when the XML has no script element.
        ScriptModuleContent content = new ScriptModuleContent();
        content.setScript(scriptModuleScript);
        module.setDunesObjectContent(content);
        return module;
    }

    /**
     * Fills the action from the XML; the script and module name read are kept in this reader.
     */
    public boolean readScriptModuleFromFileContent(ScriptModule module, String xml) {
        error = false;
        scriptModuleScript = null;
        scriptModuleCategoryName = null;
        if (xml == null || xml.trim().length() == 0) {
            return fail("Empty action content");
        }
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Any DOCTYPE makes parsing throw, so such XML ends in fail() like any other
            // unreadable input.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            Element root = doc.getDocumentElement();
            if (!XmlScriptModuleWriter.ROOT.equals(root.getNodeName())) {
                return fail("Not an action: root element is '" + root.getNodeName() + "'");
            }
            // An id already on the module wins over the one in the XML.
            if (module.getId() == null && root.hasAttribute(XmlScriptModuleWriter.ATT_ID)) {
                module.setId(root.getAttribute(XmlScriptModuleWriter.ATT_ID));
            }
            // Missing attributes set null, except mode and purpose, which keep their current value
            // when absent; a non-numeric value throws and ends in fail().
            module.setName(attribute(root, XmlScriptModuleWriter.ATT_NAME));
            module.setVersion(attribute(root, XmlScriptModuleWriter.ATT_VERSION));
            module.setResultType(attribute(root, XmlScriptModuleWriter.ATT_RESULT_TYPE));
            module.setAllowedOperations(attribute(root, XmlScriptModuleWriter.ATT_ALLOWED_OPERATIONS));
            String mode = attribute(root, XmlScriptModuleWriter.ATT_MODE);
            if (mode != null) {
                module.setMode(Integer.parseInt(mode));
            }
            String purpose = attribute(root, XmlScriptModuleWriter.ATT_PURPOSE);
            if (purpose != null) {
                module.setActionPurpose(Integer.parseInt(purpose));
            }
            scriptModuleCategoryName = attribute(root, XmlScriptModuleWriter.ATT_CATEGORY);
            module.setDescription(childText(root, XmlScriptModuleWriter.DESCRIPTION));
            String parameters = childText(root, XmlScriptModuleWriter.PARAMETERS);
            // Parameters are kept from the module when the XML has none, unlike the description.
            if (parameters != null) {
                module.setXmlParameterString(parameters);
            }
            scriptModuleScript = childText(root, XmlScriptModuleWriter.SCRIPT);
            return true;
        } catch (Exception e) {
            log.debug("Unable to read action XML", e);
            return fail("Unable to read action : " + e.getMessage());
        }
    }

    public boolean hasError() {
        return error;
    }

    public String getScriptModuleScript() {
        return scriptModuleScript;
    }

    public String getScriptModuleCategoryName() {
        return scriptModuleCategoryName;
    }

    /**
     * Returns false so callers can end with return fail(...).
     */
    private boolean fail(String message) {
        error = true;
        log.warn(message);
        return false;
    }

    private static String attribute(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    /**
     * Takes the first matching element anywhere below the parent, not only direct children.
     */
    private static String childText(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        if (nodes.getLength() == 0) {
            return null;
        }
        return nodes.item(0).getTextContent();
    }
}

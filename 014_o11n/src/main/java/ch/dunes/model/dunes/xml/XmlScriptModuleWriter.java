package ch.dunes.model.dunes.xml;

import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleContent;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes an action (script module) as XML: its attributes, description, parameters and script; read back by
 * {@link XmlScriptModuleReader}.
 */
public final class XmlScriptModuleWriter {

    /**
     * Names shared with XmlScriptModuleReader; renaming one makes XML written before unreadable by
     * the reader.
     */
    static final String ROOT = "dunes-script-module";
    static final String ATT_ID = "id";
    static final String ATT_NAME = "name";
    static final String ATT_VERSION = "version";
    static final String ATT_RESULT_TYPE = "result-type";
    static final String ATT_MODE = "mode";
    static final String ATT_PURPOSE = "action-purpose";
    static final String ATT_ALLOWED_OPERATIONS = "allowed-operations";
    static final String ATT_CATEGORY = "category-name";
    static final String DESCRIPTION = "description";
    static final String PARAMETERS = "parameters";
    static final String SCRIPT = "script";

    private XmlScriptModuleWriter() {
    }

    /**
     * Without the module (category) name.
     */
    public static String getXmlString(ScriptModule module) {
        return getXmlString(module, false);
    }

    /**
     * The XML of the action; with its module (category) name when withCategoryName is set, so that the
     * action can be restored into the same module.
     */
    public static String getXmlString(ScriptModule module, boolean withCategoryName) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement(ROOT);
            doc.appendChild(root);
            // Null text values leave the attribute out; the reader turns a missing attribute into
            // null.
            setAttribute(root, ATT_ID, module.getId());
            setAttribute(root, ATT_NAME, module.getName());
            setAttribute(root, ATT_VERSION, module.getVersion());
            setAttribute(root, ATT_RESULT_TYPE, module.getResultType());
            // Mode and purpose are numbers and always written, so the reader always finds them
            // here.
            root.setAttribute(ATT_MODE, String.valueOf(module.getMode()));
            root.setAttribute(ATT_PURPOSE, String.valueOf(module.getActionPurpose()));
            setAttribute(root, ATT_ALLOWED_OPERATIONS, module.getAllowedOperations());
            // The category name is written only on request, so plain exports carry no module name.
            if (withCategoryName) {
                setAttribute(root, ATT_CATEGORY, module.getScriptModuleCategoryName());
            }
            // Description, parameters and script go in CDATA so their text, markup included, is
            // read back as written; each is omitted when null.
            if (module.getDescription() != null) {
                Element description = doc.createElement(DESCRIPTION);
                description.appendChild(doc.createCDATASection(module.getDescription()));
                root.appendChild(description);
            }
            if (module.getXmlParameterString() != null) {
                Element parameters = doc.createElement(PARAMETERS);
                parameters.appendChild(doc.createCDATASection(module.getXmlParameterString()));
                root.appendChild(parameters);
            }
            ScriptModuleContent content = module.getScriptModuleContent();
            // With no content or no script the script element is left out and the reader gets
            // null.
            if (content != null && content.getScript() != null) {
                Element script = doc.createElement(SCRIPT);
                script.appendChild(doc.createCDATASection(content.getScript()));
                root.appendChild(script);
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (ParserConfigurationException e) {
            // Configuration and transform failures are wrapped as unchecked.
            throw new IllegalStateException("Unable to write action '" + module.getName() + "'", e);
        } catch (TransformerException e) {
            throw new IllegalStateException("Unable to write action '" + module.getName() + "'", e);
        }
    }

    private static void setAttribute(Element element, String name, String value) {
        if (value != null) {
            element.setAttribute(name, value);
        }
    }
}

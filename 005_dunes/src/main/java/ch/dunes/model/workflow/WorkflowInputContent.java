package ch.dunes.model.workflow;

import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.IDunesObjectContent;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.util.EncryptHelper;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * What a user interaction asks: the parameters to answer, their presentation and the attributes of the run when it was created; stored as encrypted XML.
 */
public class WorkflowInputContent extends DunesObject implements IDunesObjectContent {

    private static final long serialVersionUID = 1L;

    private String workflowInputId;

    public WorkflowInputContent() {
        super();
    }

    public WorkflowInputContent(String id) {
        super(id);
    }

    public String getWorkflowInputId() {
        return workflowInputId;
    }

    public void setWorkflowInputId(String workflowInputId) {
        this.workflowInputId = workflowInputId;
    }


    private String xmlContent;
    private Vector<ScriptModuleParameter> parameters = new Vector<ScriptModuleParameter>();
    private Collection<WorkflowTokenAttribute> attributes = new ArrayList<WorkflowTokenAttribute>();
    /**
     * Transient: after deserialization the presentation is rebuilt from the parameters.
     */
    private transient ParameterPresentation presentation;

    public Collection<ScriptModuleParameter> getParameters() {
        return parameters;
    }

    public void setParameters(Collection<ScriptModuleParameter> parameters) {
        this.parameters = parameters != null ? new Vector<ScriptModuleParameter>(parameters) : new Vector<ScriptModuleParameter>();
    }

    public Collection<WorkflowTokenAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(Collection<WorkflowTokenAttribute> attributes) {
        this.attributes = attributes != null ? new ArrayList<WorkflowTokenAttribute>(attributes) : new ArrayList<WorkflowTokenAttribute>();
    }

    /**
     * The presentation of the parameters (one field per parameter when none was set).
     */
    public ParameterPresentation getPresentation() {
        if (presentation == null) {
            presentation = new ParameterPresentation();
            // Built from the parameters as they are at the first call. Later parameter changes do
            // not reach a presentation that already exists.
            presentation.synchronizeWithParameterList(parameters);
        }
        return presentation;
    }

    public void setPresentation(ParameterPresentation presentation) {
        this.presentation = presentation;
    }

    /**
     * Writes the parameters and attributes into the XML content.
     */
    public void storeXml() {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("workflow-input");
            doc.appendChild(root);
            Element params = doc.createElement("parameters");
            ScriptModuleParameter.toXml(doc, params, parameters);
            root.appendChild(params);
            Element stacks = doc.createElement("attributes");
            // The attributes are stored as one stack level, as escaped text inside the
            // "attributes" element rather than as child elements. setXmlContent flattens all
            // levels back into one collection.
            stacks.setTextContent(WorkflowTokenAttributeStack.toXml(
                    java.util.Collections.singletonList(new WorkflowTokenAttributeStack(attributes))));
            root.appendChild(stacks);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(writer));
            // xmlContent is replaced only when the whole document was written. On failure the
            // previous XML stays and an IllegalStateException is thrown.
            xmlContent = writer.toString();
        } catch (Exception e) {
            throw new IllegalStateException("Unable to write the user interaction content", e);
        }
    }

    public String getXmlContent() {
        return xmlContent;
    }

    /**
     * Sets the XML content and reads the parameters and attributes from it.
     */
    public void setXmlContent(String xml) {
        this.xmlContent = xml;
        // Everything is reset before parsing, so null or blank XML leaves empty parameters and
        // attributes. On a parse error the raw XML is still kept in xmlContent.
        this.presentation = null;
        parameters = new Vector<ScriptModuleParameter>();
        attributes = new ArrayList<WorkflowTokenAttribute>();
        if (xml == null || xml.trim().length() == 0) {
            return;
        }
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
            Element root = doc.getDocumentElement();
            parameters = ScriptModuleParameter.fromXml(WorkflowItem.child(root, "parameters"));
            Element stacks = WorkflowItem.child(root, "attributes");
            if (stacks != null) {
                // All levels are flattened in order into one collection.
                for (WorkflowTokenAttributeStack stack : WorkflowTokenAttributeStack.fromXml(stacks.getTextContent())) {
                    attributes.addAll(stack.getWorkflowAttributes());
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Wrong user interaction content : " + e.getMessage(), e);
        }
    }

    public String getEncryptedXmlContent() {
        // XML is built only when none exists yet. Existing XML is encrypted as it is, even if the
        // parameters or attributes changed without a storeXml.
        if (xmlContent == null) {
            storeXml();
        }
        return EncryptHelper.encrypt(xmlContent);
    }

    public void setEncryptedXmlContent(String encrypted) {
        // Decrypts, then parses. Malformed XML ends as IllegalArgumentException, after the fields
        // were already reset.
        setXmlContent(EncryptHelper.decrypt(encrypted));
    }

}

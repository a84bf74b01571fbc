package ch.dunes.model.dunes;

import ch.dunes.model.IOperationsVerifier;
import java.io.StringReader;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;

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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import ch.dunes.model.Attribute;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.URI;

/**
 * What policies and policy templates share: name, description, type, and the content (items,
 * attributes and root events) kept as XML in a {@link PolicyContent}.
 */
public abstract class PolicyGeneric extends DunesObject implements IPolicyEventHolder, IOperationsVerifier {

    private static final long serialVersionUID = 1L;

    private static final Logger log = LoggerFactory.getLogger(PolicyGeneric.class);

    private String name;
    private String description;
    private int type;
    private String allowedOperations;

    /**
     * contentLoaded and policyContent are transient but the lists are serialized. A deserialized
     * copy has no factory, so loadContent finds nothing to fetch and keeps the lists.
     */
    private transient boolean contentLoaded;
    private transient PolicyContent policyContent;
    private Collection<PolicyItem> policyItems = new ArrayList<PolicyItem>();
    private Collection<Attribute> attributes = new ArrayList<Attribute>();
    private Collection<PolicyEventDescriptor> events = new ArrayList<PolicyEventDescriptor>();

    public PolicyGeneric() {
        super();
    }

    public PolicyGeneric(String id) {
        super(id);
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAllowedOperations() {
        return allowedOperations;
    }

    public void setAllowedOperations(String allowedOperations) {
        this.allowedOperations = allowedOperations;
    }

    public Collection<PolicyItem> getPolicyItems() {
        loadContent();
        return policyItems;
    }

    public void setPolicyItems(Collection<PolicyItem> policyItems) {
        // The content is loaded before the replacement, because a later first load would otherwise
        // overwrite the new list with the stored one.
        loadContent();
        this.policyItems = policyItems != null ? policyItems : new ArrayList<PolicyItem>();
        for (PolicyItem item : this.policyItems) {
            // Each item gets a link back to this policy.
            item.setPolicyGeneric(this);
        }
    }

    public Collection<Attribute> getAttributes() {
        loadContent();
        return attributes;
    }

    public void setAttributes(Collection<Attribute> attributes) {
        loadContent();
        this.attributes = attributes != null ? attributes : new ArrayList<Attribute>();
    }

    @Override
    public Collection<PolicyEventDescriptor> getEvents() {
        loadContent();
        return events;
    }

    public void setEvents(Collection<PolicyEventDescriptor> events) {
        loadContent();
        this.events = events != null ? events : new ArrayList<PolicyEventDescriptor>();
        for (PolicyEventDescriptor event : this.events) {
            // Each event gets this policy as its holder.
            event.setPolicyEventHolder(this);
        }
    }

    @Override
    public PolicyEventDescriptor getEventForName(String eventName) {
        for (PolicyEventDescriptor event : getEvents()) {
            // Events with a null name are skipped. When names are duplicated, the first match
            // wins.
            if (event.getName() != null && event.getName().equals(eventName)) {
                return event;
            }
        }
        return null;
    }

    public PolicyContent getPolicyContent() {
        loadContent();
        return policyContent;
    }

    public void setPolicyContent(PolicyContent policyContent) {
        this.policyContent = policyContent;
        this.contentLoaded = false;
        // The new content is parsed at once and replaces the items, attributes and events. A null
        // content clears all three.
        readContent();
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // The lists stay as they are until the next access reads the content again through the
        // factory.
        contentLoaded = false;
        policyContent = null;
    }

    /**
     * Reads the content through the factory the first time it is needed.
     */
    public synchronized void loadContent() {
        // Synchronized so that two threads do not fetch and parse the content at the same time.
        if (contentLoaded) {
            return;
        }
        // The flag is set before the fetch, so a reentrant call from the same thread returns at
        // once instead of fetching again.
        contentLoaded = true;
        // Without an id or a factory there is nothing to fetch. Content that is already set is
        // parsed instead, and with neither the current lists are kept.
        if (policyContent == null && getId() != null && getVSOFactory() != null) {
            try {
                policyContent = getVSOFactory().getPolicyContent(this);
            } catch (Exception e) {
                log.warn("Unable to load the content of policy '" + getName() + "' : " + e.getMessage());
                // The flag is reset so that the next access retries the fetch.
                contentLoaded = false;
                return;
            }
            readContent();
        } else if (policyContent != null) {
            readContent();
        }
    }

    /**
     * Writes the items, attributes and events into the content and stores it through the factory.
     */
    public void savePolicyContent() throws RemoteException, DunesServerException {
        loadContent();
        // The flag stays false only when the fetch failed. Saving then would overwrite the stored
        // content with empty lists.
        if (!contentLoaded) {
            throw new DunesServerException("Unable to load the content of policy '" + getName() + "'", null);
        }
        // On a first save a new content with no id is created, linked to this object by its id and
        // type name.
        if (policyContent == null) {
            policyContent = new PolicyContent(null);
            policyContent.setParentObjectId(getId());
            policyContent.setParentObjectType(getDunesObjectName());
        }
        try {
            policyContent.setXmlContent(toXml());
        } catch (Exception e) {
            throw new DunesServerException("Unable to write the content of policy '" + getName() + "'", e);
        }
        // Without a factory the XML is only put into policyContent and is not stored.
        if (getVSOFactory() != null) {
            getVSOFactory().updatePolicyWithContent(this, policyContent);
        }
    }

    private void readContent() {
        // All three lists are cleared first. Empty or blank XML leaves them empty, and a parse
        // error keeps only what was read before it.
        contentLoaded = true;
        policyItems = new ArrayList<PolicyItem>();
        attributes = new ArrayList<Attribute>();
        events = new ArrayList<PolicyEventDescriptor>();
        if (policyContent == null || policyContent.getXmlContent() == null || policyContent.getXmlContent().trim().length() == 0) {
            return;
        }
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(policyContent.getXmlContent())));
            Element root = doc.getDocumentElement();
            // Only direct children of the root are read. Unknown tags are ignored, and the order
            // of the attrib, event and item elements does not matter.
            for (Element child : children(root)) {
                String tag = child.getTagName();
                if ("attrib".equals(tag)) {
                    Attribute att = new Attribute(child.getAttribute("name"), child.getAttribute("type"));
                    att.setValueAsString(child.getTextContent());
                    attributes.add(att);
                } else if ("event".equals(tag)) {
                    PolicyEventDescriptor event = readEvent(child);
                    event.setPolicyEventHolder(this);
                    events.add(event);
                } else if ("item".equals(tag)) {
                    policyItems.add(readItem(child));
                }
            }
        } catch (Exception e) {
            log.error("Unable to read the content of policy '" + getName() + "'", e);
        }
    }

    private PolicyItem readItem(Element element) throws Exception {
        PolicyItem item;
        // A missing tag attribute reads as an empty string, so a null tag written by toXml comes
        // back as "".
        String tag = element.getAttribute("tag");
        // The item kind depends on which attribute is present: "uri" makes an object item,
        // otherwise "cycle" makes a schedule, otherwise a plain item. An element with both is read
        // as an object item.
        if (element.hasAttribute("uri")) {
            PolicyItemObject itemObject = new PolicyItemObject(tag, new URI(element.getAttribute("uri")));
            if (element.hasAttribute("sdk-type")) {
                itemObject.setSdkType(element.getAttribute("sdk-type"));
            }
            item = itemObject;
        } else if (element.hasAttribute("cycle")) {
            item = new PolicyItemSchedule(tag, element.getAttribute("cycle"), element.getAttribute("pattern"),
                    element.hasAttribute("timezone") ? element.getAttribute("timezone") : null);
        } else {
            item = new PolicyItem(tag);
        }
        item.setPolicyGeneric(this);
        Collection<PolicyEventDescriptor> itemEvents = new ArrayList<PolicyEventDescriptor>();
        for (Element child : children(element)) {
            if ("description".equals(child.getTagName())) {
                item.setDescription(child.getTextContent());
            } else if ("event".equals(child.getTagName())) {
                itemEvents.add(readEvent(child));
            }
        }
        item.setEvents(itemEvents);
        return item;
    }

    private PolicyEventDescriptor readEvent(Element element) {
        PolicyEventDescriptor event;
        String eventName = element.getAttribute("name");
        // Any type other than "gauge", including a missing type, is read as a trigger.
        if (PolicyGaugeEventDescriptor.EVENT_TYPE.equals(element.getAttribute("type"))) {
            PolicyGaugeEventDescriptor gauge = new PolicyGaugeEventDescriptor(eventName);
            if (element.hasAttribute("min")) {
                // A non-numeric bound throws NumberFormatException, which ends the whole read in
                // readContent.
                gauge.setMinValue(Double.valueOf(element.getAttribute("min")));
            }
            if (element.hasAttribute("max")) {
                gauge.setMaxValue(Double.valueOf(element.getAttribute("max")));
            }
            event = gauge;
        } else {
            event = new PolicyTriggerEventDescriptor(eventName);
        }
        if (element.hasAttribute("workflow-id")) {
            event.setWorkflowId(element.getAttribute("workflow-id"));
        }
        Collection<BindingElement> bindings = new ArrayList<BindingElement>();
        // When there are several script children, the last one wins.
        for (Element child : children(element)) {
            if ("script".equals(child.getTagName())) {
                event.setScript(child.getTextContent());
            } else if ("bind".equals(child.getTagName())) {
                bindings.add(BindingElement.fromXml(child));
            }
        }
        event.setBindings(bindings);
        return event;
    }

    /**
     * The content XML of the items, attributes and events.
     */
    public String toXml() throws Exception {
        // Uses the fields directly without calling loadContent, so the caller must load first, as
        // savePolicyContent does. Writes attributes, then root events, then items.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("policy");
        doc.appendChild(root);
        for (Attribute att : attributes) {
            Element element = doc.createElement("attrib");
            element.setAttribute("name", att.getName());
            element.setAttribute("type", att.getType());
            // A null value writes no text, which reads back as an empty string.
            if (att.getStringValue() != null) {
                element.setTextContent(att.getStringValue());
            }
            root.appendChild(element);
        }
        for (PolicyEventDescriptor event : events) {
            root.appendChild(writeEvent(doc, event));
        }
        for (PolicyItem item : policyItems) {
            Element element = doc.createElement("item");
            if (item.getTag() != null) {
                element.setAttribute("tag", item.getTag());
            }
            if (item instanceof PolicyItemObject) {
                PolicyItemObject itemObject = (PolicyItemObject) item;
                if (itemObject.getUri() != null) {
                    element.setAttribute("uri", itemObject.getUri().toString());
                }
                if (itemObject.getSdkType() != null) {
                    element.setAttribute("sdk-type", itemObject.getSdkType());
                }
            } else if (item instanceof PolicyItemSchedule) {
                PolicyItemSchedule schedule = (PolicyItemSchedule) item;
                element.setAttribute("cycle", schedule.getCycle());
                element.setAttribute("pattern", schedule.getPattern());
                if (schedule.getTimezoneID() != null) {
                    element.setAttribute("timezone", schedule.getTimezoneID());
                }
            }
            if (item.getDescription() != null) {
                Element description = doc.createElement("description");
                description.setTextContent(item.getDescription());
                element.appendChild(description);
            }
            for (PolicyEventDescriptor event : item.getEvents()) {
                element.appendChild(writeEvent(doc, event));
            }
            root.appendChild(element);
        }
        // The indentation adds whitespace text nodes, which reading ignores because only element
        // children are taken.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(doc), new StreamResult(writer));
        return writer.toString();
    }

    private static Element writeEvent(Document doc, PolicyEventDescriptor event) {
        Element element = doc.createElement("event");
        element.setAttribute("name", event.getName());
        element.setAttribute("type", event.getEventType());
        if (event instanceof PolicyGaugeEventDescriptor) {
            PolicyGaugeEventDescriptor gauge = (PolicyGaugeEventDescriptor) event;
            if (gauge.getMinValue() != null) {
                // Written in Double.toString form, so 10 becomes "10.0", which Double.valueOf
                // reads back.
                element.setAttribute("min", gauge.getMinValue().toString());
            }
            if (gauge.getMaxValue() != null) {
                element.setAttribute("max", gauge.getMaxValue().toString());
            }
        }
        if (event.getWorkflowId() != null) {
            element.setAttribute("workflow-id", event.getWorkflowId());
        }
        if (event.getScript() != null) {
            Element script = doc.createElement("script");
            // CDATA keeps the script as it is, with no escaping of '<' or '&'.
            script.appendChild(doc.createCDATASection(event.getScript()));
            element.appendChild(script);
        }
        for (BindingElement binding : event.getBindings()) {
            element.appendChild(binding.toXml(doc, "bind"));
        }
        return element;
    }

    /**
     * Direct element children only, in document order. Text, comment and CDATA nodes are skipped.
     */
    private static Collection<Element> children(Element parent) {
        Collection<Element> result = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                result.add((Element) node);
            }
        }
        return result;
    }
}

package ch.dunes.model.workflow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One step of a workflow schema. An item has a name, a display name, the bindings of its inputs
 * and outputs to workflow parameters and attributes, and the names of the items that follow it
 * for each transition: the out name after a normal end, the catch name after an exception, and
 * named items for the other transitions (yes/no of a condition, iterate of a loop...).
 */
public abstract class WorkflowItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String displayName;
    private String description;
    private String outName;
    private String catchName;
    private String exceptionBindingName;
    private String businessStatus;
    private Collection<BindingElement> inBinding = new ArrayList<BindingElement>();
    private Collection<BindingElement> outBinding = new ArrayList<BindingElement>();
    /**
     * An EnumMap iterates in enum declaration order, so toXml writes the transition attributes in
     * a stable order. Null values are never stored, see setItemFor.
     */
    private final Map<TransitionType, String> transitions = new EnumMap<TransitionType, String>(TransitionType.class);
    /**
     * Transient, so a deserialized item has no workflow until setWorkflow is called again, and
     * findItemFor returns null until then.
     */
    private transient Workflow workflow;

    protected WorkflowItem() {
        super();
    }

    /**
     * The item type as written in the workflow content ("task", "condition", "end"...).
     */
    public abstract String getItemType();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        // Falls back to the name, so an item read without a display-name child still shows
        // something.
        return displayName != null ? displayName : name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The name of the item that follows a normal end.
     */
    public String getOutName() {
        return outName;
    }

    public void setOutName(String outName) {
        this.outName = outName;
    }

    /**
     * The name of the item that handles an exception of this item, or null.
     */
    public String getCatchName() {
        return catchName;
    }

    public void setCatchName(String catchName) {
        this.catchName = catchName;
    }

    /**
     * The workflow attribute that receives the error message of a caught exception.
     */
    public String getExceptionBindingName() {
        return exceptionBindingName;
    }

    public void setExceptionBindingName(String exceptionBindingName) {
        this.exceptionBindingName = exceptionBindingName;
    }

    /**
     * The business status the run takes when the item starts, or null.
     */
    public String getBusinessStatus() {
        return businessStatus;
    }

    public void setBusinessStatus(String businessStatus) {
        this.businessStatus = businessStatus;
    }

    public Collection<BindingElement> getInBinding() {
        return inBinding;
    }

    public void setInBinding(Collection<BindingElement> inBinding) {
        // A null argument becomes an empty list so writeBindings never iterates over null. Any
        // other collection is kept as given, not copied.
        this.inBinding = inBinding != null ? inBinding : new ArrayList<BindingElement>();
    }

    public Collection<BindingElement> getOutBinding() {
        return outBinding;
    }

    public void setOutBinding(Collection<BindingElement> outBinding) {
        this.outBinding = outBinding != null ? outBinding : new ArrayList<BindingElement>();
    }

    /**
     * Sets the item that follows the given transition (other than normal and the errors).
     */
    public void setItemFor(TransitionType type, String itemName) {
        // A null target removes the entry, so getItemNameFor falls back to the out name again
        // instead of returning null.
        if (itemName == null) {
            transitions.remove(type);
        } else {
            transitions.put(type, itemName);
        }
    }

    public Map<TransitionType, String> getTransitions() {
        return transitions;
    }

    public Workflow getWorkflow() {
        return workflow;
    }

    public void setWorkflow(Workflow workflow) {
        this.workflow = workflow;
    }

    /**
     * True when an exception of this item goes to a catch item.
     */
    public boolean isExceptionCatched() {
        // An empty catch name counts as no catch, the same as null.
        return catchName != null && catchName.length() > 0;
    }

    /**
     * True when the given transition is an error and this item catches it.
     */
    public boolean isExceptionCatched(TransitionType type) {
        return type != null && type.isErrorTransition() && isExceptionCatched();
    }

    /**
     * The name of the item that follows the given transition, or null.
     */
    public String getItemNameFor(TransitionType type) {
        // A null transition is treated as a normal end.
        if (type == null || type == TransitionType.normal) {
            return outName;
        }
        if (type.isErrorTransition()) {
            return catchName;
        }
        // An unmapped transition other than end falls back to the out name. For example, an item
        // with out-name "b" and no no-name gives "b" for no, but null for end.
        String target = transitions.get(type);
        return target != null ? target : (type == TransitionType.end ? null : outName);
    }

    /**
     * The item that follows the given transition in the workflow, or null (end of the schema).
     */
    public WorkflowItem findItemFor(TransitionType type) {
        String target = getItemNameFor(type);
        // A missing workflow gives the same null as the end of the schema.
        if (target == null || workflow == null) {
            return null;
        }
        return workflow.findItemWithName(target);
    }

    /**
     * Reads the attributes and children of the item's element; subclasses read their own parts
     * in {@link #readXml(Element)}.
     */
    public void fromXml(Element element) {
        // DOM getAttribute gives an empty string, not null, for a missing attribute, so the name
        // is never null after reading. The other attributes use attr() and stay null when absent.
        name = element.getAttribute("name");
        outName = attr(element, "out-name");
        catchName = attr(element, "catch-name");
        exceptionBindingName = attr(element, "throw-bind-name");
        businessStatus = attr(element, "business-status");
        // Each transition is read from an attribute named after the enum constant plus "-name",
        // the same key toXml writes. Entries already in the map and absent from the element are
        // kept.
        for (TransitionType type : TransitionType.values()) {
            String target = attr(element, type.name() + "-name");
            if (target != null) {
                transitions.put(type, target);
            }
        }
        // Other child tags are left to readXml of the subclass. If a tag is repeated, the last one
        // wins.
        for (Element child : children(element)) {
            String tag = child.getTagName();
            if ("display-name".equals(tag)) {
                displayName = child.getTextContent();
            } else if ("description".equals(tag)) {
                description = child.getTextContent();
            } else if ("in-binding".equals(tag)) {
                inBinding = readBindings(child);
            } else if ("out-binding".equals(tag)) {
                outBinding = readBindings(child);
            }
        }
        // Runs after the common fields are set, so a subclass can rely on them while reading its
        // own parts.
        readXml(element);
    }

    public Element toXml(Document doc) {
        Element element = doc.createElement("workflow-item");
        element.setAttribute("name", name);
        // fromXml does not read this attribute; the item's class fixes the type.
        element.setAttribute("type", getItemType());
        setAttr(element, "out-name", outName);
        setAttr(element, "catch-name", catchName);
        setAttr(element, "throw-bind-name", exceptionBindingName);
        setAttr(element, "business-status", businessStatus);
        for (Map.Entry<TransitionType, String> entry : transitions.entrySet()) {
            setAttr(element, entry.getKey().name() + "-name", entry.getValue());
        }
        appendText(doc, element, "display-name", displayName);
        appendText(doc, element, "description", description);
        // The binding elements are always written, even when empty, so a reader gets empty lists
        // rather than missing ones.
        element.appendChild(writeBindings(doc, "in-binding", inBinding));
        element.appendChild(writeBindings(doc, "out-binding", outBinding));
        // Subclass parts come after the common children and attributes.
        writeXml(doc, element);
        return element;
    }

    /**
     * Reads the parts specific to the item type.
     */
    protected void readXml(Element element) {
        // no specific part
    }

    /**
     * Writes the parts specific to the item type.
     */
    protected void writeXml(Document doc, Element element) {
        // no specific part
    }

    /**
     * A new empty item of the given content type, or null for an unknown type.
     */
    public static WorkflowItem newItemOfType(String type) {
        // Each key must equal the getItemType of its class. "sub-element" has no entry here; such
        // items are built only by the multiple item.
        if ("task".equals(type)) {
            return new WorkflowItemTask();
        } else if ("condition".equals(type)) {
            return new WorkflowItemCondition();
        } else if ("switch".equals(type)) {
            return new WorkflowItemSwitch();
        } else if ("decision-activity".equals(type)) {
            return new WorkflowItemDecisionActivity();
        } else if ("end".equals(type)) {
            return new WorkflowItemEnd();
        } else if ("foreach".equals(type)) {
            return new WorkflowItemForeach();
        } else if ("input".equals(type)) {
            return new WorkflowItemInput();
        } else if ("link".equals(type)) {
            return new WorkflowItemLink();
        } else if ("multiple".equals(type)) {
            return new WorkflowItemSubElements();
        } else if ("waiting-event".equals(type)) {
            return new WorkflowItemWaitingEvent();
        } else if ("waiting-timer".equals(type)) {
            return new WorkflowItemWaitingTimer();
        }
        return null;
    }

    // ---- XML helpers shared by the item types

    protected static String attr(Element element, String name) {
        // Returns null rather than an empty string for a missing attribute, so absent and empty
        // stay distinct.
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    /**
     * A null value writes no attribute, so attr() reads it back as null.
     */
    protected static void setAttr(Element element, String name, String value) {
        if (value != null) {
            element.setAttribute(name, value);
        }
    }

    protected static void appendText(Document doc, Element parent, String tag, String text) {
        if (text != null) {
            Element child = doc.createElement(tag);
            child.setTextContent(text);
            parent.appendChild(child);
        }
    }

    protected static void appendCData(Document doc, Element parent, String tag, String text) {
        if (text != null) {
            Element child = doc.createElement(tag);
            child.appendChild(doc.createCDATASection(text));
            parent.appendChild(child);
        }
    }

    /**
     * Keeps element nodes only; text, whitespace and comment nodes between children are skipped.
     */
    protected static Collection<Element> children(Element parent) {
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

    /**
     * Returns the first matching direct child only, or null.
     */
    protected static Element child(Element parent, String tag) {
        for (Element child : children(parent)) {
            if (tag.equals(child.getTagName())) {
                return child;
            }
        }
        return null;
    }

    protected static Collection<BindingElement> readBindings(Element parent) {
        Collection<BindingElement> result = new ArrayList<BindingElement>();
        for (Element child : children(parent)) {
            if ("bind".equals(child.getTagName())) {
                result.add(BindingElement.fromXml(child));
            }
        }
        return result;
    }

    protected static Element writeBindings(Document doc, String tag, Collection<BindingElement> bindings) {
        Element element = doc.createElement(tag);
        for (BindingElement binding : bindings) {
            element.appendChild(binding.toXml(doc, "bind"));
        }
        return element;
    }

    protected static BindingElement readBinding(Element parent, String tag) {
        Element element = child(parent, tag);
        return element != null ? BindingElement.fromXml(element) : null;
    }

    protected static ReferenceElement readReference(Element parent) {
        Element element = child(parent, "reference");
        if (element == null) {
            return null;
        }
        // Any other type, including a missing one, is read as a workflow reference.
        if ("ScriptModule".equals(element.getAttribute("type"))) {
            return new ScriptModuleReferenceElement(element.getAttribute("id"));
        }
        return new WorkflowReferenceElement(element.getAttribute("id"));
    }

    protected static void writeReference(Document doc, Element parent, ReferenceElement reference) {
        if (reference != null) {
            Element element = doc.createElement("reference");
            element.setAttribute("type", reference.getReferencedType());
            setAttr(element, "id", reference.getReferencedId());
            parent.appendChild(element);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + name + "]";
    }
}

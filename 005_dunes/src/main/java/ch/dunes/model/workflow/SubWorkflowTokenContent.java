package ch.dunes.model.workflow;

import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.IDunesObjectContent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The attribute stacks of a sub-workflow run.
 */
public class SubWorkflowTokenContent extends DunesObject implements IDunesObjectContent {

    private static final long serialVersionUID = 1L;

    private String subWorkflowTokenId;

    public SubWorkflowTokenContent() {
        super();
    }

    public SubWorkflowTokenContent(String id) {
        super(id);
    }

    public String getSubWorkflowTokenId() {
        return subWorkflowTokenId;
    }

    public void setSubWorkflowTokenId(String subWorkflowTokenId) {
        this.subWorkflowTokenId = subWorkflowTokenId;
    }


    private List<WorkflowTokenAttributeStack> attributeStacks = new ArrayList<WorkflowTokenAttributeStack>();

    /**
     * The attribute stacks, the bottom (root workflow) first.
     */
    public List<WorkflowTokenAttributeStack> getAttributeStacks() {
        return attributeStacks;
    }

    public void setAttributeStacks(List<WorkflowTokenAttributeStack> attributeStacks) {
        // A null list becomes an empty one, so the stack methods below never need to test for
        // null.
        this.attributeStacks = attributeStacks != null ? attributeStacks : new ArrayList<WorkflowTokenAttributeStack>();
    }

    /**
     * Adds a level holding the given attributes (entering a nested workflow).
     */
    public void pushAttributesInStack(Collection<WorkflowTokenAttribute> attributes) {
        // A null collection still adds one empty level, so every push adds exactly one level and
        // the matching pop returns a non-null collection.
        attributeStacks.add(new WorkflowTokenAttributeStack(attributes != null ? attributes : new ArrayList<WorkflowTokenAttribute>()));
    }

    /**
     * Removes the top level and returns its attributes, or null when there is none.
     */
    public Collection<WorkflowTokenAttribute> popAttributesFromStack() {
        if (attributeStacks.isEmpty()) {
            return null;
        }
        // The last element is the top. With levels [root, child], this removes child and returns
        // its attributes, leaving [root].
        return attributeStacks.remove(attributeStacks.size() - 1).getWorkflowAttributes();
    }

    /**
     * The attributes of the top level; an empty level is added when there is none.
     */
    public Collection<WorkflowTokenAttribute> getCurrentAttributeStack() {
        // Reading the current level can change the stack: on an empty stack it adds one empty
        // level, so afterwards the size is at least 1.
        if (attributeStacks.isEmpty()) {
            pushAttributesInStack(new ArrayList<WorkflowTokenAttribute>());
        }
        return attributeStacks.get(attributeStacks.size() - 1).getWorkflowAttributes();
    }

    /**
     * The stacks as XML.
     */
    public String getXmlAttributeStacks() {
        return WorkflowTokenAttributeStack.toXml(attributeStacks);
    }

    public void setXmlAttributeStacks(String xml) {
        this.attributeStacks = WorkflowTokenAttributeStack.fromXml(xml);
    }

}

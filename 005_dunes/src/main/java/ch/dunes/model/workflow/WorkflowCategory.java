package ch.dunes.model.workflow;

import ch.dunes.model.IOperationsVerifier;
import ch.dunes.model.ModelObjectHandle;
import ch.dunes.model.dunes.DunesObject;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A folder of Workflow; categories nest through their parent id.
 */
public class WorkflowCategory extends DunesObject implements IOperationsVerifier {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private String parentWorkflowCategoryId;
    private String allowedOperations;

    public WorkflowCategory() {
        super();
    }

    public WorkflowCategory(String id) {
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

    public String getParentWorkflowCategoryId() {
        return parentWorkflowCategoryId;
    }

    public void setParentWorkflowCategoryId(String parentWorkflowCategoryId) {
        this.parentWorkflowCategoryId = parentWorkflowCategoryId;
    }

    public String getAllowedOperations() {
        return allowedOperations;
    }

    public void setAllowedOperations(String allowedOperations) {
        this.allowedOperations = allowedOperations;
    }

    /**
     * Transient cache of the parent, fetched again after deserialization or invalidate.
     */
    private transient WorkflowCategory parent;

    /**
     * The sub-categories, read through the factory.
     */
    public Collection<WorkflowCategory> getWorkflowCategorys() {
        // Without a factory this is an empty list, which also ends a path search at this level.
        if (getVSOFactory() == null) {
            return new ArrayList<WorkflowCategory>();
        }
        try {
            return getVSOFactory().getWorkflowCategorys(this);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to read the sub-categories of '" + getName() + "'", e);
        }
    }

    /**
     * The elements of the category, read through the factory.
     */
    public Collection<Workflow> getWorkflows() {
        if (getVSOFactory() == null) {
            return new ArrayList<Workflow>();
        }
        try {
            return getVSOFactory().getWorkflows(this);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to read the elements of '" + getName() + "'", e);
        }
    }

    public WorkflowCategory getParentWorkflowCategory() {
        // Only fetched when a parent id is set. A parent given through setParentWorkflowCategory
        // is kept and not fetched.
        if (parent == null && getParentWorkflowCategoryId() != null && getVSOFactory() != null) {
            try {
                parent = getVSOFactory().getParentWorkflowCategory(this);
            } catch (Exception e) {
                throw new IllegalStateException("Unable to read the parent of '" + getName() + "'", e);
            }
        }
        return parent;
    }

    public void setParentWorkflowCategory(WorkflowCategory parent) {
        this.parent = parent;
        // The id follows the parent object; null makes this a root category.
        setParentWorkflowCategoryId(parent != null ? parent.getId() : null);
    }

    /**
     * The slash-separated names from the root category down to this one.
     */
    public String getPath() {
        WorkflowCategory parentCategory = getParentWorkflowCategory();
        if (parentCategory == null) {
            // A root category's path is just its name. For Root > Sub > Leaf, Leaf gives
            // "Root/Sub/Leaf". Each level may call the factory, and parent ids must not form a
            // cycle or this recursion never ends.
            return getName();
        }
        return parentCategory.getPath() + "/" + getName();
    }

    @Override
    public ModelObjectHandle getParentObjectHandle() {
        if (getParentWorkflowCategoryId() != null) {
            // The parent is of the same kind, so this object's own name is used as the handle
            // type.
            return new ModelObjectHandle(getDunesObjectName(), getParentWorkflowCategoryId());
        }
        return super.getParentObjectHandle();
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Clears the cached parent so the next call reads it again.
        parent = null;
    }

}

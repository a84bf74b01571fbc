package ch.dunes.model.dunes;

import ch.dunes.model.IOperationsVerifier;
import ch.dunes.model.ModelObjectHandle;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A folder of PolicyTemplate; categories nest through their parent id.
 */
public class PolicyTemplateCategory extends DunesObject implements IOperationsVerifier {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private String parentPolicyTemplateCategoryId;
    private String allowedOperations;

    public PolicyTemplateCategory() {
        super();
    }

    public PolicyTemplateCategory(String id) {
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

    public String getParentPolicyTemplateCategoryId() {
        return parentPolicyTemplateCategoryId;
    }

    public void setParentPolicyTemplateCategoryId(String parentPolicyTemplateCategoryId) {
        this.parentPolicyTemplateCategoryId = parentPolicyTemplateCategoryId;
    }

    public String getAllowedOperations() {
        return allowedOperations;
    }

    public void setAllowedOperations(String allowedOperations) {
        this.allowedOperations = allowedOperations;
    }

    /**
     * Transient cache of the parent category. invalidate and the setter reset it.
     */
    private transient PolicyTemplateCategory parent;

    /**
     * The sub-categories, read through the factory.
     */
    public Collection<PolicyTemplateCategory> getPolicyTemplateCategorys() {
        // Without a factory the result is an empty list, not an error. Factory failures are
        // rethrown as IllegalStateException.
        if (getVSOFactory() == null) {
            return new ArrayList<PolicyTemplateCategory>();
        }
        try {
            return getVSOFactory().getPolicyTemplateCategorys(this);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to read the sub-categories of '" + getName() + "'", e);
        }
    }

    /**
     * The elements of the category, read through the factory.
     */
    public Collection<PolicyTemplate> getPolicyTemplates() {
        if (getVSOFactory() == null) {
            return new ArrayList<PolicyTemplate>();
        }
        try {
            return getVSOFactory().getPolicyTemplates(this);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to read the elements of '" + getName() + "'", e);
        }
    }

    public PolicyTemplateCategory getParentPolicyTemplateCategory() {
        // The parent is looked up only when a parent id is set. The result is cached until
        // invalidate or the setter replaces it.
        if (parent == null && getParentPolicyTemplateCategoryId() != null && getVSOFactory() != null) {
            try {
                parent = getVSOFactory().getParentPolicyTemplateCategory(this);
            } catch (Exception e) {
                throw new IllegalStateException("Unable to read the parent of '" + getName() + "'", e);
            }
        }
        return parent;
    }

    public void setParentPolicyTemplateCategory(PolicyTemplateCategory parent) {
        this.parent = parent;
        // The id follows the object, so getParentObjectHandle and the cache agree.
        setParentPolicyTemplateCategoryId(parent != null ? parent.getId() : null);
    }

    /**
     * The slash-separated names from the root category down to this one.
     */
    public String getPath() {
        // Recurses up through each parent, reading it from the factory on first use. A root
        // category returns its own name alone, e.g. "Root", and its child gives "Root/Sub".
        PolicyTemplateCategory parentCategory = getParentPolicyTemplateCategory();
        if (parentCategory == null) {
            return getName();
        }
        return parentCategory.getPath() + "/" + getName();
    }

    @Override
    public ModelObjectHandle getParentObjectHandle() {
        if (getParentPolicyTemplateCategoryId() != null) {
            // The parent is of the same type as this object, so its handle uses this object's type
            // name.
            return new ModelObjectHandle(getDunesObjectName(), getParentPolicyTemplateCategoryId());
        }
        return super.getParentObjectHandle();
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Drops the cached parent so the next access reads it again through the factory.
        parent = null;
    }

}

package ch.dunes.model.dunes;

import ch.dunes.model.ModelObjectHandle;

/**
 * A policy template: the model a policy is created from.
 */
public class PolicyTemplate extends PolicyGeneric {

    private static final long serialVersionUID = 1L;

    private String policyTemplateCategoryId;
    private String version;

    public PolicyTemplate() {
        super();
    }

    public PolicyTemplate(String id) {
        super(id);
    }

    public String getPolicyTemplateCategoryId() {
        return policyTemplateCategoryId;
    }

    public void setPolicyTemplateCategoryId(String policyTemplateCategoryId) {
        this.policyTemplateCategoryId = policyTemplateCategoryId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }


    /**
     * Transient cache of the category. It is null after deserialization and is reloaded through
     * the factory on demand.
     */
    private transient PolicyTemplateCategory policyTemplateCategory;

    /**
     * The category of the template, read through the factory.
     */
    public PolicyTemplateCategory getPolicyTemplateCategory() {
        if (policyTemplateCategory == null && policyTemplateCategoryId != null && getVSOFactory() != null) {
            try {
                // On failure this returns null and leaves the cache empty, so the next call tries
                // again.
                policyTemplateCategory = getVSOFactory().getPolicyTemplateCategory(this);
            } catch (Exception e) {
                return null;
            }
        }
        return policyTemplateCategory;
    }

    public void setPolicyTemplateCategory(PolicyTemplateCategory category) {
        this.policyTemplateCategory = category;
        // Keeps the id in step with the object. Passing null clears both.
        this.policyTemplateCategoryId = category != null ? category.getId() : null;
    }

    @Override
    public ModelObjectHandle getParentObjectHandle() {
        // When a category is set, the parent handle points to that category. Otherwise the base
        // class decides.
        if (policyTemplateCategoryId != null) {
            return new ModelObjectHandle("PolicyTemplateCategory", policyTemplateCategoryId);
        }
        return super.getParentObjectHandle();
    }

}

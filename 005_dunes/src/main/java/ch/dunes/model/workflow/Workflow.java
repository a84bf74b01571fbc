package ch.dunes.model.workflow;

import ch.dunes.model.IOperationsVerifier;
import ch.dunes.model.IPackageable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ch.dunes.model.Attribute;
import ch.dunes.model.ModelObjectHandle;
import ch.dunes.util.DunesServerException;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.IDunesObjectContent;
import ch.dunes.model.dunes.IDunesObjectContentHolder;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.task.Task;

/**
 * A workflow: its stored properties (name, category, version, restart mode...) and its schema
 * (parameters, attributes, items), which is read from the XML of its {@link WorkflowContent}
 * when first needed.
 */
public class Workflow extends DunesObject implements IDunesObjectContentHolder, IOperationsVerifier, IPackageable {

    private static final long serialVersionUID = 1L;

    private static final Logger log = LoggerFactory.getLogger(Workflow.class);

    private String workflowCategoryId;
    private String name;
    private String objectName;
    private String version;
    private String description;
    private String iconId;
    private String allowedOperations;
    private String referenceTypes;
    /**
     * The default of 1 means a new workflow resumes its running tokens at restart unless this is
     * set to 0.
     */
    private int restartMode = 1;
    private int lockedAsInt;

    // schema, read from the content
    private String rootItemName;
    private String defaultErrorHandlerItemName;
    private int resumeFromFailedMode;
    private Vector<ScriptModuleParameter> parameters = new Vector<ScriptModuleParameter>();
    private Vector<ScriptModuleParameter> outParameters = new Vector<ScriptModuleParameter>();
    private Collection<Attribute> attributes = new ArrayList<Attribute>();
    private Vector<WorkflowItem> workflowItems = new Vector<WorkflowItem>();

    /**
     * These are transient, so they are not serialized. After deserialization contentLoaded is
     * false again and the content, category and presentation are fetched again when first used.
     */
    private transient WorkflowContent workflowContent;
    private transient boolean contentLoaded;
    private transient WorkflowCategory workflowCategory;
    private transient ParameterPresentation presentation;

    public Workflow() {
        super();
    }

    public Workflow(String id) {
        super(id);
    }

    public String getWorkflowCategoryId() {
        return workflowCategoryId;
    }

    public void setWorkflowCategoryId(String workflowCategoryId) {
        this.workflowCategoryId = workflowCategoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getVersion() {
        return version;
    }

    /**
     * In a package a workflow is known by its id.
     */
    public String getPackageableId() {
        return getId();
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconId() {
        return iconId;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public String getAllowedOperations() {
        return allowedOperations;
    }

    public void setAllowedOperations(String allowedOperations) {
        this.allowedOperations = allowedOperations;
    }

    public String getReferenceTypes() {
        return referenceTypes;
    }

    public void setReferenceTypes(String referenceTypes) {
        this.referenceTypes = referenceTypes;
    }

    /**
     * 0: a running token is failed at server restart; any other value resumes it.
     */
    public int getRestartMode() {
        return restartMode;
    }

    public void setRestartMode(int restartMode) {
        this.restartMode = restartMode;
    }

    public int getLockedAsInt() {
        return lockedAsInt;
    }

    public void setLockedAsInt(int lockedAsInt) {
        this.lockedAsInt = lockedAsInt;
    }

    public boolean isLocked() {
        return lockedAsInt != 0;
    }

    // ---- schema

    public String getRootItemName() {
        loadContent();
        return rootItemName;
    }

    public void setRootItemName(String rootItemName) {
        // Setters do not call loadContent. If the content has not been read yet, the first schema
        // getter still reads it and may overwrite the value set here.
        this.rootItemName = rootItemName;
    }

    public String getDefaultErrorHandlerItemName() {
        loadContent();
        return defaultErrorHandlerItemName;
    }

    public void setDefaultErrorHandlerItemName(String defaultErrorHandlerItemName) {
        this.defaultErrorHandlerItemName = defaultErrorHandlerItemName;
    }

    /**
     * 0: use the server setting, 1: a failed token can be resumed, 2: it cannot.
     */
    public int getResumeFromFailedMode() {
        loadContent();
        return resumeFromFailedMode;
    }

    public void setResumeFromFailedMode(int resumeFromFailedMode) {
        this.resumeFromFailedMode = resumeFromFailedMode;
    }

    public Collection<ScriptModuleParameter> getParameters() {
        loadContent();
        return parameters;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setParameters(Collection parameters) {
        this.parameters = parameters != null ? new Vector<ScriptModuleParameter>(parameters) : new Vector<ScriptModuleParameter>();
        // The presentation is built from the input parameters, so it is dropped and rebuilt on the
        // next getPresentation.
        this.presentation = null;
    }

    public Collection<ScriptModuleParameter> getOutParameters() {
        loadContent();
        return outParameters;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setOutParameters(Collection outParameters) {
        this.outParameters = outParameters != null ? new Vector<ScriptModuleParameter>(outParameters) : new Vector<ScriptModuleParameter>();
    }

    public Collection<Attribute> getAttributes() {
        loadContent();
        return attributes;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setAttributes(Collection attributes) {
        this.attributes = attributes != null ? new ArrayList<Attribute>(attributes) : new ArrayList<Attribute>();
    }

    public Vector<WorkflowItem> getWorkflowItems() {
        loadContent();
        return workflowItems;
    }

    public void setWorkflowItems(Collection<WorkflowItem> workflowItems) {
        this.workflowItems = workflowItems != null ? new Vector<WorkflowItem>(workflowItems) : new Vector<WorkflowItem>();
        // Each item is pointed back at this workflow, so items taken from another workflow are
        // reassigned to this one.
        for (WorkflowItem item : this.workflowItems) {
            item.setWorkflow(this);
        }
    }

    /**
     * The item of the schema with the given name, or null.
     */
    public WorkflowItem findItemWithName(String itemName) {
        if (itemName == null) {
            return null;
        }
        // getWorkflowItems loads the schema first. When two items share a name, the first in the
        // list wins.
        for (WorkflowItem item : getWorkflowItems()) {
            if (itemName.equals(item.getName())) {
                return item;
            }
        }
        return null;
    }

    /**
     * The presentation of the input parameters.
     */
    public ParameterPresentation getPresentation() {
        if (presentation == null) {
            presentation = new ParameterPresentation();
            // getParameters may trigger the first read of the content.
            presentation.synchronizeWithParameterList(getParameters());
        }
        return presentation;
    }

    public void setPresentation(ParameterPresentation presentation) {
        this.presentation = presentation;
    }

    // ---- content

    public WorkflowContent getWorkflowContent() {
        // The content is fetched only with an id and a factory, otherwise null is returned.
        // Factory failures become an unchecked IllegalStateException.
        if (workflowContent == null && getId() != null && getVSOFactory() != null) {
            try {
                workflowContent = getVSOFactory().getWorkflowContent(this);
            } catch (Exception e) {
                throw new IllegalStateException("Unable to read the content of workflow '" + name + "'", e);
            }
        }
        return workflowContent;
    }

    /**
     * Sets the content and reads the schema from it.
     */
    public void setWorkflowContent(WorkflowContent workflowContent) {
        this.workflowContent = workflowContent;
        // The flag is reset first and readSchema sets it back to true. With null or empty XML it
        // stays false, so the next schema getter marks the load done without reading anything.
        this.contentLoaded = false;
        if (workflowContent != null && workflowContent.getXmlContent() != null
                && workflowContent.getXmlContent().length() > 0) {
            readSchema(workflowContent.getXmlContent());
        }
    }

    @Override
    public IDunesObjectContent getDunesObjectContent() {
        return getWorkflowContent();
    }

    /**
     * Reads the schema from the content the first time it is needed.
     */
    public synchronized void loadContent() {
        // The flag is set before reading. A getter called during the read then returns the fields
        // as they are instead of starting a second read. A read that throws is not retried until
        // invalidate.
        if (contentLoaded) {
            return;
        }
        contentLoaded = true;
        WorkflowContent content = getWorkflowContent();
        if (content != null && content.getXmlContent() != null && content.getXmlContent().length() > 0) {
            readSchema(content.getXmlContent());
        }
    }

    private void readSchema(String xml) {
        // Set here as well because setWorkflowContent calls readSchema directly, outside
        // loadContent.
        contentLoaded = true;
        XmlWorkflowContentReader reader = new XmlWorkflowContentReader();
        reader.loadWorkflowSchema(this, xml);
        // Reader errors are only logged. The schema keeps whatever the reader managed to set.
        if (reader.hasError()) {
            log.warn("Errors in the content of workflow '" + name + "' : " + reader.getErrors());
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // The next schema getter fetches the content from the factory and reads it again. Until
        // then the schema fields keep their old values.
        contentLoaded = false;
        workflowContent = null;
        workflowCategory = null;
        presentation = null;
    }

    // ---- related objects

    public WorkflowCategory getWorkflowCategory() {
        if (workflowCategory == null && getVSOFactory() != null && getId() != null) {
            try {
                workflowCategory = getVSOFactory().getWorkflowCategory(this);
            } catch (Exception e) {
                throw new IllegalStateException("Unable to read the category of workflow '" + name + "'", e);
            }
        }
        return workflowCategory;
    }

    public void setWorkflowCategory(WorkflowCategory category) {
        this.workflowCategory = category;
        // The id follows the category; a null category clears it.
        this.workflowCategoryId = category != null ? category.getId() : null;
    }

    /**
     * The path of the category, or "" when there is none.
     */
    public String getCategoryPath() {
        WorkflowCategory category = getWorkflowCategory();
        // An empty string, not null, when there is no category, so callers can concatenate without
        // a check.
        return category != null ? category.getPath() : "";
    }

    /**
     * The path of the folder holding the workflow (its category path).
     */
    public String getParentPath() {
        return getCategoryPath();
    }

    /**
     * The runs of the workflow.
     */
    public Collection<WorkflowToken> getWorkflowTokens() throws RemoteException, DunesServerException {
        if (getVSOFactory() == null || getId() == null) {
            // Without a factory or id this is an empty list, so canRemoveWorkflow then sees no
            // runs.
            return new ArrayList<WorkflowToken>();
        }
        return getVSOFactory().getWorkflowTokensForRootWorkflowId(getId());
    }

    /**
     * The scheduled tasks of the workflow.
     */
    public Collection<Task> getTasks() {
        if (getVSOFactory() == null || getId() == null) {
            return new ArrayList<Task>();
        }
        try {
            return getVSOFactory().getTasks(this);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to read the tasks of workflow '" + name + "'", e);
        }
    }

    public VersionHistory getVersionHistory() {
        if (getVSOFactory() == null || getId() == null) {
            // Unlike the runs and tasks, this returns null rather than an empty value.
            return null;
        }
        try {
            return getVSOFactory().getVersionHistory(getId());
        } catch (Exception e) {
            throw new IllegalStateException("Unable to read the version history of workflow '" + name + "'", e);
        }
    }

    @Override
    public ModelObjectHandle getParentObjectHandle() {
        // The category is the parent. Without one, the DunesObject default applies.
        if (workflowCategoryId != null) {
            return new ModelObjectHandle("WorkflowCategory", workflowCategoryId);
        }
        return super.getParentObjectHandle();
    }
}

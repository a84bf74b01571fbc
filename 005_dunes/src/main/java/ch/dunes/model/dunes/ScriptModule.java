package ch.dunes.model.dunes;

import ch.dunes.model.IOperationsVerifier;
import ch.dunes.model.IPackageable;
import java.util.Collection;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ch.dunes.model.ModelObjectHandle;

/**
 * An action: a script with typed parameters and a result type, in a module (category). The
 * script is kept apart in a {@link ScriptModuleContent}.
 */
public class ScriptModule extends DunesObject implements IDunesObjectContentHolder, IOperationsVerifier, IPackageable {

    private static final long serialVersionUID = 1L;

    private static final Logger log = LoggerFactory.getLogger(ScriptModule.class);

    // read and copied field by field by the management service
    public String xmlParameterString;
    public String name;
    public String description;
    public String resultType;
    public int mode;
    public String version;
    public String allowedOperations;

    private String scriptModuleCategoryId;
    private int lockedAsInt;
    private int actionPurpose;

    private transient ScriptModuleCategory scriptModuleCategory;
    private transient ScriptModuleContent scriptModuleContent;
    /**
     * Parsed from xmlParameterString on demand and cached. It is transient; only the XML string is
     * serialized.
     */
    private transient Vector<ScriptModuleParameter> parameters;

    public ScriptModule() {
        super();
    }

    public ScriptModule(String id) {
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

    public String getResultType() {
        return resultType;
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAllowedOperations() {
        return allowedOperations;
    }

    public void setAllowedOperations(String allowedOperations) {
        this.allowedOperations = allowedOperations;
    }

    public int getLockedAsInt() {
        return lockedAsInt;
    }

    public void setLockedAsInt(int lockedAsInt) {
        this.lockedAsInt = lockedAsInt;
    }

    public int getActionPurpose() {
        return actionPurpose;
    }

    public void setActionPurpose(int actionPurpose) {
        this.actionPurpose = actionPurpose;
    }

    public String getXmlParameterString() {
        return xmlParameterString;
    }

    public void setXmlParameterString(String xmlParameterString) {
        this.xmlParameterString = xmlParameterString;
        // Clears the parsed cache so getParameters parses the new XML.
        this.parameters = null;
    }

    /**
     * The input parameters, read from the parameter XML.
     */
    public Collection<ScriptModuleParameter> getParameters() {
        if (parameters == null) {
            // Assigning the public xmlParameterString field directly does not clear this cache.
            parameters = ScriptModuleParameter.fromXmlString(xmlParameterString);
        }
        return parameters;
    }

    public void setParameters(Collection<ScriptModuleParameter> params) {
        // Parameters are kept only as XML. Later reads parse it again and return new objects, not
        // the collection passed in.
        this.xmlParameterString = ScriptModuleParameter.toXmlString(params);
        this.parameters = null;
    }

    public String getScriptModuleCategoryId() {
        return scriptModuleCategoryId;
    }

    public void setScriptModuleCategoryId(String scriptModuleCategoryId) {
        this.scriptModuleCategoryId = scriptModuleCategoryId;
    }

    /**
     * The module of the action, read through the factory.
     */
    public ScriptModuleCategory getScriptModuleCategory() {
        // The lookup needs both a factory and an id. A failure is logged, null is returned, and
        // the next call retries.
        if (scriptModuleCategory == null && getVSOFactory() != null && getId() != null) {
            try {
                scriptModuleCategory = getVSOFactory().getScriptModuleCategory(this);
            } catch (Exception e) {
                log.warn("Unable to read the module of action '" + name + "' : " + e.getMessage());
            }
        }
        return scriptModuleCategory;
    }

    public void setScriptModuleCategory(ScriptModuleCategory category) {
        this.scriptModuleCategory = category;
        this.scriptModuleCategoryId = category != null ? category.getId() : null;
    }

    public String getScriptModuleCategoryName() {
        ScriptModuleCategory category = getScriptModuleCategory();
        return category != null ? category.getName() : null;
    }

    /**
     * The full name of the action: "module/action".
     */
    public String getActionFullName() {
        String categoryName = getScriptModuleCategoryName();
        // When the module cannot be read, the bare action name is returned. Example:
        // "mymodule/act" falls back to "act".
        return categoryName != null ? categoryName + "/" + name : name;
    }

    /**
     * In a package an action is known by its full name, the same on every server.
     */
    public String getPackageableId() {
        // Depends on the module lookup, so when that lookup fails the id is only the bare action
        // name.
        return getActionFullName();
    }

    /**
     * The script content, read through the factory the first time.
     */
    public ScriptModuleContent getScriptModuleContent() {
        loadContent();
        return scriptModuleContent;
    }

    public void setDunesObjectContent(ScriptModuleContent content) {
        // Sets the content directly, without the factory. invalidate clears it again.
        this.scriptModuleContent = content;
    }

    @Override
    public IDunesObjectContent getDunesObjectContent() {
        return getScriptModuleContent();
    }

    public void loadContent() {
        // Unlike the module lookup, a failed content read throws IllegalStateException instead of
        // only logging.
        if (scriptModuleContent == null && getVSOFactory() != null && getId() != null) {
            try {
                scriptModuleContent = getVSOFactory().getScriptModuleContent(this);
            } catch (Exception e) {
                throw new IllegalStateException("Unable to read the script of action '" + getActionFullName() + "'", e);
            }
        }
    }

    public VersionHistory getVersionHistory() {
        // Returns null without a factory or id. The result is not cached, so each call reads it
        // again.
        if (getVSOFactory() == null || getId() == null) {
            return null;
        }
        try {
            return getVSOFactory().getVersionHistory(getId());
        } catch (Exception e) {
            throw new IllegalStateException("Unable to read the version history of action '" + name + "'", e);
        }
    }

    public boolean isLocked() {
        // Any non-zero value counts as locked.
        return lockedAsInt != 0;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Clears content and module but not the parsed parameters, which only follow the XML
        // string.
        scriptModuleContent = null;
        scriptModuleCategory = null;
    }

    @Override
    public ModelObjectHandle getParentObjectHandle() {
        if (scriptModuleCategoryId != null) {
            return new ModelObjectHandle("ScriptModuleCategory", scriptModuleCategoryId);
        }
        return super.getParentObjectHandle();
    }
}

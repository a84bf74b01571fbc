package ch.dunes.model.dunes;

import ch.dunes.model.IOperationsVerifier;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A module of actions (script modules), named like a Java package.
 */
public class ScriptModuleCategory extends DunesObject implements IOperationsVerifier {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private String allowedOperations;

    public ScriptModuleCategory() {
        super();
    }

    public ScriptModuleCategory(String id) {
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

    public String getAllowedOperations() {
        return allowedOperations;
    }

    public void setAllowedOperations(String allowedOperations) {
        this.allowedOperations = allowedOperations;
    }


    /**
     * The actions of the module, read through the factory.
     */
    public Collection<ScriptModule> getScriptModules() {
        // Without a factory the result is an empty list. Factory failures are rethrown as
        // IllegalStateException.
        if (getVSOFactory() == null) {
            return new ArrayList<ScriptModule>();
        }
        try {
            return getVSOFactory().getScriptModules(this);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to read the actions of module '" + getName() + "'", e);
        }
    }

    /**
     * The action of this module with the given name, or null.
     */
    public ScriptModule getScriptModuleWithName(String actionName) {
        // The full list is read through the factory on every call. Actions with a null name are
        // skipped, the first exact match wins, and a null actionName never matches.
        for (ScriptModule module : getScriptModules()) {
            if (module.getName() != null && module.getName().equals(actionName)) {
                return module;
            }
        }
        return null;
    }

}

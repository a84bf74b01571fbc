package ch.dunes.model.dunes;

/**
 * Helpers on action names.
 */
public final class ScriptModuleHelper {

    private ScriptModuleHelper() {
    }

    /**
     * Splits a full action name "module.name/actionName" (or "module.name.actionName") into
     * {module, action}; a name without separator gives {null, name}.
     */
    public static String[] extractModuleAndAction(String fullName) {
        if (fullName == null) {
            return new String[] {null, null};
        }
        // The last '/' wins, and '.' is looked at only when there is no '/'. So "a.b/c.d" gives
        // {"a.b", "c.d"}, and "a.b.c" gives {"a.b", "c"}.
        int index = fullName.lastIndexOf('/');
        if (index < 0) {
            index = fullName.lastIndexOf('.');
        }
        if (index < 0) {
            return new String[] {null, fullName};
        }
        return new String[] {fullName.substring(0, index), fullName.substring(index + 1)};
    }
}

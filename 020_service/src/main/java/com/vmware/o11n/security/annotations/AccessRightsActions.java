package com.vmware.o11n.security.annotations;

/**
 * The actions a user can be granted on an object, each with the rights characters that allow it
 * ('r' view, 'x' execute, 'i' inspect, 'c' edit, 'a' admin). Holding any one of the characters
 * of an action allows the action.
 */
public enum AccessRightsActions {

    /**
     * None holds no characters, so getActionsFor returns it only as the fallback.
     */
    None(new char[0]),
    View(new char[] { 'r' }),
    Execute(new char[] { 'x' }),
    Inspect(new char[] { 'i' }),
    Edit(new char[] { 'c' }),
    Admin(new char[] { 'a' });

    private final char[] rights;

    AccessRightsActions(char[] rights) {
        this.rights = rights;
    }

    public char[] getRights() {
        // A copy, so callers cannot change the array shared by the enum constant.
        return rights.clone();
    }

    /**
     * The action of the given rights character; None for an unknown character.
     */
    public static AccessRightsActions getActionsFor(char right) {
        for (AccessRightsActions action : values()) {
            // The first action in declaration order that holds the character wins.
            for (char c : action.rights) {
                if (c == right) {
                    return action;
                }
            }
        }
        return None;
    }
}

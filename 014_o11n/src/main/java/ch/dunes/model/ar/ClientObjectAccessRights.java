package ch.dunes.model.ar;

import java.io.Serializable;

/**
 * The rights the current user has on one object, as given to clients.
 */
public class ClientObjectAccessRights implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean view;
    private boolean execute;
    private boolean inspect;
    private boolean edit;
    private boolean admin;

    /**
     * Every right starts false.
     */
    public ClientObjectAccessRights() {
    }

    /**
     * Arguments follow the order of the right letters r, x, i, c, a in AccessRightsHelper.
     */
    public ClientObjectAccessRights(boolean view, boolean execute, boolean inspect, boolean edit, boolean admin) {
        this.view = view;
        this.execute = execute;
        this.inspect = inspect;
        this.edit = edit;
        this.admin = admin;
    }

    public boolean canView() {
        return view;
    }

    public void setCanView(boolean view) {
        this.view = view;
    }

    public boolean canExecute() {
        return execute;
    }

    public void setCanExecute(boolean execute) {
        this.execute = execute;
    }

    public boolean canInspect() {
        return inspect;
    }

    public void setCanInspect(boolean inspect) {
        this.inspect = inspect;
    }

    public boolean canEdit() {
        return edit;
    }

    public void setCanEdit(boolean edit) {
        this.edit = edit;
    }

    public boolean canAdmin() {
        return admin;
    }

    public void setCanAdmin(boolean admin) {
        this.admin = admin;
    }

    /**
     * True when the user has every right.
     */
    public boolean hasMaxRights() {
        // All five rights are needed; view, execute, inspect and edit without admin gives false.
        return view && execute && inspect && edit && admin;
    }
}

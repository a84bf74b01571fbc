package com.vmware.o11n.service.notification;

/**
 * Administration notification: an admin mode code and a text for the connected clients.
 */
public class AdminMessage extends VcoMessage {

    private static final long serialVersionUID = 1L;

    private int adminMode;

    private String text;

    /**
     * The constructor fills only the sender fields; adminMode stays 0 and text stays null until
     * they are set.
     */
    public AdminMessage(String sessionId, String clientId, String principal) {
        super(sessionId, clientId, principal);
    }

    public int getAdminMode() {
        return adminMode;
    }

    public void setAdminMode(int adminMode) {
        this.adminMode = adminMode;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}

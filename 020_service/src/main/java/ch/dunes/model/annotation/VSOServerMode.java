package ch.dunes.model.annotation;

/**
 * The modes a server can run in.
 */
public enum VSOServerMode {

    /**
     * Each mode carries the text shown for it, returned by getDisplayName.
     */
    SERVER("Server"), PLAYER("Player"), REPOSITORY("Repository");

    private final String displayName;

    VSOServerMode(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}

package ch.dunes.vso.sdk.api;

/**
 * Answer of a plug-in to "has this object children in this relation".
 */
public enum HasChildrenResult {
    /**
     * getValue gives 1 for Yes, -1 for No and 0 for Unknown.
     */
    Yes(1),
    No(-1),
    Unknown(0);

    private final int value;

    HasChildrenResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

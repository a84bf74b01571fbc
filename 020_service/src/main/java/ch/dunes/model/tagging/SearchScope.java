package ch.dunes.model.tagging;

/**
 * Which tags a search looks at: the caller's own, the global ones, or both.
 */
public enum SearchScope {
    /**
     * GLOBAL_AND_PRIVATE means both sets at once; no value selects neither.
     */
    PRIVATE, GLOBAL, GLOBAL_AND_PRIVATE
}

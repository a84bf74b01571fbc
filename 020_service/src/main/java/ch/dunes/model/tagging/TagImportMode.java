package ch.dunes.model.tagging;

/**
 * What to do with the tags of imported objects.
 */
public enum TagImportMode {
    /**
     * DoNotImport drops imported tags; the other two differ only on values already set.
     */
    DoNotImport, ImportAndOverwriteExistingValue, ImportButPreserveExistingValue
}

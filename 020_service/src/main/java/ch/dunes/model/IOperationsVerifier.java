package ch.dunes.model;

/**
 * An object that says which operations are allowed on it (its allowed-operations text).
 */
public interface IOperationsVerifier {

    /**
     * The allowed operations, one character each (for example 'v' view, 'e' edit); null or empty
     * when nothing is restricted.
     */
    String getAllowedOperations();
}

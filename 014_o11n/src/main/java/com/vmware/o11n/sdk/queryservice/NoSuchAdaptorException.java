package com.vmware.o11n.sdk.queryservice;

/**
 * Exception raised if no {@code IAdaptor} is registered for a specific namespace.
 * 
 */
public class NoSuchAdaptorException extends Exception {

    /**
     * Serialized form carries only the namespace string.
     */
    private static final long serialVersionUID = 1L;

    private String namespace;

    /**
     * Construction of the exception supply the namespace used for searching
     * a {@code IAdaptor}.
     *
     * @param namespace namespace for which no adaptor was registered.
     */
    public NoSuchAdaptorException(String namespace) {
        this.namespace = namespace;
    }

    @Override
    public String getMessage() {
        // Built on every call, so it reflects a namespace changed later through setNamespace.
        return "No adaptor found for namespace '" + getNamespace() + "'"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Namespace for the required {@code IAdaptor}.
     * 
     * @return namespace for which no {@code IAdaptor} is registered.
     */
    public String getNamespace() {
        return namespace;
    }

    /**
     * A setter for the namespace.
     * @param namespace A namespace.
     */
    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }
}

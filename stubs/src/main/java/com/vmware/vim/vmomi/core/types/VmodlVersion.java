// Stand-in for the SOAP core type model: an API version (namespace and version id).
package com.vmware.vim.vmomi.core.types;

/**
 * One API version, taken from a version marker annotation.
 */
public class VmodlVersion {

    private final Class<?> _versionClass;
    private final String _namespace;
    private final String _versionId;

    public VmodlVersion(Class<?> versionClass, String namespace, String versionId) {
        _versionClass = versionClass;
        _namespace = namespace;
        _versionId = versionId;
    }

    public Class<?> getVersionClass() {
        return _versionClass;
    }

    public String getNamespace() {
        return _namespace;
    }

    public String getVersionId() {
        return _versionId;
    }

    /**
     * The namespace is written on the wire when it is not the default "urn:" + namespace one.
     */
    public boolean shouldMarshallNamespace() {
        return _namespace != null && !_namespace.isEmpty();
    }

    @Override
    public String toString() {
        return _namespace + "/" + _versionId;
    }
}

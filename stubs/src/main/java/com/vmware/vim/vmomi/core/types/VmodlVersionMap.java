// Stand-in for the SOAP core type model: the map from version marker classes to versions.
package com.vmware.vim.vmomi.core.types;

import com.vmware.vim.binding.vmodl.versionId;
import com.vmware.vim.binding.vmodl.wsdlName;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Resolves a version marker annotation class (e.g. version2) to its {@link VmodlVersion}.
 */
public class VmodlVersionMap {

    private final ConcurrentMap<Class<?>, VmodlVersion> _versions = new ConcurrentHashMap<Class<?>, VmodlVersion>();

    /**
     * The version of the marker class, or null when the class is not a version marker.
     */
    public VmodlVersion getVersion(Class<?> versionClass) {
        if (versionClass == null) {
            return null;
        }
        VmodlVersion version = _versions.get(versionClass);
        if (version == null) {
            versionId id = versionClass.getAnnotation(versionId.class);
            if (id == null) {
                return null;
            }
            wsdlName ns = versionClass.getAnnotation(wsdlName.class);
            version = new VmodlVersion(versionClass, ns != null ? "urn:" + ns.value() : null, id.value());
            VmodlVersion prev = _versions.putIfAbsent(versionClass, version);
            if (prev != null) {
                version = prev;
            }
        }
        return version;
    }

    /**
     * Access to the shared version map.
     */
    public static class Factory {

        private static final VmodlVersionMap INSTANCE = new VmodlVersionMap();

        public static VmodlVersionMap getEvdatixVersionMap() {
            return INSTANCE;
        }
    }
}

// Stand-in for the sign-on server's admin client API data type ExternalDomainObjectMapping.
package com.vmware.vim.sso.admin;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Maps an object id (user, group...) to a directory object class and its attribute mappings.
 */
public final class ExternalDomainObjectMapping {

    private final String _objectId;
    private final String _objectClass;
    private final Set<ExternalDomainAttributeMapping> _attributeMappings;

    private ExternalDomainObjectMapping(Builder builder) {
        _objectId = builder._objectId;
        _objectClass = builder._objectClass;
        _attributeMappings = Collections.unmodifiableSet(new LinkedHashSet<ExternalDomainAttributeMapping>(builder._attributeMappings));
    }

    public String getObjectId() {
        return _objectId;
    }

    public String getObjectClass() {
        return _objectClass;
    }

    public Set<ExternalDomainAttributeMapping> getAttributeMappings() {
        return _attributeMappings;
    }

    /**
     * Builds an object mapping.
     */
    public static final class Builder {

        private final String _objectId;
        private String _objectClass;
        private final Set<ExternalDomainAttributeMapping> _attributeMappings = new LinkedHashSet<ExternalDomainAttributeMapping>();

        public Builder(String objectId) {
            _objectId = objectId;
        }

        public Builder setObjectClass(String objectClass) {
            _objectClass = objectClass;
            return this;
        }

        public Builder addAttributeMapping(ExternalDomainAttributeMapping mapping) {
            _attributeMappings.add(mapping);
            return this;
        }

        public ExternalDomainObjectMapping buildObjectMapping() {
            return new ExternalDomainObjectMapping(this);
        }
    }
}

// Stand-in for the sign-on server's admin client API data type ExternalDomainSchemaDetails.
package com.vmware.vim.sso.admin;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The object mappings that describe the schema of an external domain.
 */
public final class ExternalDomainSchemaDetails {

    private final Set<ExternalDomainObjectMapping> _objectMappings;

    private ExternalDomainSchemaDetails(Builder builder) {
        _objectMappings = Collections.unmodifiableSet(new LinkedHashSet<ExternalDomainObjectMapping>(builder._objectMappings));
    }

    public Set<ExternalDomainObjectMapping> getObjectMappings() {
        return _objectMappings;
    }

    /**
     * Builds schema details.
     */
    public static final class Builder {

        private final Set<ExternalDomainObjectMapping> _objectMappings = new LinkedHashSet<ExternalDomainObjectMapping>();

        public Builder() {
        }

        public Builder addObjectMapping(ExternalDomainObjectMapping mapping) {
            _objectMappings.add(mapping);
            return this;
        }

        public ExternalDomainSchemaDetails buildSchemaDetails() {
            return new ExternalDomainSchemaDetails(this);
        }
    }
}

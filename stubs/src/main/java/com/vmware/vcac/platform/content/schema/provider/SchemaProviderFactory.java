// Stand-in for the automation platform's factory of schema providers.
package com.vmware.vcac.platform.content.schema.provider;

/**
 * Creates schema providers for a class, a class and type filter, or one instance.
 */
public interface SchemaProviderFactory {

    ExternalSchemaProvider createSchemaProvider(String classId);

    ExternalSchemaProvider createSchemaProvider(String classId, String typeFilter);

    ExternalSchemaProvider createSchemaProviderForInstance(String classId, String id);
}

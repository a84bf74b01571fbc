// Stand-in for the automation platform's client of a service's schema (GET on the schema resource).
package com.vmware.vcac.platform.content.schema.provider;

import com.vmware.vcac.platform.content.schema.Schema;
import com.vmware.vcac.platform.rest.client.RestClient;

/**
 * Reads a schema from the service the client points at.
 */
public class ExternalSchemaProvider {

    private final RestClient schemaClient;

    public ExternalSchemaProvider(RestClient schemaClient) {
        this.schemaClient = schemaClient;
    }

    public Schema getSchema() {
        return schemaClient.get("", Schema.class);
    }
}

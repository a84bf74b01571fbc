// Stand-in for the automation platform's factory of providers of forms served by other services.
package com.vmware.vcac.platform.content.forms.provider;

import java.util.Map;

/**
 * Creates the provider of an external form.
 */
public interface ExternalFormsProviderFactory {

    FormsProvider create(String endpoint, String formId, Object instanceId, Map<String, ?> context);
}

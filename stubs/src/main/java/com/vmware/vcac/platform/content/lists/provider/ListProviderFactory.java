// Stand-in for the automation platform's factory of value list providers.
package com.vmware.vcac.platform.content.lists.provider;

/**
 * Creates list providers for a class (and type filter).
 */
public interface ListProviderFactory {

    ExternalListProvider createListProvider(String classId);

    ExternalListProvider createListProvider(String classId, String typeFilter);

    boolean canCreateProviderFor(String classId);

    boolean canCreateProviderFor(String classId, String typeFilter);
}

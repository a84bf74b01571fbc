/*
 * Forwards runtime finder definitions reported by a plugin to its module description, tagged with
 * the datasource name given at construction. SDKDatasource hands one to adaptors implementing
 * IRuntimeFinders.
 */
package ch.dunes.vso.sdk;

import ch.dunes.vso.sdk.api.IRuntimeFinderContributor;
import ch.dunes.vso.sdk.api.SDKRuntimeFinderDefinition;

import java.util.Collection;

public class RuntimeFinderContributorInternal implements IRuntimeFinderContributor {
    private final SDKModuleDescription module;
    private final String name;

    public RuntimeFinderContributorInternal(SDKModuleDescription module, String name) {
        this.module = module;
        this.name = name;
    }

    @Override
    public void setRuntimeFinders(Collection<SDKRuntimeFinderDefinition> finders) {
        module.setRuntimeFinders(finders, name);
    }
}

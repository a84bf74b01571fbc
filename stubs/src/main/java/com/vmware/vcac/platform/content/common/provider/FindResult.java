// Stand-in for the automation platform's result of finding the provider of a (prefixed) element id.
package com.vmware.vcac.platform.content.common.provider;

/**
 * The provider for an element id, and the id without the provider prefix.
 */
public class FindResult<T> {

    private final String prefix;
    private final T provider;
    private final String reducedElementId;

    public FindResult(String prefix, T provider, String reducedElementId) {
        this.prefix = prefix;
        this.provider = provider;
        this.reducedElementId = reducedElementId;
    }

    public boolean isPrefixed() {
        return prefix != null && !prefix.isEmpty();
    }

    public String getPrefix() {
        return prefix;
    }

    public T getProvider() {
        return provider;
    }

    public String getReducedElementId() {
        return reducedElementId;
    }
}

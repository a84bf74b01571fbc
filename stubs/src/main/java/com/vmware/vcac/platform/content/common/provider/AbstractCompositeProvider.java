// Stand-in for the automation platform's composite of providers chosen by element id prefix.
package com.vmware.vcac.platform.content.common.provider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.vmware.vcac.platform.content.literals.Literal;

/**
 * Providers registered under id prefixes (e.g. "vm~"); ids with no registered prefix go to the
 * default provider, which is registered under the empty prefix.
 */
public abstract class AbstractCompositeProvider<T> {

    private final Map<String, T> providers = new LinkedHashMap<String, T>();

    public AbstractCompositeProvider() {
    }

    public AbstractCompositeProvider(T defaultProvider) {
        providers.put("", defaultProvider);
    }

    public void addProvider(String prefix, T provider) {
        providers.put(prefix, provider);
    }

    public T getDefaultProvider() {
        return providers.get("");
    }

    public T getProvider(String prefix) {
        return providers.get(prefix);
    }

    /** The longest registered prefix of the id and its provider. */
    public FindResult<T> findProvider(String elementId) {
        String prefix = prefixOf(elementId);
        if (prefix.isEmpty()) {
            return new FindResult<T>(null, getDefaultProvider(), elementId);
        }
        return new FindResult<T>(prefix, providers.get(prefix), elementId.substring(prefix.length()));
    }

    /** Ids grouped by prefix, each without its prefix. */
    public Map<String, List<String>> getPathsByPrefix(Collection<String> ids) {
        Map<String, List<String>> result = new LinkedHashMap<String, List<String>>();
        for (String id : ids) {
            String prefix = prefixOf(id);
            List<String> paths = result.get(prefix);
            if (paths == null) {
                paths = new ArrayList<String>();
                result.put(prefix, paths);
            }
            paths.add(id.substring(prefix.length()));
        }
        return result;
    }

    /** The entries whose key starts with the prefix, with the prefix removed. */
    public Map<String, Literal> stripPrefixFromValues(String prefix, Map<String, Literal> values) {
        Map<String, Literal> result = new LinkedHashMap<String, Literal>();
        for (Map.Entry<String, Literal> entry : values.entrySet()) {
            if (prefix.isEmpty()) {
                if (prefixOf(entry.getKey()).isEmpty()) {
                    result.put(entry.getKey(), entry.getValue());
                }
            } else if (entry.getKey().startsWith(prefix)) {
                result.put(entry.getKey().substring(prefix.length()), entry.getValue());
            }
        }
        return result;
    }

    public Map<String, Literal> addPrefixToValues(String prefix, Map<String, Literal> values) {
        Map<String, Literal> result = new LinkedHashMap<String, Literal>();
        for (Map.Entry<String, Literal> entry : values.entrySet()) {
            result.put(prefix + entry.getKey(), entry.getValue());
        }
        return result;
    }

    private String prefixOf(String id) {
        String best = "";
        for (String prefix : providers.keySet()) {
            if (!prefix.isEmpty() && id != null && id.startsWith(prefix) && prefix.length() > best.length()) {
                best = prefix;
            }
        }
        return best;
    }
}

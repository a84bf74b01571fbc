// Stand-in for the automation platform's authorities of a user: global ones and ones per scope.
package com.vmware.vcac.authentication.context;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Authorities (permission names) granted to a user, globally and per scope.
 */
public class AuthoritiesContext implements Serializable {

    private static final long serialVersionUID = 1L;

    /** No authorities at all. */
    public static final AuthoritiesContext EMPTY_CONTEXT = new AuthoritiesContext(
            Collections.<String> emptySet(), Collections.<String, Set<String>> emptyMap());

    private final Set<String> authorities;
    private final Map<String, Set<String>> scopedAuthorities;

    public AuthoritiesContext(Collection<String> authorities, Map<String, Set<String>> scopedAuthorities) {
        this.authorities = Collections.unmodifiableSet(new HashSet<String>(authorities));
        Map<String, Set<String>> copy = new HashMap<String, Set<String>>();
        for (Map.Entry<String, Set<String>> entry : scopedAuthorities.entrySet()) {
            copy.put(entry.getKey(), Collections.unmodifiableSet(new HashSet<String>(entry.getValue())));
        }
        this.scopedAuthorities = Collections.unmodifiableMap(copy);
    }

    public Set<String> getAuthorities() {
        return authorities;
    }

    public Set<String> getScopes() {
        return scopedAuthorities.keySet();
    }

    public Set<String> getAuthoritiesInScope(String scope) {
        Set<String> scoped = scopedAuthorities.get(scope);
        return scoped == null ? Collections.<String> emptySet() : scoped;
    }
}

// Stand-in for the automation platform's one-to-one authority mapper.
package com.vmware.vcac.authentication.http.spring.mapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

/**
 * Each authority name becomes one {@link SimpleGrantedAuthority} of the same name.
 */
public class SimpleAuthoritiesToGrantedAuthoritiesMapper implements AuthoritiesToGrantedAuthoritiesMapper {

    public SimpleAuthoritiesToGrantedAuthoritiesMapper() {
    }

    @Override
    public Collection<? extends GrantedAuthority> getGrantedAuthorities(Collection<String> authorities) {
        List<GrantedAuthority> result = new ArrayList<GrantedAuthority>();
        if (authorities != null) {
            for (String authority : authorities) {
                if (authority != null) {
                    result.add(new SimpleGrantedAuthority(authority));
                }
            }
        }
        return result;
    }
}

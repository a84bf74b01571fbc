// Stand-in for the automation platform's authority-name to Spring authority mapping contract.
package com.vmware.vcac.authentication.http.spring.mapper;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;

/**
 * Maps authority names to Spring Security authorities.
 */
public interface AuthoritiesToGrantedAuthoritiesMapper {

    Collection<? extends GrantedAuthority> getGrantedAuthorities(Collection<String> authorities);
}

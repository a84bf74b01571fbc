package com.vmware.o11n.security.auth.ldap;

import ch.dunes.util.UserToken;

import com.vmware.o11n.security.auth.IVcoUserToken;
import com.vmware.o11n.security.auth.impl.AbstractVcoUserAuthenticationToken;

import java.util.Collection;
import java.util.Collections;

import org.springframework.security.core.GrantedAuthority;

/**
 * Authentication of a user who logs in with user name and password.
 */
public class VcoUserAuthenticationToken extends AbstractVcoUserAuthenticationToken<UserToken> {

    private static final long serialVersionUID = 2731985710346520974L;

    public VcoUserAuthenticationToken(UserToken token) {
        this(token, Collections.<GrantedAuthority>emptyList());
    }

    public VcoUserAuthenticationToken(UserToken token, Collection<? extends GrantedAuthority> authorities) {
        super(token, authorities);
    }

    @Override
    public IVcoUserToken copy() {
        VcoUserAuthenticationToken copy = new VcoUserAuthenticationToken(getToken(), getAuthorities());
        copy.setDetails(getDetails());
        copy.setVSOUser(getVcoUser());
        return copy;
    }
}

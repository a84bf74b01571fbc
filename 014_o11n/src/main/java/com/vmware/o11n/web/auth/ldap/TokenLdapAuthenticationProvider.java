/*
 * Authenticates users against LDAP for Spring Security and turns their LDAP groups into granted
 * authorities. A plain username and password token is checked by logging in through the
 * ILdapCenter bean, and the result is a VcoLdapUserAuthentication that still holds the password.
 * When such a token is passed back in, validateToken logs in again with that stored password, so
 * the authorities follow the user's current group membership. The LDAP center is looked up from
 * Bootstrap once per instance, and loginURL is a plain property exposed through the
 * TokenAuthenticationProvider interface.
 */
package com.vmware.o11n.web.auth.ldap;

import ch.dunes.login.ldap.LdapAuthenticationException;
import ch.dunes.login.ldap.LdapGroup;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.util.UserToken;

import com.vmware.o11n.service.ldap.ILdapCenter;
import com.vmware.o11n.service.spring.bootstrap.Bootstrap;
import com.vmware.o11n.web.auth.TokenAuthenticationProvider;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.ldap.NamingException;
import org.springframework.security.authentication.AuthenticationCredentialsNotFoundException;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.SpringSecurityMessageSource;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.ldap.ppolicy.PasswordPolicyException;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class TokenLdapAuthenticationProvider implements
        TokenAuthenticationProvider {

    private static final Logger logger = LoggerFactory
            .getLogger(TokenLdapAuthenticationProvider.class);
    /**
     * Supplies the localized error messages below; each lookup also carries an English default
     * that is used when no message exists for the key.
     */
    protected MessageSourceAccessor messages = SpringSecurityMessageSource
            .getAccessor();

    private String loginURL;

    /**
     * Resolved from Bootstrap when the provider is constructed, not injected, and then shared by
     * both login paths.
     */
    private final ILdapCenter ldapCenterInvoker = Bootstrap
            .getBean(ILdapCenter.class);

    @Override
    public String getLoginURL() {
        return loginURL;
    }

    public void setLoginURL(String loginURL) {
        this.loginURL = loginURL;
    }

    public Authentication authenticate(Authentication authentication)
            throws AuthenticationException {

        // This check must come before the UsernamePasswordAuthenticationToken one, because
        // VcoLdapUserAuthentication is a subclass of it and would otherwise be treated as a fresh
        // login.
        if (authentication instanceof VcoLdapUserAuthentication) {
            return validateToken((VcoLdapUserAuthentication) authentication);
        }
        if (authentication instanceof UsernamePasswordAuthenticationToken) {
            UsernamePasswordAuthenticationToken userToken = (UsernamePasswordAuthenticationToken) authentication;
            String username = userToken.getName();
            // The credentials are cast to String, so a token carrying any other credential type
            // fails here with a ClassCastException.
            String password = (String) authentication.getCredentials();

            if (logger.isDebugEnabled()) {
                logger.debug("Processing authentication request for user: "
                        + username);
            }

            // A null or empty username is rejected before LDAP is contacted; hasLength counts
            // whitespace, so a username of " " is still sent on.
            if (!StringUtils.hasLength(username)) {
                throw new BadCredentialsException(messages.getMessage(
                        "LdapAuthenticationProvider.emptyUsername",
                        "Empty Username"));
            }

            // A null password raises IllegalArgumentException rather than an
            // AuthenticationException.
            Assert.notNull(password,
                    "Null password was supplied in authentication token");

            try {
                UserToken token = new UserToken(username,
                        password.toCharArray());
                LdapUser ldapUser = ldapCenterInvoker.loginUser(token);
                Collection<LdapGroup> groups = ldapUser.getAllGroups();
                Set<GrantedAuthority> authorities = new HashSet<GrantedAuthority>();
                // Each group's common name becomes one authority; the set merges duplicates, so
                // two groups both named "admins" yield a single authority.
                for (LdapGroup ldapGroup : groups) {
                    authorities.add(new SimpleGrantedAuthority(ldapGroup
                            .getCommonName()));
                }

                // The raw password is kept as the credentials so that validateToken can log in
                // with it again later.
                VcoLdapUserAuthentication ldapUserToken = new VcoLdapUserAuthentication(
                        username, password, authorities);

                return ldapUserToken;
            }
            catch (PasswordPolicyException ppe) {
                // The password policy status supplies both the message key and its default text,
                // and a policy failure is reported as a locked account.
                throw new LockedException(messages.getMessage(ppe.getStatus()
                        .getErrorCode(), ppe.getStatus().getDefaultMessage()),
                        ppe);
            } catch (UsernameNotFoundException notFound) {
                // Rethrown unchanged so that callers still see a missing user as not-found and not
                // as a service failure.
                throw notFound;
            } catch (NamingException ldapAccessFailure) {
                // An LDAP access failure is reported as a service problem rather than as bad
                // credentials.
                throw new AuthenticationServiceException(
                        ldapAccessFailure.getMessage(), ldapAccessFailure);
            } catch (LdapAuthenticationException e) {
                throw new AuthenticationServiceException(e.getMessage(), e);
            }

        }
        // Reached for every authentication type other than the two handled above.
        throw new AuthenticationCredentialsNotFoundException(
                messages.getMessage(
                        "LdapAuthenticationProvider.onlySupports",
                        "Only UsernamePasswordAuthenticationToken is supported"));
    }

    /**
     * Repeats the same login and group mapping with the name and password stored in the earlier
     * token, and returns a new token; only its authorities are rebuilt.
     */
    private Authentication validateToken(
            VcoLdapUserAuthentication authentication) {
        try {
            String password = (String) authentication.getCredentials();

            // log in again with the stored credentials to refresh the groups
            UserToken token = new UserToken(authentication.getName(),
                    password.toCharArray());
            LdapUser ldapUser = ldapCenterInvoker.loginUser(token);
            Collection<LdapGroup> groups = ldapUser.getAllGroups();
            Set<GrantedAuthority> authorities = new HashSet<GrantedAuthority>();
            for (LdapGroup ldapGroup : groups) {
                authorities.add(new SimpleGrantedAuthority(ldapGroup
                        .getCommonName()));
            }

            // The principal and credentials are copied from the incoming token, so only the
            // authorities can differ from it.
            VcoLdapUserAuthentication ldapUserToken = new VcoLdapUserAuthentication(
                    authentication.getPrincipal(),
                    authentication.getCredentials(), authorities);

            return ldapUserToken;
        } catch (LdapAuthenticationException e) {
            throw new AuthenticationServiceException(e.getMessage(), e);
        }

    }

    /**
     * Returns true for VcoLdapUserAuthentication as well, because it extends
     * UsernamePasswordAuthenticationToken.
     */
    public boolean supports(Class<?> authentication) {
        return (UsernamePasswordAuthenticationToken.class
                .isAssignableFrom(authentication));
    }

}

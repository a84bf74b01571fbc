/*
 * Authenticates REST callers through VcoSecurityService. Username and password tokens are first
 * wrapped into a vCO user token, while vCO tokens are passed on as they are; the service's result
 * is returned as the authenticated token. Failures in the data access or transaction layer become
 * internal service errors, and every other failure becomes bad credentials.
 */
package com.vmware.o11n.web.auth.http;

import ch.dunes.util.UserToken;
import ch.dunes.util.security.AccessPointType;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.security.auth.IVcoUserToken;
import com.vmware.o11n.security.auth.impl.AbstractVcoUserAuthenticationToken;
import com.vmware.o11n.security.auth.ldap.VcoUserAuthenticationToken;
import com.vmware.o11n.web.auth.TokenAuthenticationProvider;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.dao.DataAccessException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.InternalAuthenticationServiceException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.SpringSecurityMessageSource;
import org.springframework.transaction.TransactionException;
import org.springframework.util.Assert;

public class VcoTokenAuthenticationProvider implements TokenAuthenticationProvider {

	// ~ Instance fields
	// ================================================================================================

	protected MessageSourceAccessor messages = SpringSecurityMessageSource.getAccessor();

	/**
	 * Returned by getLoginURL; null until setLoginURL is called.
	 */
	private String loginURL;
	
	private final VcoSecurityService authenticationProvider;
	
	public VcoTokenAuthenticationProvider(VcoSecurityService authenticationProvider) {
		this.authenticationProvider = authenticationProvider;
	}
	
	@Override
    public String getLoginURL() {
		return loginURL;
	}

	public void setLoginURL(String loginURL) {
		this.loginURL = loginURL;
	}

	/**
	 * Authenticates a user given either as username and password or as a
	 * {@link AbstractVcoUserAuthenticationToken}.
	 */
	@Override
	public Authentication authenticate(Authentication authentication) throws AuthenticationException {
				
		IUserToken token = null;
		if (authentication instanceof UsernamePasswordAuthenticationToken){
			//basic auth  username+password
			UsernamePasswordAuthenticationToken authenticationToken = (UsernamePasswordAuthenticationToken)authentication;
			// String.valueOf turns null credentials into the text "null" rather than failing.
			token = new VcoUserAuthenticationToken(new UserToken(authenticationToken.getPrincipal().toString(), String.valueOf(authenticationToken.getCredentials())));
		}
		else{
			// Any other Authentication type fails here with an IllegalArgumentException carrying
			// the localized message.
			Assert.isInstanceOf(AbstractVcoUserAuthenticationToken.class, authentication,
			messages.getMessage("VcoTokenAuthenticationProvider.onlySupports",
							"Only AbstractVcoUserAuthenticationToken is supported"));
			token = (IUserToken)authentication;
		}
		
		IVcoUserToken authenticationToken = null;
		
		try {
			// The two infrastructure exception types are caught before the general Exception
			// branch; otherwise they would be reported as bad credentials.
			authenticationToken = authenticationProvider.authenticate(token, AccessPointType.rest);
		} catch (DataAccessException e) {
			throw cannotPerformAuthentication(e);
		} catch (TransactionException e) {
			throw cannotPerformAuthentication(e);			
		} catch (Exception e) {
			throw new BadCredentialsException(messages.getMessage("VcoTokenAuthenticationProvider.badCredentials", "Bad credentials"), e);			
		}
		
		// The service result must be an AbstractVcoUserAuthenticationToken, since it is cast here.
		return (AbstractVcoUserAuthenticationToken<?>) authenticationToken;

	}
	
	private InternalAuthenticationServiceException       
	cannotPerformAuthentication(Exception e)
	{
        return new InternalAuthenticationServiceException("cannot perform authentication", e);
	}

	
	@Override
	public boolean supports(Class<?> authentication) {
		// Accepts both token types and their subclasses, matching the two branches of
		// authenticate.
		return (AbstractVcoUserAuthenticationToken.class.isAssignableFrom(authentication) || UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication));
	}
}

/*
 * Turns SAML material into Spring Security authentication objects and back again. Tokens arrive as
 * vCO user tokens, as XML strings or as encoded header values. Each path resolves the tenant
 * through TenantResolver and parses with SamlTokenExtractor, directly or through
 * SamlTokenXmlConverter, then wraps the result in SamlTokenWrapper and SamlAuthenticationToken.
 * Cache and settings come through the constructor, while the two autowired fields are filled in
 * only after construction. It also checks token expiry with clock tolerance, unwraps delegate
 * tokens and pulls readable messages out of fault chains.
 */
package com.vmware.o11n.security.services;

import ch.dunes.login.DelegatableUserToken;
import ch.dunes.login.DelegateSamlToken;
import ch.dunes.login.SamlXmlToken;
import ch.dunes.login.ldap.ILdapFactory;
import ch.dunes.vso.sdk.api.ISamlToken;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.security.auth.sso.SamlAuthenticationToken;
import com.vmware.o11n.security.auth.sso.SamlTokenWrapper;
import com.vmware.o11n.security.sso.SSOCache;
import com.vmware.o11n.security.sso.SSOSettings;
import com.vmware.o11n.security.sso.admin.SsoLdapFactory;
import com.vmware.o11n.security.sso.support.VcoHttpServletRequestWrapper;
import com.vmware.o11n.security.support.SamlTokenXmlConverter;
import com.vmware.vcac.authentication.http.SamlAuthenticationException;
import com.vmware.vcac.authentication.http.SamlTokenExtractor;
import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.binding.vmodl.fault.SystemError;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.http.AuthException;
import com.vmware.vim.sso.http.impl.InternalSamlDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.InsufficientAuthenticationException;
import org.springframework.security.core.Authentication;
import org.springframework.util.ObjectUtils;

/**
 * Developer's SSO service API / delegate.
 * <p/>
 * Provide access to methods which relay on <i>vSphere</i> SSO libraries.
 * <p/>
 * Objects of this class interacts with SSO cache and settings.
 * 
 */
public class SsoRuntimeService implements ISsoRuntimeService {

	private SSOSettings ssoSettings;
	private SSOCache ssoCache;

	/**
	 * Field-injected, so it stays null until Spring wires the bean; the converters and both
	 * extract methods depend on it.
	 */
	@Autowired
	private TenantResolver tenantResolver;

	@Autowired
	private SamlTokenExtractor samlTokenExtractor;

	public SsoRuntimeService(SSOCache ssoCache, SSOSettings ssoSettings) {
		this.ssoCache = ssoCache;
		this.ssoSettings = ssoSettings;
	}

	/**
	 * Must agree with createAuthenticationObjectFromToken, which returns null for any token
	 * failing both checks.
	 */
	public boolean canAuthenticateWithToken(IUserToken userToken) {
		return (userToken instanceof SamlTokenWrapper || userToken instanceof ISamlToken);
	}

	/**
	 * A SamlTokenWrapper is used directly; a SamlXmlToken's string is parsed. Another ISamlToken
	 * holding a String is parsed without its reported tenant, while one holding a SamlToken is
	 * wrapped with that tenant. Any other payload throws RuntimeException, and non-SAML tokens
	 * yield null.
	 */
	public Authentication createAuthenticationObjectFromToken(IUserToken userToken) {
		Authentication token = null;
		if (userToken instanceof SamlTokenWrapper) {
			token = new SamlAuthenticationToken((SamlTokenWrapper) userToken);
		} else if (userToken instanceof ISamlToken) {
			SamlTokenWrapper wrapper = null;
			if (userToken instanceof SamlXmlToken) {
				String saml = (String) ((ISamlToken) userToken).getSamlToken();
				SamlTokenXmlConverter converter = new SamlTokenXmlConverter(tenantResolver, samlTokenExtractor);
				wrapper = (SamlTokenWrapper) converter.read(saml);
			} else {
				Object objSaml = ((ISamlToken) userToken).getSamlToken();
				String tenant = ((ISamlToken) userToken).getTenant();
				if (objSaml instanceof String) {
					SamlTokenXmlConverter converter = new SamlTokenXmlConverter(tenantResolver, samlTokenExtractor);
					wrapper = (SamlTokenWrapper) converter.read((String) objSaml);
				} else if (objSaml instanceof SamlToken) {
					wrapper = new SamlTokenWrapper((SamlToken) objSaml, tenant);
				} else {
					throw new RuntimeException("Unrecognizable token type " + objSaml);
				}
			}
			token = new SamlAuthenticationToken(wrapper);
		}
		return token;
	}

	/**
	 * Precondition: getSamlToken must hold a SamlToken, or the cast fails. Example: an expiration
	 * of 1000000 ms plus a tolerance of 30 s gives 1030000; at a current time of 1020000 the
	 * result is false.
	 */
	public boolean hasExpired(ISamlToken token) {
		SamlToken samlToken = (SamlToken) token.getSamlToken();
		long effectiveExpirationTime = samlToken.getExpirationTime().getTime() + (ssoSettings.getClockTolerance() * 1000);
		return effectiveExpirationTime < System.currentTimeMillis();
	}

	/**
	 * Returns the delegate token when the wrapper is also a DelegatableUserToken, otherwise the
	 * wrapper itself; any other token type gives null.
	 */
	public ISamlToken getTokenFromVcoUserToken(IUserToken vcoUserToken) {
		if (vcoUserToken instanceof SamlAuthenticationToken) {
			SamlTokenWrapper samlTokenWrapper = ((SamlAuthenticationToken) vcoUserToken).getToken();
			if (DelegatableUserToken.class.isInstance(samlTokenWrapper)) {
				return (ISamlToken) ((DelegatableUserToken) samlTokenWrapper).getDelegateToken();
			} else {
				return samlTokenWrapper;
			}
		} else {
			return null;
		}
	}

	public ILdapFactory createSsoLdapFactory() {
		return new SsoLdapFactory(ssoCache);
	}

	/**
	 * The InsufficientAuthenticationException thrown for a wrong auth type or a mismatched subject
	 * is caught below and rethrown as BadCredentialsException, like every other failure here.
	 */
	public DelegateSamlToken extractDelegateToken(String samlTokenXml, Authentication existingAuth) {
		try {
			if (!(existingAuth instanceof SamlAuthenticationToken)) {
				throw new InsufficientAuthenticationException("Delegate doesn't match with HoK token!");
			}
			String tenant = tenantResolver.resolveTenantFromToken(samlTokenXml);
			SamlToken token = samlTokenExtractor.extractSamlToken(samlTokenXml, tenant);
			SamlAuthenticationToken authenticationToken = (SamlAuthenticationToken) existingAuth;
			PrincipalId principal = authenticationToken.getToken().getSamlToken().getSubject();
			PrincipalId delegatePrincipal = token.getSubject();

			// the delegate token must have the same subject as the HoK token
			if (!ObjectUtils.nullSafeEquals(principal, delegatePrincipal)) {
				throw new InsufficientAuthenticationException("Delegate doesn't match with HoK token!");
			}
			// The delegate keeps the tenant resolved from its own XML, not the tenant of the
			// existing authentication.
			return new DelegateSamlToken(null, new SamlTokenWrapper(token, tenant));
		} catch (Exception e) {
			throw new BadCredentialsException(e.getMessage(), e);
		}
	}

	/**
	 * Only the four caught exception types become BadCredentialsException; any other runtime
	 * exception propagates unchanged.
	 */
	public AbstractAuthenticationToken extractToken(String[] headers) {
		SamlToken samlToken;
		String tenant;
		try {
			String samlTokenXml = InternalSamlDecoder.decode(headers);
			tenant = tenantResolver.resolveTenantFromToken(samlTokenXml);
			samlToken = samlTokenExtractor.extractSamlToken(samlTokenXml, tenant);
		} catch (AuthException e) {
			throw new BadCredentialsException(e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			throw new BadCredentialsException(e.getMessage(), e);
		} catch (IllegalStateException e) {
			throw new BadCredentialsException(e.getMessage(), e);
		} catch (SamlAuthenticationException e) {
			throw new BadCredentialsException(e.getMessage(), e);
		}
		return new SamlAuthenticationToken(new SamlTokenWrapper(samlToken, tenant));
	}

	public HttpServletRequestWrapper wrapRequest(HttpServletRequest req) {
		return new VcoHttpServletRequestWrapper(req);
	}

	/**
	 * Looks only at the direct cause. A SystemError with a non-null reason supplies that reason,
	 * and a RuntimeFault with a fault cause recurses on it. Example: if t is caused by a
	 * RuntimeFault whose fault cause X is caused by a SystemError with reason r, the result is r.
	 */
	public String getFaultMessage(Throwable t) {
		SystemError se;
		RuntimeFault rf;
		// t must be non-null; a null message stays null unless a cause supplies one.
		String message = t.getMessage();
		if (t.getCause() instanceof SystemError) {
			if ((se = (SystemError) t.getCause()).getReason() != null) {
				message = ((SystemError) t.getCause()).getReason();
			}
		} else if (t.getCause() instanceof RuntimeFault && ((RuntimeFault) t.getCause()).getFaultCause() != null) {
			// The recursion stops at the first cause that is not a RuntimeFault; a null fault
			// cause keeps the throwable's own message.
			message = getFaultMessage((rf = (RuntimeFault) t.getCause()).getFaultCause());
		}
		return message;
	}

}

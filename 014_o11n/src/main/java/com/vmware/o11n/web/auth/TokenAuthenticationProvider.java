/*
 * Extends Spring's AuthenticationProvider with the URL where clients are sent to log in.
 */
package com.vmware.o11n.web.auth;

import org.springframework.security.authentication.AuthenticationProvider;

public interface TokenAuthenticationProvider extends AuthenticationProvider{
	
   public String getLoginURL();
   
}

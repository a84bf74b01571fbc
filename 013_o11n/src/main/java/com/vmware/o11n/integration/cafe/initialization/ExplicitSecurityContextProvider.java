/*
 * Holds a per-thread SAML token and derives the request security context, credentials, principal
 * id and tenant id from it. A caller stores the token with setup() and removes it with clear().
 * Between those calls, every instance reads the same token on that thread. Other threads see
 * nothing unless they call setup() themselves.
 */
package com.vmware.o11n.integration.cafe.initialization;

import ch.dunes.vso.sdk.api.ISamlToken;

import com.vmware.vcac.authentication.context.AuthoritiesContext;
import com.vmware.vcac.authentication.context.Principal;
import com.vmware.vcac.authentication.context.RequestSecurityContext;
import com.vmware.vcac.authentication.context.RequestSecurityContextProvider;
import com.vmware.vcac.authentication.context.Tenant;
import com.vmware.vim.sso.client.SamlToken;

// provides currentSecurityContext() based on a thread-local
// configured explicitly via setup()

public class ExplicitSecurityContextProvider implements RequestSecurityContextProvider<SamlToken> {
   /**
    * Static, so the value depends only on the calling thread and not on which provider instance is
    * asked.
    */
   private static final ThreadLocal<ISamlToken> theToken = new ThreadLocal<ISamlToken>();

   @Override
   public RequestSecurityContext currentSecurityContext() {
      // With no token this returns null rather than throwing, unlike the accessors that go through
      // get().
      if (theToken.get() == null) {
         return null;
      }
      AuthoritiesContext ctx = AuthoritiesContext.EMPTY_CONTEXT;
      // The principal gets a fixed placeholder in place of a real credential string. The tenant
      // comes from the token.
      Principal user = new Principal(getPrincipalId(), "<not supported>");
      Tenant tenant = new Tenant(getTenantId());

      return new RequestSecurityContext(tenant, user, ctx);
   }

   @Override
   public SamlToken getCredentials() {
      return (SamlToken)get().getSamlToken();
   }

   public String getPrincipalId() {
      return get().getPrincipal().toString();
   }

   public String getTenantId() {
      return get().getTenant();
   }

   /**
    * getCredentials, getPrincipalId and getTenantId all go through this method, so each of them
    * throws when setup() has not run on the current thread.
    */
   private ISamlToken get() {
      ISamlToken res = theToken.get();

      if (res == null) {
         throw new RuntimeException(
               "Configuration error: ExplicitSecurityContextProvider.setup() must have been called");
      }

      return res;
   }

   public static void setup(ISamlToken token) {
      theToken.set(token);
   }

   /**
    * Sets null instead of removing the entry; either way, get() throws and
    * currentSecurityContext() returns null on this thread afterwards.
    */
   public static void clear() {
      theToken.set(null);
   }
}

// Stand-in for the identity service's answer to a token lookup: membership, authorities and the HoK token.
package com.vmware.vcac.authentication.http.context;

import com.vmware.vcac.authentication.context.AuthoritiesContext;
import com.vmware.vcac.platform.rest.data.tenant.MembershipContext;

/**
 * What an access token stands for.
 */
public interface PrincipalSecurityContext {

    MembershipContext getMembershipContext();

    AuthoritiesContext getAuthoritiesContext();

    /** The holder-of-key SAML token, gzipped and Base64-encoded. */
    String getSamlToken();
}

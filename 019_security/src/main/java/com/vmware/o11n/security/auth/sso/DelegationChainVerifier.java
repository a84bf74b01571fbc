package com.vmware.o11n.security.auth.sso;

import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.client.SamlToken;

/**
 * Entry point for further delegation chain verification
 */
public interface DelegationChainVerifier {

	/**
	 * Called only when delegation chain verification is not skipped; returning true grants
	 * ADMINISTRATOR rights regardless of the admin group membership.
	 */
	boolean isTrusted(final SamlToken token);

	/**
	 * Consulted only for solution tokens, before isTrusted; true grants ADMINISTRATOR rights.
	 */
	boolean checkComponentRegistryOwners(final PrincipalId subject);
}

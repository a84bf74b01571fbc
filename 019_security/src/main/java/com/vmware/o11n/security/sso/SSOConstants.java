package com.vmware.o11n.security.sso;

/**
 * Keys read from the SSO properties file, apart from the act-as flag, which is a system property.
 */
public final class SSOConstants {

	private SSOConstants() {

	}

	/**
	 * URL of the SSO security token service.
	 */
	public final static String COM_VMWARE_O11N_SSO_STS_URL = "com.vmware.o11n.sso.sts.url";

	/**
	 * URL of administration service to retrieve information about SSO.
	 */
	public final static String COM_VMWARE_O11N_SSO_ADMIN_URL = "com.vmware.o11n.sso.admin.url";

	/**
	 * Domain of the group which has Administration access to VCO in SSO
	 */
	public final static String COM_VMWARE_O11N_SSO_ADMIN_GROUP_DOMAIN = "com.vmware.o11n.sso.admin.group.domain";

	/**
	 * Name of the group which has Administration access to VCO in SSO
	 */
	public final static String COM_VMWARE_O11N_SSO_ADMIN_GROUP_NAME = "com.vmware.o11n.sso.admin.group.name";

	/**
	 * Toke lifetime for the vCO Token acquired at registration time If not set
	 * the default is 90 days.
	 */
	public final static String COM_VMWARE_O11N_SSO_TOKEN_LIFETIME = "com.vmware.o11n.sso.token.lifetime";

	/**
	 * Number of times the vCO token may be delegated. The default is 5.
	 */
	public final static String COM_VMWARE_O11N_SSO_TOKEN_RENEW_COUNT = "com.vmware.o11n.sso.token.renew.count";

	/**
	 * Clock drift tolerance in seconds between SSO STS Server and VC. The
	 * default is 300 seconds (5 minutes).
	 */
	public final static String COM_VMWARE_O11N_SSO_CLOCK_TOLERANCE_SEC = "com.vmware.o11n.sso.clock.tolerance.sec";

	/**
	 * System property read once when SSOSettings is created; any value other than "true", ignoring
	 * case, turns it off, and unset means true.
	 */
	public final static String COM_VMWARE_O11N_SSO_REQUIRE_ALWAYS_ACT_AS_VCO_TOKEN = "com.vmware.o11n.sso.require.always.act-as-vco.token";

}

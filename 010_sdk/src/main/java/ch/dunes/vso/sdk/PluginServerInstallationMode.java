/*
 * Pairs three integer installation modes with their string names: never is 0, always is 1 and
 * version is 2.
 */
package ch.dunes.vso.sdk;

public interface PluginServerInstallationMode {
	public static final int SERVER_INSTALLATION_MODE_NEVER = 0;
	public static final int SERVER_INSTALLATION_MODE_ALWAYS = 1;
	public static final int SERVER_INSTALLATION_MODE_VERSION = 2;

	public static final String SERVER_INSTALLATION_MODE_STRING_NEVER = "never";
	public static final String SERVER_INSTALLATION_MODE_STRING_ALWAYS = "always";
	public static final String SERVER_INSTALLATION_MODE_STRING_VERSION = "version";
}

package ch.dunes.vso.sdk.api;

/**
 * Authentication service handed by the server to plug-ins that work with user tokens.
 */
public interface IAuthenticationService {
}

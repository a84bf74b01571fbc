package ch.dunes.vso.sdk.api;

/**
 * A user token that carries a user name and a password.
 */
public interface IUsernamePasswordToken extends IUserToken {

    public String getUserName();

    /**
     * The password is a char array, so a holder can wipe it after use.
     */
    public char[] getPassword();
}

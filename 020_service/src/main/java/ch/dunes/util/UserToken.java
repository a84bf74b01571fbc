package ch.dunes.util;

import java.io.Serializable;
import java.util.Arrays;

import ch.dunes.vso.sdk.api.IUsernamePasswordToken;

/**
 * User name and password of a user who logs in.
 */
public class UserToken implements IUsernamePasswordToken, Serializable {

    private static final long serialVersionUID = 1L;

    private String userName;
    private char[] password;

    public UserToken() {
    }

    public UserToken(String userName, char[] password) {
        this.userName = userName;
        // The array is kept, not copied, so later changes by the caller show here.
        this.password = password;
    }

    public UserToken(String userName, String password) {
        this(userName, password != null ? password.toCharArray() : null);
    }

    public String getUserName() {
        return userName;
    }

    public char[] getPassword() {
        // Returns the stored array itself, not a copy.
        return password;
    }

    public Object getPrincipal() {
        return userName;
    }

    public String toXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<user-token user-name=\"");
        if (userName != null) {
            // '&' is escaped first so the entities added next are not escaped again.
            sb.append(userName.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"));
        }
        // The password is never written to the XML.
        sb.append("\"/>");
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UserToken)) {
            return false;
        }
        UserToken other = (UserToken) obj;
        return (userName == null ? other.userName == null : userName.equals(other.userName))
                && Arrays.equals(password, other.password);
    }

    @Override
    public int hashCode() {
        // Built from the name only, which stays consistent with equals because equal tokens have
        // equal names.
        return userName == null ? 0 : userName.hashCode();
    }

    @Override
    public String toString() {
        // Shows only the name, or "null" when there is none.
        return String.valueOf(userName);
    }
}

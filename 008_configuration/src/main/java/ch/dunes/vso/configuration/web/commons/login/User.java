package ch.dunes.vso.configuration.web.commons.login;

import java.io.Serializable;
import java.security.Principal;

/**
 * A user of the configuration application, with the digest of its password when it was read from
 * the user file.
 */
public class User implements Principal, Serializable {

    private static final long serialVersionUID = -8349182471233091751L;

    private final String username;
    private final String digest;

    public User(String username) {
        this(username, null);
    }

    /**
     * The digest may be null, as for users not read from the user file.
     */
    public User(String username, String digest) {
        this.username = username;
        this.digest = digest;
    }

    public String getUsername() {
        return username;
    }

    /**
     * The stored password digest ("type:value"), or null.
     */
    public String getDigest() {
        return digest;
    }

    @Override
    public String getName() {
        return username;
    }

    /**
     * Equality and hash use the name only, so users with different digests are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof User)) {
            return false;
        }
        String other = ((User) obj).username;
        return username == null ? other == null : username.equals(other);
    }

    @Override
    public int hashCode() {
        return username == null ? 0 : username.hashCode();
    }

    @Override
    public String toString() {
        return "User[" + username + "]";
    }
}

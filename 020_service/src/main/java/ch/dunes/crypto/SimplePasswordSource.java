package ch.dunes.crypto;

/**
 * Gives the key store password, fixed at creation.
 */
public class SimplePasswordSource {

    private final char[] password;

    public SimplePasswordSource(String password) {
        if (password == null) {
            throw new IllegalArgumentException("The key store password is not set");
        }
        // A null password fails here, so getPassword never returns null. An empty password is kept
        // as an empty array.
        this.password = password.toCharArray();
    }

    public char[] getPassword() {
        // Each caller gets its own copy and may wipe it without touching the stored password.
        return password.clone();
    }
}

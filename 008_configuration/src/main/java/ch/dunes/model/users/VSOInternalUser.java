package ch.dunes.model.users;

/**
 * The server's own user, used for work the server does by itself; it has administrator rights
 * and no directory entry.
 */
public class VSOInternalUser extends VSOUser {

    private static final long serialVersionUID = 8012277215836447019L;

    public static final String INTERNAL_USER_NAME = "internal";

    public VSOInternalUser() {
        // There is no directory entry, token or domain. The overrides below keep the name getters
        // from returning null, and getPassword still gives null.
        super(null, null, Rights.ADMINISTRATOR, null);
    }

    @Override
    public String getDistinguishedName() {
        return INTERNAL_USER_NAME;
    }

    @Override
    public String getDisplayName() {
        return INTERNAL_USER_NAME;
    }
}

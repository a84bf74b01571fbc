package ch.dunes.login.ldap;

/**
 * The root domain entry of a directory.
 */
public class LdapDomain extends LdapElement {

    /**
     * Kept fixed so serialized domains stay readable across builds.
     */
    private static final long serialVersionUID = 4420593322719512846L;

    public LdapDomain(ILdapFactory factory) {
        super(factory);
    }
}

package ch.dunes.login.ldap;

import ch.dunes.query.DunesQuery;
import ch.dunes.query.QueryExpressionLdap;

/**
 * Builds directory searches for groups or users from a text typed by a user.
 */
public final class LdapHelper {

    /** Query mask selecting groups. */
    public static final int GROUP_MASK = 1;

    /** Query mask selecting users. */
    public static final int USER_MASK = 2;

    private LdapHelper() {
    }

    /**
     * Group and user searches differ only in the mask; text and limit are passed to the query
     * unchanged.
     */
    public static DunesQuery createLdapGroupQuery(String text, long limit) {
        return new DunesQuery(new QueryExpressionLdap(GROUP_MASK, text), limit);
    }

    public static DunesQuery createLdapUserQuery(String text, long limit) {
        return new DunesQuery(new QueryExpressionLdap(USER_MASK, text), limit);
    }
}

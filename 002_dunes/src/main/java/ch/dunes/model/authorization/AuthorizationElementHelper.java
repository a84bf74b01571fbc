package ch.dunes.model.authorization;

import ch.dunes.login.ldap.LdapElement;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.users.VSOUser;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks authorizations: objects of a type that has authorization references are only for the
 * users of the enabled authorization elements that reference them.
 */
public class AuthorizationElementHelper {

    private static final Logger log = LoggerFactory.getLogger(AuthorizationElementHelper.class);

    private AuthorizationElementHelper() {
    }

    /**
     * True when the current user of the factory may use the object of the given type and id; a
     * type without authorization references is open to everyone.
     */
    public static boolean isAuthorized(IVSOFactory factory, String type, String id) throws RemoteException, DunesServerException {
        List<AuthorizationReference> references = factory.getAuthorizationReferencesForReturnType(type);
        // No references for the type means nothing of it is restricted.
        if (references == null || references.isEmpty()) {
            return true;
        }
        // One check for all references, so the user and its LDAP entry are read at most once per
        // call.
        MemberCheck check = new MemberCheck(factory);
        for (AuthorizationReference reference : references) {
            // Only references naming this id count; a null id matches none and is refused once the
            // type is restricted.
            if (id != null && id.equals(reference.getRelationName()) && check.isMember(factory.getAuthorizationElement(reference))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The objects of the type the current user of the factory is authorized on; objects that are
     * no longer found are left out.
     */
    public static Object[] findAllForCurrentUserAndType(IVSOFactory factory, String type, ConvertorContext context) throws Exception {
        List<Object> result = new ArrayList<Object>();
        List<AuthorizationReference> references = factory.getAuthorizationReferencesForReturnType(type);
        // Unlike isAuthorized, a type without references gives no objects here, not all of them.
        if (references == null) {
            return new Object[0];
        }
        MemberCheck check = new MemberCheck(factory);
        for (AuthorizationReference reference : references) {
            if (!check.isMember(factory.getAuthorizationElement(reference))) {
                continue;
            }
            Object found = factory.findForId(type, reference.getRelationName(), context);
            // Several references can lead to the same object; it is listed once.
            if (found != null && !result.contains(found)) {
                result.add(found);
            }
        }
        return result.toArray();
    }

    /**
     * Tells whether the user of a factory belongs to the LDAP element of an authorization.
     */
    private static class MemberCheck {

        private final IVSOFactory factory;

        private VSOUser user;

        private LdapUser ldapUser;

        MemberCheck(IVSOFactory factory) {
            this.factory = factory;
        }

        boolean isMember(AuthorizationElement element) throws RemoteException, DunesServerException {
            // Disabled elements and elements without a DN never grant access.
            if (element == null || element.getStatus() != AuthorizationElement.STATUS_ENABLED || element.getLdapDn() == null) {
                return false;
            }
            // The user is read once and kept; when null nothing is kept, so the next call asks
            // again.
            if (user == null) {
                user = factory.getVSOUser();
                if (user == null) {
                    return false;
                }
            }
            String dn = user.getDistinguishedName();
            // The element names the user itself, so no LDAP lookup is needed.
            if (element.getLdapDn().equalsIgnoreCase(dn)) {
                return true;
            }
            if (ldapUser == null) {
                try {
                    ldapUser = factory.getLdapUser(dn);
                } catch (DunesServerException e) {
                    log.warn("Unable to read LDAP user " + dn + " : " + e.getMessage());
                    return false;
                }
                if (ldapUser == null) {
                    return false;
                }
            }
            // Otherwise the DN is taken as a group the LDAP user must belong to.
            LdapElement group = factory.getLdapElement(element.getLdapDn());
            return group != null && ldapUser.isMemberOf(group);
        }
    }
}

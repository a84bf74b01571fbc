/*
 * Reads a username and password pair from an attribute value, parsed first by the MBean attribute
 * helper, and wraps them in a user token.
 */
package ch.dunes.scripting.server.util;

import ch.dunes.mbean.util.MBeanAttributeHelper;
import ch.dunes.util.UserToken;

import java.util.StringTokenizer;

public class AuthenticationAttributeHelper {

    public static UserToken getUserTokenForAttributeName(String attributeNameWithPrefix) {
        String value = MBeanAttributeHelper.parseMBeanAttribute(attributeNameWithPrefix);
        StringTokenizer tokenizer = new StringTokenizer(value, ":");
        // The tokenizer skips empty pieces, so ":pw" yields one token and is rejected, and
        // "user:pa:ss" yields three and is rejected too; a colon inside the password is therefore
        // never accepted.
        if (tokenizer.countTokens() != 2) {
            throw new IllegalArgumentException("authentication format : username:password");
        }
        String username = tokenizer.nextToken();
        String password = tokenizer.nextToken();
        return new UserToken(username, password.toCharArray());
    }
}

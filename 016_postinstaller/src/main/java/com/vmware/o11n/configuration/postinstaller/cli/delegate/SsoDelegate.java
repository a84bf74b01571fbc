package com.vmware.o11n.configuration.postinstaller.cli.delegate;

import com.beust.jcommander.IStringConverter;
import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterException;

/**
 * Options of the SSO setup: the SSO administrator and the group whose members administer the
 * server.
 */
public class SsoDelegate {

    @Parameter(names = "--admin-username", description = "SSO administrator user name", required = true)
    public String adminUsername;

    @Parameter(names = "--admin-password", description = "SSO administrator password", required = true)
    public String adminPassword;

    @Parameter(names = "--admin-group", description = "SSO group of the server administrators", required = true)
    public String adminGroup;

    /**
     * The converter below builds the User from one string; its ParameterException is reported like
     * any other command-line error.
     */
    @Parameter(names = "--admin-user", description = "A member of the administrators group, as name@domain",
            required = true, converter = UserConverter.class)
    public User adminUser;

    /**
     * A user name with its domain.
     */
    public static class User {

        private final String name;
        private final String domain;

        public User(String name, String domain) {
            this.name = name;
            this.domain = domain;
        }

        public String getName() {
            return name;
        }

        public String getDomain() {
            return domain;
        }

        @Override
        public String toString() {
            return name + "@" + domain;
        }
    }

    /**
     * Reads "name@domain" or "domain\name".
     */
    public static class UserConverter implements IStringConverter<User> {

        @Override
        public User convert(String value) {
            int backslash = value.indexOf('\\');
            // A backslash at position 0 does not count as the domain form; such a value falls
            // through to the @ check.
            if (backslash > 0) {
                return new User(value.substring(backslash + 1), value.substring(0, backslash));
            }
            // The last '@' splits, so a name holding '@' keeps it: "a@b@corp" gives name "a@b" and
            // domain "corp".
            int at = value.lastIndexOf('@');
            // Rejects an empty name or domain, as in "@corp" or "name@".
            if (at > 0 && at < value.length() - 1) {
                return new User(value.substring(0, at), value.substring(at + 1));
            }
            throw new ParameterException("User '" + value + "' must be given as name@domain");
        }
    }
}

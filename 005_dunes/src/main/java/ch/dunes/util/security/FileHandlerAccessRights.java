package ch.dunes.util.security;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The rights scripts have on files, as an ordered list of rules: "+rwx /path" grants, "-rwx /path"
 * denies the given rights on a path and everything below it. The last matching rule wins for each
 * right; a right no rule grants is denied.
 */
public class FileHandlerAccessRights {

    /**
     * The rights on a file.
     */
    public enum Rights {
        read, write, execute
    }

    private static final class Rule {
        private final boolean grant;
        private final Set<Rights> rights;
        private final String path;

        private Rule(boolean grant, Set<Rights> rights, String path) {
            this.grant = grant;
            this.rights = rights;
            this.path = path;
        }
    }

    private final List<Rule> rules = new ArrayList<Rule>();

    /**
     * Adds a rule such as "+rw /tmp" or "-w /etc".
     *
     * @throws IllegalArgumentException for a line that is not a rule
     */
    public void addRule(String line) {
        String trimmed = line.trim();
        int space = trimmed.indexOf(' ');
        // space must be at least 2, so a sign with no right letter, as in "+ /tmp", is refused,
        // and so is a rule with no path.
        if (space < 2 || (trimmed.charAt(0) != '+' && trimmed.charAt(0) != '-')) {
            throw new IllegalArgumentException("Wrong file access rule : '" + line + "'");
        }
        Set<Rights> rights = EnumSet.noneOf(Rights.class);
        for (char c : trimmed.substring(1, space).toCharArray()) {
            if (c == 'r') {
                rights.add(Rights.read);
            } else if (c == 'w') {
                rights.add(Rights.write);
            } else if (c == 'x') {
                rights.add(Rights.execute);
            } else {
                throw new IllegalArgumentException("Wrong right '" + c + "' in rule '" + line + "'");
            }
        }
        // The path is made canonical when the rule is added, so links are resolved against the
        // file system as it is at that moment.
        rules.add(new Rule(trimmed.charAt(0) == '+', rights, canonical(new File(trimmed.substring(space + 1).trim()))));
    }

    public boolean hasRights(File file, Rights right) {
        String path = canonical(file);
        boolean granted = false;
        for (Rule rule : rules) {
            // A rule only touches the rights it lists, and the last matching rule decides. With
            // "+rw /data" then "-w /data/ro", /data/ro/f may be read but not written.
            if (rule.rights.contains(right) && isUnder(path, rule.path)) {
                granted = rule.grant;
            }
        }
        return granted;
    }

    public boolean hasRights(String fileName, Rights right) {
        return hasRights(new File(fileName), right);
    }

    private static boolean isUnder(String path, String root) {
        // The appended separator keeps /tmp2 from counting as under /tmp.
        return path.equals(root) || path.startsWith(root.endsWith(File.separator) ? root : root + File.separator);
    }

    private static String canonical(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }
}

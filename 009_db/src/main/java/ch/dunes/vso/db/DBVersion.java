package ch.dunes.vso.db;

/**
 * Schema version "major.minor" (for example 1.63); the update scripts go one minor version at a
 * time.
 */
public class DBVersion implements Comparable<DBVersion> {

    private int major;

    private int minor;

    /**
     * @param version "major.minor", or "major" alone (minor 0)
     * @throws NumberFormatException when the version is not numeric
     */
    public DBVersion(String version) {
        // A null version throws NullPointerException. Only the ends are trimmed, so "1. 63" fails
        // to parse.
        String trimmed = version.trim();
        int dot = trimmed.indexOf('.');
        if (dot < 0) {
            major = Integer.parseInt(trimmed);
            minor = 0;
        } else {
            major = Integer.parseInt(trimmed.substring(0, dot));
            // The minor part is an integer, so "1.063" equals "1.63", and 1.7 sorts before 1.63.
            minor = Integer.parseInt(trimmed.substring(dot + 1));
        }
    }

    public void increaseMinor() {
        // A single step: 1.63 becomes 1.64, never 2.0.
        minor++;
    }

    public void setSameAs(DBVersion other) {
        major = other.major;
        minor = other.minor;
    }

    public String getVersionAsString() {
        return major + "." + minor;
    }

    @Override
    public int compareTo(DBVersion other) {
        if (major != other.major) {
            return major < other.major ? -1 : 1;
        }
        if (minor != other.minor) {
            return minor < other.minor ? -1 : 1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DBVersion && compareTo((DBVersion) obj) == 0;
    }

    @Override
    public int hashCode() {
        // Equal versions give equal hashes, for example 1.63 gives 1063.
        return major * 1000 + minor;
    }

    @Override
    public String toString() {
        return getVersionAsString();
    }
}

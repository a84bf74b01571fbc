package ch.dunes.plugin;

/**
 * Compares a plug-in's version with the version recorded when it was last installed. A recorded
 * version is written "version:buildNumber" (for example "5.1.2:1234").
 */
public final class PluginVersionHelper {

    private PluginVersionHelper() {
    }

    /**
     * A plug-in version with its build number.
     */
    public static class Version {

        public final String version;
        public final long buildNumber;

        public Version(String version, long buildNumber) {
            this.version = version;
            this.buildNumber = buildNumber;
        }

        @Override
        public String toString() {
            return version + ":" + buildNumber;
        }
    }

    /**
     * Reads a recorded version; null when nothing was recorded.
     */
    public static Version decodeInstalledVersion(String installed) {
        if (installed == null || installed.trim().length() == 0) {
            return null;
        }
        String text = installed.trim();
        // Uses the last colon, so a version containing colons keeps them: "5.1.2:1234" gives
        // "5.1.2" and 1234.
        int colon = text.lastIndexOf(':');
        if (colon < 0) {
            return new Version(text, 0L);
        }
        long build = 0L;
        try {
            build = Long.parseLong(text.substring(colon + 1).trim());
        } catch (NumberFormatException e) {
            // A build part that is not a number keeps the whole text as the version with build 0.
            // For example, "5.1:beta" stays "5.1:beta".
            return new Version(text, 0L);
        }
        return new Version(text.substring(0, colon), build);
    }

    /**
     * Positive when the current version is newer than the installed one (or nothing is
     * installed), negative when older, 0 when the same. Versions are compared number by number,
     * then the build numbers.
     */
    public static long compareInstalledVersion(Version current, Version installed) {
        if (installed == null) {
            return current == null ? 0 : 1;
        }
        if (current == null) {
            return -1;
        }
        int byVersion = compareVersionText(current.version, installed.version);
        if (byVersion != 0) {
            return byVersion;
        }
        // Equal versions are ordered by build number.
        return Long.signum(current.buildNumber - installed.buildNumber);
    }

    private static int compareVersionText(String first, String second) {
        // Parts are split on '.', '-' and '_'. A missing part counts as "0", so "5.1" equals
        // "5.1.0".
        String[] a = first == null ? new String[0] : first.split("[.\\-_]");
        String[] b = second == null ? new String[0] : second.split("[.\\-_]");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String x = i < a.length ? a[i] : "0";
            String y = i < b.length ? b[i] : "0";
            int result;
            try {
                // Numeric parts compare as numbers, so "10" comes after "9". If either part is not
                // a number or overflows a long, both compare as text.
                result = Long.valueOf(Long.parseLong(x)).compareTo(Long.parseLong(y));
            } catch (NumberFormatException e) {
                result = x.compareTo(y);
            }
            if (result != 0) {
                return result < 0 ? -1 : 1;
            }
        }
        return 0;
    }
}

package ch.dunes.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * Helpers on file paths and folders.
 */
public class FileHelper {

    private FileHelper() {
    }

    private static int lastSeparator(String path) {
        // Both separators count on every platform, so Windows and Unix paths split alike; -1 when
        // neither occurs.
        return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    }

    /**
     * Joins a folder path and a name with one separator.
     */
    public static String appendToPath(String path, String toAdd) {
        if (path == null || path.length() == 0) {
            return toAdd;
        }
        if (toAdd == null || toAdd.length() == 0) {
            return path;
        }
        boolean endsWithSeparator = path.endsWith("/") || path.endsWith("\\");
        boolean startsWithSeparator = toAdd.startsWith("/") || toAdd.startsWith("\\");
        // Both sides carry a separator, so one is dropped: "a/" and "/b" give "a/b".
        if (endsWithSeparator && startsWithSeparator) {
            return path + toAdd.substring(1);
        }
        if (endsWithSeparator || startsWithSeparator) {
            return path + toAdd;
        }
        // Neither side has a separator, so the platform one is added between them.
        return path + File.separator + toAdd;
    }

    /**
     * The folder part of a path (without the last separator); empty when there is none.
     */
    public static String getDirectory(String path) {
        int sep = lastSeparator(path);
        return sep < 0 ? "" : path.substring(0, sep);
    }

    /**
     * The name part of a path.
     */
    public static String getFileName(String path) {
        int sep = lastSeparator(path);
        return sep < 0 ? path : path.substring(sep + 1);
    }

    /**
     * The extension of the file name (without the dot); empty when there is none.
     */
    public static String getExtension(String path) {
        String name = getFileName(path);
        // Only the file name is searched, so a dot in a folder name ("v1.2/readme") gives no
        // extension.
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * The path without the extension of its file name.
     */
    public static String getNameWithoutExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return path;
        }
        // Cuts the dot and extension off the whole path: for "dir/a.txt" the name "a.txt" has
        // length 5 and dot at 1, so 4 characters go, leaving "dir/a".
        return path.substring(0, path.length() - (name.length() - dot));
    }

    /**
     * A size in bytes as text: "512 B", "1.5 KB", "3.2 MB"...
     */
    public static String getReadableBinaryValue(long size) {
        String[] units = { "B", "KB", "MB", "GB", "TB" };
        double value = size;
        int unit = 0;
        // Divides by 1024 until below it or at TB: 1536 gives 1.5, shown as "1.5 KB". The absolute
        // value lets negative sizes scale the same way.
        while (Math.abs(value) >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Plain bytes show no decimals, larger units at most one.
        return new DecimalFormat(unit == 0 ? "0" : "0.#").format(value) + " " + units[unit];
    }

    /**
     * The temporary folder of the server ("server.temp.dir", else "java.io.tmpdir").
     */
    public static String getTempDir() {
        String dir = System.getProperty("server.temp.dir");
        if (dir == null || dir.length() == 0) {
            dir = System.getProperty("java.io.tmpdir");
        }
        return dir;
    }

    /**
     * Creates the folder and its missing parents.
     */
    public static boolean createDirectoryStructure(String path) {
        File dir = new File(path);
        // Also true when the folder already exists.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Deletes the folder (or file) and everything in it.
     */
    public static boolean deleteDirectoryStructure(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        // listFiles is null for a plain file, which is then deleted directly.
        if (children != null) {
            for (File child : children) {
                // Children go first because a folder must be empty to be deleted; their results
                // are not checked, the last delete reports the outcome.
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * Copies a file, replacing the destination.
     */
    public static void copyFile(File source, File destination) throws IOException {
        File dir = destination.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("Unable to create folder " + dir);
        }
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(destination);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}

package ch.dunes.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;

/**
 * Reads and writes whole text files in UTF-8.
 */
public class FileContentHelper {

    private static final String ENCODING = "UTF-8";

    private FileContentHelper() {
    }

    /**
     * Writes the text to the file, creating its folder when needed and replacing its content.
     */
    public static void writeContentToFile(String fileName, String content) throws IOException {
        File file = new File(fileName);
        File dir = file.getAbsoluteFile().getParentFile();
        // Only a folder that is missing and can not be created fails the write; an existing folder
        // is used as it is.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("Unable to create folder " + dir);
        }
        // FileOutputStream truncates an existing file, so the old content is replaced, not
        // appended to.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(content.getBytes(ENCODING));
        } finally {
            out.close();
        }
    }

    /**
     * The text of the file, or null when the file does not exist.
     */
    public static String getContentOfFile(String fileName) throws IOException {
        File file = new File(fileName);
        // A missing file gives null rather than an exception, while an empty file gives "".
        if (!file.exists()) {
            return null;
        }
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayHelper.fillOutputStream(in, out, 8192);
            return new String(out.toByteArray(), ENCODING);
        } finally {
            in.close();
        }
    }
}

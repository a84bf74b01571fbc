package ch.dunes.model.fileattachment;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the MIME type of a file from its extension.
 */
public class MimeTypeHelper {

    public static final String DEFAULT_MIME_TYPE = "application/octet-stream";

    /**
     * One shared instance: the map is filled once in the constructor and only read afterwards.
     */
    private static final MimeTypeHelper SHARED = new MimeTypeHelper();

    private final Map<String, String> types = new HashMap<String, String>();

    public static MimeTypeHelper getSharedHelper() {
        return SHARED;
    }

    private MimeTypeHelper() {
        add("text/html", "html", "htm", "shtml");
        add("text/css", "css");
        add("text/plain", "txt", "text", "log", "properties", "page", "jwc", "application", "library", "csv");
        add("text/xml", "xml", "xsl", "xsd", "dtd");
        add("application/javascript", "js");
        add("application/json", "json");
        add("image/png", "png");
        add("image/gif", "gif");
        add("image/jpeg", "jpg", "jpeg", "jpe");
        add("image/bmp", "bmp");
        add("image/x-icon", "ico");
        add("image/svg+xml", "svg");
        add("image/tiff", "tif", "tiff");
        add("application/pdf", "pdf");
        add("application/zip", "zip", "jar", "war", "dar");
        add("application/x-gzip", "gz", "tgz");
        add("application/x-tar", "tar");
        add("application/x-shockwave-flash", "swf");
        add("application/msword", "doc");
        add("application/vnd.ms-excel", "xls");
        add("application/vnd.ms-powerpoint", "ppt");
        add("application/rtf", "rtf");
        add("audio/mpeg", "mp3");
        add("video/mpeg", "mpg", "mpeg");
        add("application/x-java-jnlp-file", "jnlp");
    }

    private void add(String mimeType, String... extensions) {
        for (String ext : extensions) {
            // If the same extension were added again, the later type would replace the earlier
            // one.
            types.put(ext, mimeType);
        }
    }

    /**
     * The MIME type of files with the extension (without the dot); the binary type when unknown.
     */
    public String getMimeTypeForFileExtension(String extension) {
        if (extension == null) {
            return DEFAULT_MIME_TYPE;
        }
        // A leading dot is dropped and the case is lowered, so ".PNG" gives "image/png". An
        // unknown extension gives the default binary type.
        String ext = extension.startsWith(".") ? extension.substring(1) : extension;
        String type = types.get(ext.toLowerCase());
        return type == null ? DEFAULT_MIME_TYPE : type;
    }
}

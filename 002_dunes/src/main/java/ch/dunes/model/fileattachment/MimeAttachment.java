package ch.dunes.model.fileattachment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * A file passed as a value: its name, its MIME type and its content.
 */
public class MimeAttachment implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String mimeType;

    private byte[] content;

    public MimeAttachment() {
    }

    public MimeAttachment(String name, String mimeType, byte[] content) {
        this.name = name;
        this.mimeType = mimeType;
        this.content = content;
    }

    /**
     * Reads a file; the MIME type follows its extension.
     */
    public static MimeAttachment loadFromFile(File file) throws IOException {
        // The whole file is read into memory. The stream is closed even when reading fails.
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            String fileName = file.getName();
            // The extension is what follows the last dot: "report.tar.gz" gives "gz", so
            // application/x-gzip. No dot gives "" and the default binary type.
            int dot = fileName.lastIndexOf('.');
            String mime = MimeTypeHelper.getSharedHelper().getMimeTypeForFileExtension(dot < 0 ? "" : fileName.substring(dot + 1));
            return new MimeAttachment(fileName, mime, out.toByteArray());
        } finally {
            in.close();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Returns the held array itself, so changes to it change the attachment.
     */
    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return name;
    }
}

package ch.dunes.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Reads and writes the exchange files of workflows and actions: a zip holding the content type,
 * the owner of the content (the one allowed to see it in clear in the clients), the XML content
 * and the XML version history.
 */
public class ObfuscatedFileManager {

    private static final String ENTRY_TYPE = "type";

    private static final String ENTRY_OWNER = "owner";

    private static final String ENTRY_CONTENT = "content";

    private static final String ENTRY_VERSION_HISTORY = "version-history";

    private final String owner;

    private final byte[] content;

    private final String versionHistoryContent;

    private ObfuscatedFileManager(String owner, byte[] content, String versionHistoryContent) {
        this.owner = owner;
        this.content = content;
        this.versionHistoryContent = versionHistoryContent;
    }

    /**
     * Reads a file of the given content type ("workflow", "action"...).
     *
     * @throws IOException when the file can not be read or holds another content type
     */
    public static ObfuscatedFileManager readContent(InputStream in, String contentType) throws IOException {
        Map<String, byte[]> entries = new HashMap<String, byte[]>();
        // The given stream is read to its end but not closed here.
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry entry;
        // Entries are kept by name: a repeated name keeps the last one read, and entries with
        // other names are read but not used.
        while ((entry = zip.getNextEntry()) != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reading the zip stream stops at the end of the current entry, so each entry is
            // copied whole.
            ByteArrayHelper.fillOutputStream(zip, out, 8192);
            entries.put(entry.getName(), out.toByteArray());
        }
        byte[] type = entries.get(ENTRY_TYPE);
        // Without a type or content entry the stream is not a file of this kind, whatever type was
        // asked for.
        if (type == null || entries.get(ENTRY_CONTENT) == null) {
            throw new IOException("Not a " + contentType + " file");
        }
        String foundType = new String(type, StandardCharsets.UTF_8);
        if (!foundType.equals(contentType)) {
            throw new IOException("The file holds a " + foundType + ", not a " + contentType);
        }
        byte[] ownerBytes = entries.get(ENTRY_OWNER);
        byte[] history = entries.get(ENTRY_VERSION_HISTORY);
        // An owner stored as "" (writeContent stores that for none) reads back as null; a missing
        // history stays null.
        return new ObfuscatedFileManager(ownerBytes == null || ownerBytes.length == 0 ? null : new String(ownerBytes,
                StandardCharsets.UTF_8), entries.get(ENTRY_CONTENT), history == null ? null : new String(history, StandardCharsets.UTF_8));
    }

    /**
     * Writes a file of the given content type; the stream is finished but not closed.
     */
    public static void writeContent(OutputStream out, String contentType, String xmlContent, String owner, String versionHistoryXml)
            throws IOException {
        ZipOutputStream zip = new ZipOutputStream(out);
        put(zip, ENTRY_TYPE, contentType);
        // Owner and content are always written, as "" when null, so readContent finds the content
        // entry; the history only when given.
        put(zip, ENTRY_OWNER, owner == null ? "" : owner);
        put(zip, ENTRY_CONTENT, xmlContent == null ? "" : xmlContent);
        if (versionHistoryXml != null) {
            put(zip, ENTRY_VERSION_HISTORY, versionHistoryXml);
        }
        // finish writes the zip directory without closing out, so the caller still owns and can
        // use the stream.
        zip.finish();
        zip.flush();
    }

    private static void put(ZipOutputStream zip, String name, String value) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(value.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /**
     * The owner of the content, or null.
     */
    public String getOwner() {
        return owner;
    }

    /**
     * The content is kept as bytes and decoded as UTF-8 on each call.
     */
    public String getContentAsString() {
        return new String(content, StandardCharsets.UTF_8);
    }

    public String getVersionHistoryContent() {
        return versionHistoryContent;
    }
}

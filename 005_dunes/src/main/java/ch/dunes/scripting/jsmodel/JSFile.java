package ch.dunes.scripting.jsmodel;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;

import ch.dunes.util.security.FileHandlerAccessRights;
import ch.dunes.util.security.FileHandlerAccessRightsFactory;

/**
 * A file as seen by scripts; reading and writing obey the file access rights of scripts.
 */
public class JSFile extends ScriptableObject implements Wrapper {

    private static final long serialVersionUID = 1L;

    public static final String CLASS_NAME = "File";

    /**
     * Null only on the prototype; the getters then give null, false or 0.
     */
    private File source;

    /** Used by Rhino to build the prototype. */
    public JSFile() {
        super();
    }

    public JSFile(File source) {
        this.source = source;
    }

    /**
     * Script constructor: new File(path).
     */
    public void jsConstructor(String path) {
        // A relative path is resolved against the working directory of the JVM.
        this.source = new File(path);
    }

    @Override
    public String getClassName() {
        return CLASS_NAME;
    }

    @Override
    public Object unwrap() {
        return source;
    }

    public String jsGet_path() {
        return source != null ? source.getPath() : null;
    }

    public String jsGet_name() {
        return source != null ? source.getName() : null;
    }

    public String jsGet_directory() {
        // Null when the path has no parent part, as for "a.txt".
        return source != null ? source.getParent() : null;
    }

    public boolean jsGet_exists() {
        return source != null && source.exists();
    }

    public boolean jsGet_isDir() {
        return source != null && source.isDirectory();
    }

    public long jsGet_length() {
        // Also 0 for a file that does not exist.
        return source != null ? source.length() : 0;
    }

    /**
     * The content of the file as UTF-8 text.
     */
    public String jsFunction_read() {
        // Rights are checked before any I/O; a denial reaches the script as an error.
        check(FileHandlerAccessRights.Rights.read);
        try {
            // The whole file is held in memory.
            return new String(Files.readAllBytes(source.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new EvaluatorException("Unable to read file '" + source.getPath() + "' : " + e.getMessage());
        }
    }

    /**
     * Replaces the content of the file with the given UTF-8 text.
     */
    public void jsFunction_write(String content) {
        check(FileHandlerAccessRights.Rights.write);
        try {
            // Creates the file or truncates it; null content leaves an empty file.
            Files.write(source.toPath(), (content != null ? content : "").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new EvaluatorException("Unable to write file '" + source.getPath() + "' : " + e.getMessage());
        }
    }

    private void check(FileHandlerAccessRights.Rights right) {
        if (!FileHandlerAccessRightsFactory.getDefaultFileHandlerAccessRights().hasRights(source, right)) {
            throw new EvaluatorException("Permission denied on file '" + source.getAbsolutePath() + "' , " + right + " not allowed");
        }
    }
}

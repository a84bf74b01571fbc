package ch.dunes.util.security;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the file access rights of scripts. The rules are read from the file named by the
 * system property "ch.dunes.scripting.file-rights" (one rule a line, '#' starts a comment); without
 * it, scripts may read, write and run files in the temporary folder only.
 */
public final class FileHandlerAccessRightsFactory {

    public static final String RULES_FILE_PROPERTY = "ch.dunes.scripting.file-rights";

    private static final Logger log = LoggerFactory.getLogger(FileHandlerAccessRightsFactory.class);

    private static FileHandlerAccessRights defaultRights;

    private FileHandlerAccessRightsFactory() {
    }

    /**
     * Built once, on the first call; later changes to the property or to the rules file have no
     * effect. If a rule line is refused, the exception escapes and the next call tries again.
     */
    public static synchronized FileHandlerAccessRights getDefaultFileHandlerAccessRights() {
        if (defaultRights == null) {
            defaultRights = createDefault();
        }
        return defaultRights;
    }

    private static FileHandlerAccessRights createDefault() {
        FileHandlerAccessRights rights = new FileHandlerAccessRights();
        String rulesFile = System.getProperty(RULES_FILE_PROPERTY);
        // The temporary folder rule applies only when the property is absent; a rules file
        // replaces it rather than adding to it.
        if (rulesFile == null) {
            rights.addRule("+rwx " + System.getProperty("java.io.tmpdir"));
            return rights;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(rulesFile)), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Blank lines, and lines starting with '#' after trimming, are skipped.
                if (line.length() > 0 && !line.startsWith("#")) {
                    rights.addRule(line);
                }
            }
        } catch (IOException e) {
            log.error("Unable to read the file access rules '" + rulesFile + "', scripts get no file access", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    log.debug("close", e);
                }
            }
        }
        return rights;
    }
}

package com.vmware.vim.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;

/** Shared helpers: localized strings from the internal and external bundles. */
public class CommonHelpersTest {

    @Test
    public void internalStringsWinAndExternalOnesFillTheGaps() throws Exception {
        File dir = Files.createTempDirectory("locale").toFile();
        // "empty=" gives an empty internal value. The external bundle fills that gap, but its
        // "title" must not replace the internal one.
        write(new File(dir, "localeBundle.properties"), "title=Server\nempty=\n");
        write(new File(dir, "localeBundle_fr.properties"), "title=Orchestrateur\n");
        write(new File(dir, "extLocaleBundle.properties"), "empty=filled\ntitle=other\n");
        // init is static, so each call replaces the directory used by the test before it.
        LocaleResources.init(dir.getPath());
        assertEquals("Server", LocaleResources.getLocalizedString("title", "en"));
        // fr_CA has no bundle of its own and is expected to fall back to fr.
        assertEquals("Orchestrateur", LocaleResources.getLocalizedString("title", "fr_CA"));
        assertEquals("filled", LocaleResources.getLocalizedString("empty", "en"));
        assertNull(LocaleResources.getLocalizedString("missing", "en"));
        assertNull(LocaleResources.getLocalizedString(null, "en"));
        // Calling init with null drops the loaded bundles, so even "title" then gives null.
        LocaleResources.init(null);
        assertNull(LocaleResources.getLocalizedString("title", "en"));
    }

    @Test
    public void registeredExternalResourcesAreWrittenAndServed() throws Exception {
        File dir = Files.createTempDirectory("locale").toFile();
        LocaleResources.init(dir.getPath());
        HashMap<String, String> strings = new HashMap<String, String>();
        strings.put("plugin.name", "Mail");
        HashMap<String, HashMap<String, String>> resources = new HashMap<String, HashMap<String, String>>();
        resources.put("en", strings);
        // A copy, so that changing "de" leaves the "en" map untouched.
        resources.put("de", new HashMap<String, String>(strings));
        resources.get("de").put("plugin.name", "Post");
        LocaleResources.registerResources(resources);
        assertEquals("Mail", LocaleResources.getLocalizedString("plugin.name", "en"));
        assertEquals("Post", LocaleResources.getLocalizedString("plugin.name", "de"));
        // Registering also writes an extLocaleBundle_<locale>.properties file into the init
        // directory.
        assertEquals(true, new File(dir, "extLocaleBundle_de.properties").isFile());
    }

    private static void write(File file, String content) throws Exception {
        // ISO-8859-1 is the encoding Properties.load(InputStream) reads; the text here is ASCII
        // only.
        Files.write(file.toPath(), content.getBytes("ISO-8859-1"));
    }

    @Test
    public void exitCodeIsReadAfterTheProcessEnds() throws Exception {
        // The shell closes stdout and stderr, then sleeps one second before exiting with 3.
        // invokeSync must wait for the process to end, not only for its streams to close. This
        // needs sh on the path.
        SysCommand command = new SysCommand("sh", "-c", "echo done; exec >&- 2>&-; sleep 1; exit 3");
        assertEquals(3, command.invokeSync());
        assertEquals("done\n", command.getStandardOutput());
    }
}

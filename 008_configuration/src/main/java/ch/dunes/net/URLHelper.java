package ch.dunes.net;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Builds URLs below a base URL and lists the entries of a folder given by URL (a file folder or a
 * folder inside a jar or zip).
 */
public final class URLHelper {

    private URLHelper() {
    }

    /**
     * The URL of the path below the base; exactly one '/' separates them.
     */
    public static URL appendPath(URL base, String path) throws MalformedURLException {
        String baseText = base.toExternalForm();
        if (path == null || path.length() == 0) {
            return new URL(baseText);
        }
        boolean baseSlash = baseText.endsWith("/");
        boolean pathSlash = path.startsWith("/");
        if (baseSlash && pathSlash) {
            return new URL(baseText + path.substring(1));
        }
        if (!baseSlash && !pathSlash) {
            return new URL(baseText + "/" + path);
        }
        return new URL(baseText + path);
    }

    /**
     * The URLs of the entries directly inside the folder, or null when the URL is not a folder.
     *
     * @throws FileNotFoundException when the folder does not exist
     */
    public static URL[] subUrl(URL folder) throws IOException {
        if ("file".equals(folder.getProtocol())) {
            File dir;
            // toURI fails on URLs that are not valid URIs, such as ones with unencoded spaces. new
            // File(URI) rejects URIs with an authority or no hierarchy. In both cases the raw path
            // is used.
            try {
                dir = new File(folder.toURI());
            } catch (URISyntaxException e) {
                dir = new File(folder.getPath());
            } catch (IllegalArgumentException e) {
                dir = new File(folder.getPath());
            }
            if (!dir.exists()) {
                throw new FileNotFoundException(dir.getPath());
            }
            if (!dir.isDirectory()) {
                return null;
            }
            // listFiles gives null on an I/O error, which is reported like "not a folder".
            File[] files = dir.listFiles();
            if (files == null) {
                return null;
            }
            URL[] result = new URL[files.length];
            for (int i = 0; i < files.length; i++) {
                result[i] = files[i].toURI().toURL();
            }
            return result;
        }
        if ("jar".equals(folder.getProtocol())) {
            // Opens the jar itself, as "jar:file:/x.jar!/", to read all its entries.
            URLConnection connection = new URL(folder.toExternalForm().split("!/")[0] + "!/").openConnection();
            if (!(connection instanceof JarURLConnection)) {
                return null;
            }
            String text = folder.toExternalForm();
            int separator = text.indexOf("!/");
            // This is the folder's entry path inside the jar with a trailing slash, for example
            // "a/". It is empty for the jar root.
            String prefix = separator >= 0 ? text.substring(separator + 2) : "";
            if (prefix.length() > 0 && !prefix.endsWith("/")) {
                prefix += "/";
            }
            JarFile jar = ((JarURLConnection) connection).getJarFile();
            List<URL> result = new ArrayList<URL>();
            // The jar root always exists. Any other folder exists when it has its own entry or any
            // entry below it, since jars may omit folder entries.
            boolean found = prefix.length() == 0;
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(prefix) && name.length() > prefix.length()) {
                    found = true;
                    String rest = name.substring(prefix.length());
                    int slash = rest.indexOf('/');
                    // Keeps direct children only. With prefix "a/", "a/b.txt" and "a/c/" are kept,
                    // but "a/c/d.txt" is not.
                    if (slash < 0 || slash == rest.length() - 1) {
                        result.add(new URL(text.substring(0, separator + 2) + name));
                    }
                } else if (name.equals(prefix)) {
                    found = true;
                }
            }
            if (!found) {
                throw new FileNotFoundException(text);
            }
            return result.toArray(new URL[result.size()]);
        }
        return null;
    }
}

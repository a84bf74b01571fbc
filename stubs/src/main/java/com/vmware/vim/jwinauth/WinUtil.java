// Stand-in for the Windows native helper: reads string values of the HKLM registry hive.
package com.vmware.vim.jwinauth;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Reads HKLM registry values with the "reg query" command; there is no registry (null) on other
 * operating systems.
 */
public final class WinUtil {

    private WinUtil() {
    }

    /**
     * The string value, or null when the key or value is absent (or not on Windows).
     *
     * @param wow64Native read the 64-bit view of the registry
     */
    public static String GetHKLMStringRegValue(String key, String valueName, boolean wow64Native) {
        String os = System.getProperty("os.name", "");
        if (!os.toLowerCase().startsWith("windows")) {
            return null;
        }
        ProcessBuilder pb = new ProcessBuilder("reg", "query", "HKLM\\" + key, "/v", valueName,
                wow64Native ? "/reg:64" : "/reg:32");
        pb.redirectErrorStream(true);
        try {
            Process p = pb.start();
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), Charset.defaultCharset()));
            String value = null;
            String line;
            while ((line = in.readLine()) != null) {
                String t = line.trim();
                int pos = t.indexOf("REG_SZ");
                if (t.startsWith(valueName) && pos > 0) {
                    value = t.substring(pos + "REG_SZ".length()).trim();
                }
            }
            in.close();
            return p.waitFor() == 0 ? value : null;
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}

// Stand-in for the infrastructure common helpers: a reader of INI-style files and command output.
package com.vmware.vim.common;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads sections of "key = value" lines. A section starts with "[name]", or with a line that has
 * no "=" (a trailing ":" is dropped), so listings such as "Database 1 entry:" read as sections.
 * Lines starting with ";" or "#" are comments.
 */
public class IniReader {

    private final boolean _ignoreCase;
    private final Map<String, Map<String, String>> _sections = new LinkedHashMap<String, Map<String, String>>();
    private final List<String> _names = new ArrayList<String>();

    public IniReader(boolean ignoreCase) {
        _ignoreCase = ignoreCase;
    }

    public void load(String file) throws IOException {
        Reader r = new FileReader(file);
        try {
            load(r);
        } finally {
            r.close();
        }
    }

    public void load(Reader reader) throws IOException {
        BufferedReader in = new BufferedReader(reader);
        Map<String, String> current = null;
        String line;
        while ((line = in.readLine()) != null) {
            String t = line.trim();
            if (t.isEmpty() || t.startsWith(";") || t.startsWith("#")) {
                continue;
            }
            int eq = t.indexOf('=');
            if (t.startsWith("[") && t.endsWith("]")) {
                current = section(t.substring(1, t.length() - 1).trim());
            } else if (eq < 0) {
                current = section(t.endsWith(":") ? t.substring(0, t.length() - 1).trim() : t);
            } else if (current != null) {
                current.put(norm(t.substring(0, eq).trim()), t.substring(eq + 1).trim());
            }
        }
    }

    private Map<String, String> section(String name) {
        String key = norm(name);
        Map<String, String> s = _sections.get(key);
        if (s == null) {
            s = new LinkedHashMap<String, String>();
            _sections.put(key, s);
            _names.add(name);
        }
        return s;
    }

    private String norm(String s) {
        return _ignoreCase ? s.toLowerCase(Locale.ENGLISH) : s;
    }

    public boolean hasSection(String name) {
        return _sections.containsKey(norm(name));
    }

    public List<String> getSectionNames() {
        return new ArrayList<String>(_names);
    }

    /**
     * The value of the key in the section, or null.
     */
    public String getValue(String section, String key) {
        Map<String, String> s = _sections.get(norm(section));
        return s == null ? null : s.get(norm(key));
    }
}

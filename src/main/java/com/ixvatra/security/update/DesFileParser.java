package com.ixvatra.security.update;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * INI reader for the description (.des) file and the update ini files: "[section]" lines and
 * "key=value" lines, kept in file order. Lines are trimmed; blank lines and lines starting with
 * ';' or '#' are skipped; the text is UTF-8 and a leading BOM is dropped.
 */
public class DesFileParser {
    private final Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();
    private File file = null;

    public DesFileParser() {
    }

    public boolean loadFromFile(File f) {
        setFile(f);
        return parse();
    }

    public boolean loadFromBytes(byte[] data) {
        return read(new ByteArrayInputStream(data));
    }

    public void setFile(File f) {
        file = f;
    }

    /**
     * Reads the file given to setFile; false when it cannot be read.
     */
    public boolean parse() {
        try {
            return read(new FileInputStream(file));
        } catch (IOException e) {
            sections.clear();
            return false;
        }
    }

    /**
     * Null when the section or the key is missing.
     */
    public String getValue(String section, String key) {
        Map<String, String> values = sections.get(section);
        return values == null ? null : values.get(key);
    }

    public Collection<String> getSectionNames() {
        return new ArrayList<String>(sections.keySet());
    }

    /**
     * Keys of a section in file order; empty when the section is missing.
     */
    public Collection<String> getSectionKeys(String section) {
        Map<String, String> values = sections.get(section);
        return values == null ? new ArrayList<String>() : new ArrayList<String>(values.keySet());
    }

    /**
     * Same sections, keys and values.
     */
    public boolean isSameAs(DesFileParser other) {
        return other != null && sections.equals(other.sections);
    }

    private boolean read(InputStream in) {
        sections.clear();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            Map<String, String> current = null;
            String line;
            boolean first = true;
            while ((line = reader.readLine()) != null) {
                if (first && line.length() > 0 && line.charAt(0) == '\uFEFF') {
                    line = line.substring(1);
                }
                first = false;
                line = line.trim();
                if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    String name = line.substring(1, line.length() - 1).trim();
                    current = sections.get(name);
                    if (current == null) {
                        current = new LinkedHashMap<String, String>();
                        sections.put(name, current);
                    }
                    continue;
                }
                int eq = line.indexOf('=');
                if (current != null && eq > 0) {
                    current.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
            return true;
        } catch (IOException e) {
            sections.clear();
            return false;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                } else {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
    }
}

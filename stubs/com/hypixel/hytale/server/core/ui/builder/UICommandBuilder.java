// Stand-in for the game server's API (stubs/, see README): builds a page from .ui documents under Common/UI/Custom/ on the class path; a missing
// document, or a selector naming an #Id that no appended document declares, fails.
package com.hypixel.hytale.server.core.ui.builder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects the #Id names found in each appended document and rejects any selector that names an
 * undeclared one; here clear only makes that check and records nothing, whereas the server's
 * builder queues a command that empties the element.
 */
public class UICommandBuilder {
    private static final Pattern ID = Pattern.compile("#(\\w+)");
    private final Set<String> declared = new HashSet<>();
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void append(String documentPath) {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("Common/UI/Custom/" + documentPath)) {
            if (in == null) {
                throw new IllegalArgumentException("UI document " + documentPath + " not found");
            }
            Matcher m = ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            while (m.find()) {
                declared.add(m.group(1));
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("UI document " + documentPath + " unreadable", e);
        }
    }

    public void append(String selector, String documentPath) {
        requireDeclared(selector);
        append(documentPath);
    }

    public void set(String selectorAndProperty, Object value) {
        requireDeclared(selectorAndProperty);
        values.put(selectorAndProperty, value);
    }

    public void clear(String selector) {
        requireDeclared(selector);
    }

    public void requireDeclared(String selector) {
        Matcher m = ID.matcher(selector);
        while (m.find()) {
            if (!declared.contains(m.group(1))) {
                throw new IllegalArgumentException("no appended document declares #" + m.group(1));
            }
        }
    }

    public Map<String, Object> getValues() {
        return values;
    }
}

/*
 * Collects dotted keys into a tree of nodes and renders it as key="value" lines and name { ... }
 * blocks, walking depth-first from root. Insertion order is kept at each level, and within a node
 * all plain values come before child blocks.
 */
package app.vpn.network;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ConfigBuilder {

    public final ConfigNode root = new ConfigNode();

    public class ConfigNode {
        public LinkedHashMap<String, String> values = new LinkedHashMap<>();
        public LinkedHashMap<String, ConfigNode> children = new LinkedHashMap<>();
    }

    public ConfigBuilder set(String key, String value) {
        Pattern pattern = Pattern.compile("[^#{}=\"\\n\\t ]+");
        // Empty keys, and keys containing #, braces, =, a quote, a newline, a tab or a space, are
        // dropped silently and the builder is returned unchanged.
        if (key == null || !pattern.matcher(key).matches()) {
            return this;
        }

        String[] keyParts = key.split("\\.");
        // For "a.b.c" the nodes are a then b and c names the value. A trailing dot is dropped by
        // split, so "a." is stored as a on root.
        String[] nodeNames = Arrays.copyOfRange(keyParts, 0, keyParts.length - 1);

        ConfigNode node = root;
        for (String name : nodeNames) {
            ConfigNode next = node.children.get(name);
            if (next == null) {
                next = new ConfigNode();
                node.children.put(name, next);
            }
            node = next;
        }

        node.values.put(keyParts[keyParts.length - 1], value);
        return this;
    }

    public ConfigBuilder set(String key, Integer value) {
        return set(key, value == null ? null : value.toString());
    }

    public String build() {
        StringBuilder builder = new StringBuilder();
        appendNode(root, builder);
        return builder.toString();
    }

    public final void appendNode(ConfigNode node, StringBuilder builder) {
        for (Map.Entry<String, String> entry : node.values.entrySet()) {
            builder.append(entry.getKey());
            builder.append('=');
            // A null value renders as a bare key= line with nothing after the equals sign.
            if (entry.getValue() != null) {
                builder.append("\"");
                // Backslashes are doubled before quotes are escaped, so the backslash added for
                // each quote is not doubled again.
                builder.append(entry.getValue()
                                    .replace("\\", "\\\\")
                                    .replace("\"", "\\\""));
                builder.append("\"");
            }
            builder.append('\n');
        }

        for (Map.Entry<String, ConfigNode> entry : node.children.entrySet()) {
            builder.append(entry.getKey());
            builder.append(" {\n");
            appendNode(entry.getValue(), builder);
            builder.append("}\n");
        }
    }

}

// Stand-in of the Paper 1.20.4 API, written for this project: no registry here serves it.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Values kept in nested maps, addressed by dotted paths. */
public class MemorySection implements ConfigurationSection {

    protected final Map<String, Object> map;
    private MemorySection defaults;

    protected MemorySection(Map<String, Object> map) { this.map = map; }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        collectKeys("", map, deep, keys);
        return keys;
    }

    @SuppressWarnings("unchecked")
    private static void collectKeys(String prefix, Map<String, Object> node, boolean deep, Set<String> keys) {
        for (Map.Entry<String, Object> entry : node.entrySet()) {
            keys.add(prefix + entry.getKey());
            if (deep && entry.getValue() instanceof Map) {
                collectKeys(prefix + entry.getKey() + ".", (Map<String, Object>) entry.getValue(), true, keys);
            }
        }
    }

    /** The value at path, else the defaults' value there. */
    public Object get(String path) {
        Object value = find(path);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    private Object find(String path) {
        Object node = map;
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> section)) return null;
            node = section.get(part);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> node = map;
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = node.get(parts[i]);
            if (!(child instanceof Map)) node.put(parts[i], child = new LinkedHashMap<String, Object>());
            node = (Map<String, Object>) child;
        }
        if (value == null) node.remove(parts[parts.length - 1]);
        else node.put(parts[parts.length - 1], value);
    }

    public boolean contains(String path) { return get(path) != null; }

    public boolean contains(String path, boolean ignoreDefault) { return (ignoreDefault ? find(path) : get(path)) != null; }

    public boolean isSet(String path) { return contains(path, true); }

    /** Values read where this section has none; they are never saved. */
    public void setDefaults(MemorySection defaults) { this.defaults = defaults; }

    public boolean isConfigurationSection(String path) { return get(path) instanceof Map; }

    /** A section only the defaults have is made here, empty. */
    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        // The returned section has no defaults, so its get and getStringList never fall back to
        // them, unlike Bukkit's child sections, which read the root's defaults under their full
        // path.
        if (find(path) instanceof Map<?, ?> section) return new MemorySection((Map<String, Object>) section);
        if (!(get(path) instanceof Map)) return null;
        Map<String, Object> created = new LinkedHashMap<>();
        set(path, created);
        return new MemorySection(created);
    }

    public String getString(String path) {
        Object value = get(path);
        return value != null ? value.toString() : null;
    }

    // The getters given a def read this section's values only, not the defaults.

    public String getString(String path, String def) {
        Object value = find(path);
        return value != null ? value.toString() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return find(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path, int def) {
        return find(path) instanceof Number value ? value.intValue() : def;
    }

    @Override
    public long getLong(String path, long def) {
        return find(path) instanceof Number value ? value.longValue() : def;
    }

    public double getDouble(String path, double def) {
        return find(path) instanceof Number value ? value.doubleValue() : def;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            for (Object value : values) {
                // Any non-null entry is kept through toString, while Bukkit keeps only strings and
                // primitive wrappers.
                if (value != null) list.add(value.toString());
            }
        }
        return list;
    }
}

// Stand-in of the Paper 1.20.4 API, written for this project: no registry here serves it.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {

    protected FileConfiguration() { super(new LinkedHashMap<>()); }

    public abstract String saveToString();

    public void save(File file) throws IOException {
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    /** Copies a loaded YAML tree in, with every key as a string. */
    @SuppressWarnings("unchecked")
    protected static Map<String, Object> section(Map<?, ?> source) {
        Map<String, Object> copy = new LinkedHashMap<>();
        source.forEach((key, value) -> copy.put(String.valueOf(key), value instanceof Map<?, ?> child ? section(child) : value));
        return copy;
    }
}

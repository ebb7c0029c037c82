// Stand-in of the Paper 1.20.4 API, written for this project: no registry here serves it.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {

    private String header;

    public String header() { return header; }

    public YamlConfigurationOptions header(String value) {
        this.header = value;
        return this;
    }

    /** YamlConfiguration.addDefault already writes defaults into the values. */
    public YamlConfigurationOptions copyDefaults(boolean value) {
        // The flag is ignored here; Bukkit stores it.
        return this;
    }
}

// Stand-in of the Paper 1.20.4 API, written for this project: no registry here serves it.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {

    Set<String> getKeys(boolean deep);

    long getLong(String path, long def);
}

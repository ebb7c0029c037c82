// Stand-in of the Paper 1.20.4 API, written for this project: no registry here serves it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

/** Creates plug-ins from their plugin.yml and turns them on and off. */
public final class JavaPluginLoader {

    private final Server server;
    private final File pluginsFolder;
    private final PrintStream out;

    public JavaPluginLoader(Server server, File pluginsFolder, PrintStream out) {
        this.server = server;
        this.pluginsFolder = pluginsFolder;
        this.out = out;
    }

    /** Reads plugin.yml through the loader and creates its main class. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("no plugin.yml");
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        return initPlugin(plugin, description, loader);
    }

    public JavaPlugin initPlugin(JavaPlugin plugin, PluginDescriptionFile description, ClassLoader loader) {
        plugin.init(server, description, loader, new File(pluginsFolder, description.getName()), out);
        return plugin;
    }

    public void enablePlugin(JavaPlugin plugin) { plugin.setEnabled(true); }

    public void disablePlugin(JavaPlugin plugin) { plugin.setEnabled(false); }
}

package it.vellaza.bItemDespawn.utils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Updates config.yml to the current version when a lower version is detected.
 *
 * <p>How it works:
 * <ol>
 *   <li>Compare {@code config-version} in the saved file with {@link #CURRENT_VERSION}.</li>
 *   <li>If the file is already current or newer, do nothing.</li>
 *   <li>Load the bundled {@code config.yml} from the JAR as reference.</li>
 *   <li>Walk every leaf key in the JAR config and add any key that is missing from the saved file, preserving all existing values.</li>
 *   <li>Save the updated file and stamp the new version.</li>
 * </ol>
 *
 * <p>This means plugin updates are safe: new config options appear automatically,
 * but nothing the admin has customised is ever overwritten.
 */
public final class ConfigUpdater {

    /**
     * The current config version.
     * Bump this whenever the default config.yml gains new keys that existing
     * installs should know about.
     */
    static final int CURRENT_VERSION = 1;

    private ConfigUpdater() {}

    /**
     * Checks whether {@code plugin}'s saved config is older than {@link #CURRENT_VERSION}
     * and, if so, adds any missing keys from the bundled default config.
     * Safe to call on every {@code onEnable()}.
     *
     * @param plugin the running plugin instance
     */
    public static void update(JavaPlugin plugin) {
        FileConfiguration saved = plugin.getConfig();
        // A file without config-version reads as 0, so it is always treated as outdated and filled
        // in.
        int savedVersion = saved.getInt("config-version", 0);

        // A higher saved version is left alone: no keys are removed and the version is never
        // lowered.
        if (savedVersion >= CURRENT_VERSION) {
            return; // Up to date — nothing to do.
        }

        // Load the bundled reference config from the JAR.
        InputStream reference = plugin.getResource("config.yml");
        // Returning here skips the version stamp, so the check runs again on every start until the
        // JAR provides config.yml.
        if (reference == null) {
            return;
        }
        FileConfiguration defaults = YamlConfiguration.loadConfiguration(
                new InputStreamReader(reference, StandardCharsets.UTF_8));

        // Walk every leaf key: add any key that exists in the reference but not in saved.
        int added = 0;
        for (String key : defaults.getKeys(true)) {
            // Sections are skipped so an existing section is never replaced whole; only its
            // missing leaves are added.
            if (defaults.isConfigurationSection(key)) continue; // skip section nodes
            // The second argument ignores defaults, so a key supplied only by defaults still
            // counts as missing and gets written to the file.
            if (!saved.contains(key, true)) {
                saved.set(key, defaults.get(key));
                added++;
            }
        }

        // Stamp the new version and persist.
        saved.set("config-version", CURRENT_VERSION);
        // The version is saved even when nothing was added, so later starts return early at the
        // version check.
        plugin.saveConfig();

        if (added > 0) {
            plugin.getLogger().info("config.yml updated to v" + CURRENT_VERSION
                    + " — " + added + " missing key(s) added.");
        } else {
            plugin.getLogger().info("config.yml version bumped to v" + CURRENT_VERSION + ".");
        }
    }
}

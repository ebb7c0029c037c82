/*
 * Reads the plugin's config into typed fields, fills in defaults and clamps values into safe
 * ranges. It keeps per-world and per-item despawn durations and world and material blacklists, and
 * it answers duration and allow-list queries for dropped items. It also fills hologram line
 * templates with item and timer values. reload() re-reads the file and rebuilds all state, and the
 * constructor calls it, so an instance is usable as soon as it exists.
 */
package it.vellaza.bItemDespawn.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public final class ConfigService {

    /**
     * This name is substituted for {owner} when no owner name is passed in.
     */
    private static final String UNKNOWN_PLAYER = "Unknown";

    private final JavaPlugin plugin;
    /**
     * Replaced on every reload with the freshly read configuration.
     */
    private FileConfiguration config;

    private long defaultDurationSeconds;
    private boolean perWorldEnabled;
    private boolean perItemEnabled;
    private boolean hologramEnabled;
    private double hologramOffset;
    private double hologramLineSpacing;
    private long hologramUpdateTicks;
    private long hologramFollowTicks;
    private int hologramInterpolationDuration;
    private double hologramBaseLift;
    private int hologramTeleportDuration;
    private boolean hologramForceArmorStand;
    private float hologramBrightness;
    private boolean hologramShadowed;
    private float hologramSmoothness;
    private boolean logHologramInfo;

    /**
     * World keys are stored lowercased, so lookups from getDurationFor and isWorldAllowed ignore
     * case.
     */
    private final Map<String, Long> worldDurations = new HashMap<>();
    private final Map<Material, Long> itemDurations = new HashMap<>();
    private final Set<String> blacklistedWorlds = new HashSet<>();
    private final Set<Material> blacklistedMaterials = new HashSet<>();
    private List<String> hologramLines = new ArrayList<>();
    private List<String> hologramUnknownLines = new ArrayList<>();

    public ConfigService(JavaPlugin plugin) {
        this.plugin = plugin;
        this.reload();
    }

    /**
     * Timer settings load first because defaultDurationSeconds must be set before the per-world
     * and per-item entries use it as their fallback.
     */
    public void reload() {
        this.plugin.reloadConfig();
        this.config = this.plugin.getConfig();
        this.loadTimerConfig();
        this.loadBlacklistConfig();
        this.loadHologramConfig();
        this.loadLoggingConfig();
    }

    private void loadTimerConfig() {
        // Zero or negative values are clamped to 1 second, and the same floor applies to every
        // per-world and per-item entry.
        this.defaultDurationSeconds = Math.max(1L, this.config.getLong("timer.default-seconds", 120L));
        this.perWorldEnabled = this.config.getBoolean("timer.enable-per-world", true);
        this.perItemEnabled = this.config.getBoolean("timer.enable-per-item", true);

        this.worldDurations.clear();
        ConfigurationSection worldSection = this.config.getConfigurationSection("timer.per-world");
        if (worldSection != null) {
            for (String key : worldSection.getKeys(false)) {
                // A value that is not a number falls back to the default duration. Keys that
                // differ only in case overwrite each other, and the last one read wins.
                this.worldDurations.put(key.toLowerCase(Locale.ROOT), Math.max(1L, worldSection.getLong(key, this.defaultDurationSeconds)));
            }
        }

        this.itemDurations.clear();
        ConfigurationSection itemSection = this.config.getConfigurationSection("timer.per-item");
        if (itemSection != null) {
            for (String key : itemSection.getKeys(false)) {
                Material mat = parseMaterial(key);
                if (mat == null) {
                    this.plugin.getLogger().warning("Invalid material in timer.per-item: " + key);
                    continue;
                }
                this.itemDurations.put(mat, Math.max(1L, itemSection.getLong(key, this.defaultDurationSeconds)));
            }
        }
    }

    /**
     * A key is resolved in three tries. First matchMaterial, then valueOf after uppercasing and
     * turning spaces and hyphens into underscores, so "diamond-sword" becomes DIAMOND_SWORD. Last,
     * the trimmed lowercase key is compared with each material name written with spaces, so "
     * diamond sword " still matches DIAMOND_SWORD. Null is returned only when all three fail.
     */
    private Material parseMaterial(String key) {
        if (key == null) return null;
        Material m = Material.matchMaterial(key);
        if (m != null) return m;
        try {
            return Material.valueOf(key.toUpperCase(Locale.ROOT).replace(' ', '_').replace('-', '_'));
        } catch (IllegalArgumentException e) {
            String normalized = key.trim().toLowerCase(Locale.ROOT);
            for (Material mat : Material.values()) {
                if (mat.name().replace('_', ' ').toLowerCase(Locale.ROOT).equals(normalized)) {
                    return mat;
                }
            }
            return null;
        }
    }

    private void loadBlacklistConfig() {
        this.blacklistedWorlds.clear();
        // Names are lowercased, so the blacklist ignores case.
        for (String w : this.config.getStringList("blacklist.worlds")) {
            this.blacklistedWorlds.add(w.toLowerCase(Locale.ROOT));
        }

        this.blacklistedMaterials.clear();
        for (String raw : this.config.getStringList("blacklist.types")) {
            try {
                // Blacklisted types only go through uppercase valueOf, which makes them stricter
                // than per-item keys: "diamond sword" or "diamond-sword" is logged as invalid
                // here.
                this.blacklistedMaterials.add(Material.valueOf(raw.toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException ex) {
                this.plugin.getLogger().warning("Invalid material in blacklist.types: " + raw);
            }
        }
    }

    private void loadHologramConfig() {
        this.hologramEnabled = this.config.getBoolean("hologram.enabled", true);
        this.hologramOffset = this.config.getDouble("hologram.offset", 0.45D);
        // The clamps keep these values positive so spacing and tick intervals never reach zero.
        // Offset and brightness are taken as written.
        this.hologramLineSpacing = Math.max(0.1D, this.config.getDouble("hologram.line-spacing", 0.25D));
        this.hologramUpdateTicks = Math.max(1L, this.config.getLong("hologram.update-ticks", 20L));
        this.hologramFollowTicks = Math.max(1L, this.config.getLong("hologram.follow-ticks", 1L));
        this.hologramSmoothness = (float) Math.max(0.1D, this.config.getDouble("hologram.smoothness", 1.0D));
        this.hologramInterpolationDuration = Math.max(0, this.config.getInt("hologram.interpolation-duration", 3));
        this.hologramBaseLift = Math.max(0.0D, this.config.getDouble("hologram.base-lift", 0.18D));
        this.hologramTeleportDuration = Math.max(0, this.config.getInt("hologram.teleport-duration", 1));
        this.hologramForceArmorStand = this.config.getBoolean("hologram.force-armorstand", false);
        this.hologramBrightness = (float) this.config.getDouble("hologram.brightness", 1.0D);
        this.hologramShadowed = this.config.getBoolean("hologram.shadowed", false);

        List<String> lines = this.config.getStringList("hologram.lines");
        // An empty or missing list falls back to one built-in line, and unknown-lines falls back
        // to a copy of whatever lines ended up as.
        this.hologramLines = lines.isEmpty() ? List.of("&7Item will disappear in &b{seconds}s") : new ArrayList<>(lines);
        List<String> unknown = this.config.getStringList("hologram.unknown-lines");
        this.hologramUnknownLines = unknown.isEmpty() ? List.copyOf(this.hologramLines) : new ArrayList<>(unknown);
    }

    private void loadLoggingConfig() {
        this.logHologramInfo = this.config.getBoolean("logging.hologram.info", false);
    }

    /**
     * Returns seconds, and the precedence is per-item, then per-world, then default. For example,
     * with DIAMOND set to 300 and world "Nether" set to 60, a diamond in that world gets 300, or
     * 60 if per-item overrides are disabled. Any other item there gets 60.
     */
    public long getDurationFor(Material material, String worldName) {
        if (this.perItemEnabled && material != null && this.itemDurations.containsKey(material)) {
            return this.itemDurations.get(material);
        }
        if (this.perWorldEnabled && worldName != null) {
            Long worldVal = this.worldDurations.get(worldName.toLowerCase(Locale.ROOT));
            if (worldVal != null) return worldVal;
        }
        return this.defaultDurationSeconds;
    }

    /**
     * A null world name counts as allowed.
     */
    public boolean isWorldAllowed(String worldName) {
        return worldName == null || !this.blacklistedWorlds.contains(worldName.toLowerCase(Locale.ROOT));
    }

    /**
     * A null material counts as allowed.
     */
    public boolean isMaterialAllowed(Material material) {
        return material == null || !this.blacklistedMaterials.contains(material);
    }

    /**
     * Placeholders are replaced in sequence on the template. {seconds} and {remaining} both give
     * the remaining time rounded up to whole seconds, and negative results show as 0. For example,
     * 21 remaining ticks render as 2. Only a null template short-circuits, so the item must be
     * non-null.
     */
    public String formatHologramLine(String template, Item item, String ownerName, long remainingTicks, long totalTicks) {
        if (template == null) return "";
        ItemStack stack = item.getItemStack();
        String display = buildDisplayName(stack);
        String owner = ownerName == null ? UNKNOWN_PLAYER : ownerName;
        return template
                .replace("{item}", display)
                .replace("{material}", stack.getType().name())
                .replace("{stack}", String.valueOf(stack.getAmount()))
                .replace("{world}", item.getWorld().getName())
                .replace("{owner}", owner)
                .replace("{seconds}", String.valueOf(Math.max(0L, ticksToSeconds(remainingTicks))))
                .replace("{remaining}", String.valueOf(Math.max(0L, ticksToSeconds(remainingTicks))))
                .replace("{duration}", String.valueOf(Math.max(0L, ticksToSeconds(totalTicks))));
    }

    /**
     * A custom display name is returned with its section signs turned into '&' codes. Otherwise
     * the material name is title-cased, so DIAMOND_SWORD becomes "Diamond Sword".
     */
    private String buildDisplayName(ItemStack stack) {
        ItemMeta meta = stack.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            try {
                String name = meta.getDisplayName();
                if (name != null && !name.isEmpty()) return name.replace('§', '&');
            } catch (Exception ignored) {
            }
        }
        String[] parts = stack.getType().name().replace('_', ' ').toLowerCase(Locale.ROOT).split(" ");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (!parts[i].isEmpty()) {
                sb.append(Character.toUpperCase(parts[i].charAt(0))).append(parts[i].substring(1));
                if (i < parts.length - 1) sb.append(' ');
            }
        }
        return sb.toString();
    }

    // Rounds up to whole seconds (20 ticks per second).
    private long ticksToSeconds(long ticks) {
        // 0 ticks gives 0, 1 to 20 ticks give 1, and 21 gives 2. Negative input can go below zero,
        // for example -40 gives -1, which is why callers clamp the result.
        return (ticks + 19L) / 20L;
    }

    public boolean isHologramEnabled() { return hologramEnabled; }
    public double getHologramOffset() { return hologramOffset; }
    public double getHologramLineSpacing() { return hologramLineSpacing; }
    public long getHologramUpdateTicks() { return hologramUpdateTicks; }
    public long getHologramFollowTicks() { return hologramFollowTicks; }
    public int getHologramInterpolationDuration() { return hologramInterpolationDuration; }
    public double getHologramBaseLift() { return hologramBaseLift; }
    public int getHologramTeleportDuration() { return hologramTeleportDuration; }
    public boolean isHologramForceArmorStand() { return hologramForceArmorStand; }
    public float getHologramBrightness() { return hologramBrightness; }
    public boolean isHologramShadowed() { return hologramShadowed; }
    public float getHologramSmoothness() { return hologramSmoothness; }
    public boolean isLogHologramInfo() { return logHologramInfo; }
    public boolean isPerWorldEnabled() { return perWorldEnabled; }
    public boolean isPerItemEnabled() { return perItemEnabled; }
    /**
     * This counts distinct lowercased names, so "World" and "world" count once.
     */
    public int getBlacklistedWorldCount() { return blacklistedWorlds.size(); }
    /**
     * Both getters return immutable copies, so callers cannot change the stored lists.
     */
    public List<String> getHologramLines() { return List.copyOf(hologramLines); }
    public List<String> getHologramUnknownLines() { return List.copyOf(hologramUnknownLines); }
}

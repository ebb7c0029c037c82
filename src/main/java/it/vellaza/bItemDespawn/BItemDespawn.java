/*
 * Acts as the plugin's entry point and wires every other part together. On load it writes the
 * default config and runs the config updater. On enable it builds the ConfigService, chooses a
 * hologram provider factory from the config and the server's VersionUtil capability flags, and
 * hands that factory to a new ItemTimerManager. It then registers the listeners that the server
 * version supports, the command executor, the update checker, and the PlaceholderAPI expansion
 * when that plugin is present. reload() pushes fresh settings into the existing timer manager
 * instead of recreating it, and onDisable() stops the manager and the checker.
 */
package it.vellaza.bItemDespawn;

import it.vellaza.bItemDespawn.command.BItemDespawnCommand;
import it.vellaza.bItemDespawn.config.ConfigService;
import it.vellaza.bItemDespawn.display.ArmorStandHologramProvider;
import it.vellaza.bItemDespawn.display.HologramProviderFactory;
import it.vellaza.bItemDespawn.display.LegacyArmorStandHologramProvider;
import it.vellaza.bItemDespawn.display.TextDisplayHologramProvider;
import it.vellaza.bItemDespawn.display.VersionUtil;
import it.vellaza.bItemDespawn.listener.DropTrackerListener;
import it.vellaza.bItemDespawn.listener.ItemMergeListener;
import it.vellaza.bItemDespawn.listener.ItemPickupListener;
import it.vellaza.bItemDespawn.listener.LegacyItemPickupListener;
import it.vellaza.bItemDespawn.placeholders.BItemDespawnPlaceholders;
import it.vellaza.bItemDespawn.timer.ItemTimerManager;
import it.vellaza.bItemDespawn.utils.ConfigUpdater;
import it.vellaza.bItemDespawn.utils.UpdateChecker;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class BItemDespawn extends JavaPlugin {

    private ConfigService configService;
    private ItemTimerManager timerManager;
    private UpdateChecker updateChecker;

    @Override
    public void onLoad() {
        // saveDefaultConfig only writes the bundled config.yml when none exists, so the updater
        // that follows always works on a file on disk.
        saveDefaultConfig();
        ConfigUpdater.update(this);
    }

    @Override
    public void onEnable() {
        // bStats plugin id
        new Metrics(this, 0);

        this.logStartupBanner();

        // The config service must exist before resolveFactory, which reads its force-armorstand
        // flag, and the timer manager must exist before the listeners that receive it.
        this.configService = new ConfigService(this);
        this.timerManager = new ItemTimerManager(this, this.configService, this.resolveFactory());

        this.getServer().getPluginManager().registerEvents(new DropTrackerListener(this.timerManager, this.configService, this), this);
        // Exactly one pickup listener is registered, and the version flag decides which one, so a
        // pickup never reaches the timer manager twice.
        if (VersionUtil.ENTITY_PICKUP_SUPPORTED) {
            this.getServer().getPluginManager().registerEvents(new ItemPickupListener(this.timerManager), this);
        } else {
            this.getServer().getPluginManager().registerEvents(new LegacyItemPickupListener(this.timerManager), this);
        }
        // On servers without this capability no merge listener is registered at all.
        if (VersionUtil.ITEM_MERGE_SUPPORTED) {
            this.getServer().getPluginManager().registerEvents(new ItemMergeListener(this.timerManager, this.configService), this);
        }

        this.getCommand("bitemdespawn").setExecutor(new BItemDespawnCommand(this));

        this.updateChecker = new UpdateChecker(this);
        this.updateChecker.start();

        // PlaceholderAPI is optional, so the expansion is only created when that plugin is loaded.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new BItemDespawnPlaceholders(this).register();
            getLogger().info("PlaceholderAPI found, placeholders registered.");
        }
    }

    @Override
    public void onDisable() {
        // These fields stay null if onEnable never reached them, so each one is checked before
        // shutdown.
        if (this.timerManager != null) {
            this.timerManager.shutdown();
        }
        if (this.updateChecker != null) {
            this.updateChecker.stop();
            this.updateChecker = null;
        }
    }

    /**
     * The config is reloaded first so resolveFactory sees the new force-armorstand value. The
     * factory and timing are then updated before holograms are rebuilt, so the rebuilt holograms
     * use the new provider. The old checker is stopped before it is replaced, which keeps two
     * checkers from running at once.
     */
    public void reload() {
        this.configService.reload();
        HologramProviderFactory newFactory = this.resolveFactory();
        this.timerManager.updateFactory(newFactory);
        this.timerManager.reloadTiming();
        this.timerManager.rebuildHolograms();
        if (this.updateChecker != null) {
            this.updateChecker.stop();
        }
        this.updateChecker = new UpdateChecker(this);
        this.updateChecker.start();
    }

    /**
     * The providers are tried in order: TextDisplay unless force-armorstand is set or the server
     * lacks TextDisplay, then Adventure armor stands, then legacy armor stands. For example,
     * force-armorstand=true on a server with Adventure yields ArmorStandHologramProvider. Each
     * constructor reference serves as the factory itself.
     */
    private HologramProviderFactory resolveFactory() {
        if (!this.configService.isHologramForceArmorStand() && VersionUtil.TEXT_DISPLAY_SUPPORTED) {
            this.getLogger().info("Hologram provider: TextDisplay [brightness=" + VersionUtil.BRIGHTNESS_SUPPORTED
                    + ", shadow=" + VersionUtil.SHADOWED_SUPPORTED
                    + ", teleportDuration=" + VersionUtil.TELEPORT_DURATION_SUPPORTED + "]");
            return TextDisplayHologramProvider::new;
        }
        if (VersionUtil.ADVENTURE_SUPPORTED) {
            this.getLogger().info("Hologram provider: ArmorStand (Adventure)");
            return ArmorStandHologramProvider::new;
        }
        this.getLogger().info("Hologram provider: ArmorStand (Legacy)");
        return LegacyArmorStandHologramProvider::new;
    }

    private void logStartupBanner() {
        getLogger().info(" _    ___ _                 ____                                      ");
        getLogger().info("| |__|_ _| |_ ___ _ __ ___ |  _ \\  ___  ___ _ __   __ ___      ___ __  ");
        getLogger().info("| '_ \\| || __/ _ \\ '_ ` _ \\| | | |/ _ \\ / __| '_ \\ / _` \\ /\\/ / '_ \\ ");
        getLogger().info("| |_) | || ||  __/ | | | | | |_| |  __/\\__ \\ |_) | (_| |\\ V  V /| | | |");
        getLogger().info("|_.__/___|\\__\\___|_| |_| |_|____/ \\___||___/ .__/ \\,|_| \\_/\\_/ |_| |_|");
        getLogger().info("                                           |_|                         ");
        getLogger().info("        bItemDespawn by pluginauthor");
    }

    public ConfigService getConfigService() {
        return this.configService;
    }

    public ItemTimerManager getTimerManager() {
        return this.timerManager;
    }

    /**
     * reload() replaces this instance, so callers get whichever checker is current at the time of
     * the call.
     */
    public UpdateChecker getUpdateChecker() {
        return this.updateChecker;
    }
}

/*
 * Handles /bitemdespawn, which takes exactly one subcommand matched without regard to case. Each
 * subcommand checks its own permission. "reload" delegates to the plugin's reload(), and "stats"
 * prints live values read from the timer manager and the config service. Every path returns true,
 * so Bukkit never prints its own usage text.
 */
package it.vellaza.bItemDespawn.command;

import it.vellaza.bItemDespawn.BItemDespawn;
import it.vellaza.bItemDespawn.config.ConfigService;
import it.vellaza.bItemDespawn.timer.ItemTimerManager;
import it.vellaza.bItemDespawn.utils.MessageUtil;

import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public final class BItemDespawnCommand implements CommandExecutor {

    private static final String PERMISSION_RELOAD = "bitemdespawn.reload";
    private static final String PERMISSION_STATS = "bitemdespawn.stats";

    private final BItemDespawn plugin;

    public BItemDespawnCommand(BItemDespawn plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Any argument count other than one, including none, only shows the usage line.
        if (args.length != 1) {
            this.sendUsage(sender);
            return true;
        }

        // Lowercasing with Locale.ROOT keeps matching stable under locales with special case
        // rules, so "RELOAD" still matches "reload".
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "reload" -> {
                if (!sender.hasPermission(PERMISSION_RELOAD)) {
                    MessageUtil.send(sender, "&cYou do not have permission to modify bItemDespawn.");
                    return true;
                }
                this.plugin.reload();
                MessageUtil.send(sender, "&abItemDespawn configuration reloaded.");
            }
            case "stats" -> {
                if (!sender.hasPermission(PERMISSION_STATS)) {
                    MessageUtil.send(sender, "&cYou do not have permission to view stats.");
                    return true;
                }
                this.sendStats(sender);
            }
            // Unknown subcommands fall through to the usage line and need no permission.
            default -> this.sendUsage(sender);
        }
        // Returning true tells Bukkit the command was handled, even after a usage or permission
        // message.
        return true;
    }

    private void sendUsage(CommandSender sender) {
        MessageUtil.send(sender, "&6Usage: /bitemdespawn <reload|stats>");
    }

    /**
     * Every value is read at the moment the command runs, so the output reflects the settings
     * applied by the latest reload. The updates-per-second figure is formatted with Locale.US and
     * one decimal, so 2.5 never shows as "2,5".
     */
    private void sendStats(CommandSender sender) {
        ItemTimerManager mgr = this.plugin.getTimerManager();
        ConfigService cfg = this.plugin.getConfigService();

        MessageUtil.send(sender, "&bbItemDespawn &7| Timer Based Despawn System by &bpluginauthor");
        MessageUtil.send(sender, "&7Tracked drops: &b" + mgr.getActiveTimerCount());
        MessageUtil.send(sender, "&7Despawns executed: &b" + mgr.getDespawns());
        MessageUtil.send(sender, "&7Per-world overrides: &b" + (cfg.isPerWorldEnabled() ? "enabled" : "disabled"));
        MessageUtil.send(sender, "&7Per-item overrides: &b" + (cfg.isPerItemEnabled() ? "enabled" : "disabled"));
        MessageUtil.send(sender, "&7Blacklisted worlds: &b" + cfg.getBlacklistedWorldCount());
        MessageUtil.send(sender, "&7Update interval: &b" + mgr.getUpdateIntervalTicks() + " ticks");
        MessageUtil.send(sender, "&7Estimated updates/s: &b" + String.format(Locale.US, "%.1f", mgr.getEstimatedUpdatesPerSecond()));
    }
}

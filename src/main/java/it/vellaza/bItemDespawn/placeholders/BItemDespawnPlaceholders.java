/*
 * Adds PlaceholderAPI placeholders under the "bitem" identifier, read live from the plugin's timer
 * manager. "active" gives the number of items with running timers and "despawns" gives how many
 * items the timers have removed.
 */
package it.vellaza.bItemDespawn.placeholders;

import it.vellaza.bItemDespawn.BItemDespawn;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BItemDespawnPlaceholders extends PlaceholderExpansion {

  private final BItemDespawn plugin;

  public BItemDespawnPlaceholders(BItemDespawn plugin) {
    this.plugin = plugin;
  }

  @Override
  public @NotNull String getIdentifier() {
    return "bitem";
  }

  @Override
  public @NotNull String getAuthor() {
    return "sampledev";
  }

  @Override
  public @NotNull String getVersion() {
    return plugin.getDescription().getVersion();
  }

  /**
   * Returning true keeps the expansion registered when PlaceholderAPI reloads its expansions.
   */
  @Override
  public boolean persist() {
    return true;
  }

  @Override
  public @Nullable String onPlaceholderRequest(Player player, @NotNull String params) {
    // The key is lowercased first, so "ACTIVE" and "active" match alike; any other key yields
    // null.
    return switch (params.toLowerCase()) {
      case "active" -> String.valueOf(plugin.getTimerManager().getActiveTimerCount());
      case "despawns" -> String.valueOf(plugin.getTimerManager().getDespawns());
      default -> null;
    };
  }
}

/*
 * Tracks which player dropped each item and starts a despawn timer for dropped items in allowed
 * worlds and of allowed materials. A player drop stores the player's name in pendingOwners under
 * the item entity's UUID, and the matching spawn event removes that entry. The owner is found
 * there only if the drop event for the same entity ran first. Registration waits one tick, and if
 * no name was stored, the item's thrower is looked up among online players instead.
 */
package it.vellaza.bItemDespawn.listener;

import it.vellaza.bItemDespawn.config.ConfigService;
import it.vellaza.bItemDespawn.timer.ItemTimerManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class DropTrackerListener implements Listener {
  private final ItemTimerManager timerManager;
  private final ConfigService configService;
  private final JavaPlugin plugin;

  /**
   * Keyed by item entity UUID; each entry is removed again by onItemSpawn whether or not the item
   * is tracked.
   */
  private final Map<UUID, String> pendingOwners = new HashMap<>();

  public DropTrackerListener(ItemTimerManager timerManager, ConfigService configService, JavaPlugin plugin) {
    this.timerManager = timerManager;
    this.configService = configService;
    this.plugin = plugin;
  }

  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
  public void onPlayerDrop(PlayerDropItemEvent event) {
    pendingOwners.put(event.getItemDrop().getUniqueId(), event.getPlayer().getName());
  }

  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
  public void onItemSpawn(ItemSpawnEvent event) {
    Item item = event.getEntity();
    if (!configService.isWorldAllowed(item.getWorld().getName()) || !configService.isMaterialAllowed(item.getItemStack().getType())) {
      // Discard the stored name even when the item is skipped, so the map doesn't keep entries for
      // untracked items.
      pendingOwners.remove(item.getUniqueId());
      return;
    }
    // Null when no drop was recorded, for example for items not dropped by a player.
    String owner = pendingOwners.remove(item.getUniqueId());
    // Register one tick later so the item entity is fully in the world
    Bukkit.getScheduler().runTaskLater(plugin, () -> {
      // The item may have been picked up, merged or removed during the delay, so only still-valid
      // entities get a timer.
      if (item.isValid()) {
        String resolvedOwner = owner;
        if (resolvedOwner == null) {
          resolvedOwner = resolveOwner(item);
        }
        timerManager.registerItem(item, resolvedOwner);
      }
    }, 1L);
  }

  /**
   * Gives a name only when the thrower's UUID belongs to a player who is online now; no thrower or
   * an offline one yields null.
   */
  public static String resolveOwner(Item item) {
    if (item.getThrower() == null) return null;
    Player thrower = Bukkit.getPlayer(item.getThrower());
    return thrower != null ? thrower.getName() : null;
  }
}

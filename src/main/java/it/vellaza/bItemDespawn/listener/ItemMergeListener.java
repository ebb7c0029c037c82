/*
 * Keeps timers correct when two item entities merge into one stack. The stack being absorbed loses
 * its timer and hologram. The surviving stack gets a new timer only if it has none and its world
 * and material are allowed, with the owner taken from its online thrower. A surviving stack that
 * already has a timer keeps its remaining time rather than restarting.
 */
package it.vellaza.bItemDespawn.listener;

import it.vellaza.bItemDespawn.config.ConfigService;
import it.vellaza.bItemDespawn.timer.ItemTimerManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ItemMergeEvent;

public final class ItemMergeListener implements Listener {

  private final ItemTimerManager timerManager;
  private final ConfigService configService;

  public ItemMergeListener(ItemTimerManager timerManager, ConfigService configService) {
    this.timerManager = timerManager;
    this.configService = configService;
  }

  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
  public void onItemMerge(ItemMergeEvent event) {
    // getEntity is the stack that disappears into the target, so its timer would otherwise point
    // at a dead entity.
    timerManager.cancelTimer(event.getEntity());

    Item winner = event.getTarget();
    if (!timerManager.hasTimer(winner) && configService.isWorldAllowed(winner.getWorld().getName())
        && configService.isMaterialAllowed(winner.getItemStack().getType())) {
      String owner = null;
      if (winner.getThrower() != null) {
        Player thrower = Bukkit.getPlayer(winner.getThrower());
        if (thrower != null) owner = thrower.getName();
      }
      timerManager.registerItem(winner, owner);
    }
  }
}

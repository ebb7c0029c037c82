/*
 * Same as the entity pickup handling, but for the player-only PlayerPickupItemEvent. Only a pickup
 * that takes the whole stack, with nothing remaining, cancels the item's timer and hologram.
 */
package it.vellaza.bItemDespawn.listener;

import it.vellaza.bItemDespawn.timer.ItemTimerManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerPickupItemEvent;

public final class LegacyItemPickupListener implements Listener {
  private final ItemTimerManager timerManager;

  public LegacyItemPickupListener(ItemTimerManager timerManager) {
    this.timerManager = timerManager;
  }

  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
  public void onPlayerPickup(PlayerPickupItemEvent event) {
    if (event.getRemaining() > 0) return;
    timerManager.cancelTimer(event.getItem());
  }
}

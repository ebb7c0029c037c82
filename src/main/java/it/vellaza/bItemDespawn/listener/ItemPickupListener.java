/*
 * Cancels an item's timer and hologram when an entity picks up the whole stack. If getRemaining is
 * above zero, part of the stack stays on the ground and keeps counting down.
 */
package it.vellaza.bItemDespawn.listener;

import it.vellaza.bItemDespawn.timer.ItemTimerManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;

public final class ItemPickupListener implements Listener {
  private final ItemTimerManager timerManager;

  public ItemPickupListener(ItemTimerManager timerManager) {
    this.timerManager = timerManager;
  }

  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
  public void onEntityPickup(EntityPickupItemEvent event) {
    if (event.getRemaining() > 0) return;
    timerManager.cancelTimer(event.getItem());
  }
}

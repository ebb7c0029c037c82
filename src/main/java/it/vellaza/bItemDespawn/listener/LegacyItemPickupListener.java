package it.vellaza.bItemDespawn.listener;

import it.vellaza.bItemDespawn.timer.ItemTimerManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerPickupItemEvent;

public final class LegacyItemPickupListener implements Listener {
  private final ItemTimerManager timerManager;

  public LegacyItemPickupListener(ItemTimerManager timerManager) {
    this.timerManager = timerManager;
  }

  @EventHandler(ignoreCancelled = true)
  public void onPlayerPickup(PlayerPickupItemEvent event) {
    timerManager.cancelTimer(event.getItem());
  }
}

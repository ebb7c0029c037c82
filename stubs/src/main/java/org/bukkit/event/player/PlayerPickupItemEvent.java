// Stand-in of the Paper 1.20.4 API, written for this project: no registry here serves it.
package org.bukkit.event.player;

import org.bukkit.entity.Item;
import org.bukkit.event.Event;

/** The pickup event of servers older than EntityPickupItemEvent; this server never fires it. */
public class PlayerPickupItemEvent extends Event {

    private final Item item;
    private final int remaining;

    /**
     * Unlike Bukkit's PlayerPickupItemEvent, this one has no player and cannot be cancelled.
     */
    public PlayerPickupItemEvent(Item item, int remaining) {
        this.item = item;
        this.remaining = remaining;
    }

    public Item getItem() { return item; }

    public int getRemaining() { return remaining; }
}

// Stand-in of the Paper 1.20.4 API, written for this project: no registry here serves it.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityPickupItemEvent extends Event implements Cancellable {

    private final Entity entity;
    private final Item item;
    private final int remaining;
    private boolean cancelled;

    public EntityPickupItemEvent(Entity entity, Item item, int remaining) {
        this.entity = entity;
        this.item = item;
        this.remaining = remaining;
    }

    public Entity getEntity() { return entity; }

    public Item getItem() { return item; }

    /** How many of the stack stay on the ground. */
    public int getRemaining() { return remaining; }

    @Override public boolean isCancelled() { return cancelled; }

    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}

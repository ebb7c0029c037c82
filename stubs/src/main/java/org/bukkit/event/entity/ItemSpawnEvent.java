// Stand-in of the Paper 1.20.4 API, written for this project: no registry here serves it.
package org.bukkit.event.entity;

import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class ItemSpawnEvent extends Event implements Cancellable {

    private final Item entity;
    private boolean cancelled;

    public ItemSpawnEvent(Item entity) { this.entity = entity; }

    public Item getEntity() { return entity; }

    @Override public boolean isCancelled() { return cancelled; }

    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}

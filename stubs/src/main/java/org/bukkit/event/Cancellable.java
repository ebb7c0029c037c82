// Stand-in of the Paper 1.20.4 API, written for this project: no registry here serves it.
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}

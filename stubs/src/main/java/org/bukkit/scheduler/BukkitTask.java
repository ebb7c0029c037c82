// Stand-in of the Paper 1.20.4 API, written for this project: no registry here serves it.
package org.bukkit.scheduler;

public interface BukkitTask {

    void cancel();
}

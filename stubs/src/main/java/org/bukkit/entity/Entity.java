// Stand-in of the Paper 1.20.4 API, written for this project: no registry here serves it.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {

    UUID getUniqueId();

    World getWorld();

    Location getLocation();

    boolean isValid();

    boolean isDead();

    void remove();

    boolean teleport(Location location);

    void setPersistent(boolean persistent);
}

// Stand-in of the Paper 1.20.4 API, written for this project: no registry here serves it.
package org.bukkit.entity;

public interface ArmorStand extends Entity {

    void setVisible(boolean visible);

    void setMarker(boolean marker);

    void setCustomNameVisible(boolean flag);

    void setCustomName(String name);

    void setGravity(boolean gravity);
}

// Stand-in of the Paper 1.20.4 API, written for this project: no registry here serves it.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

public interface Item extends Entity {

    ItemStack getItemStack();

    UUID getThrower();
}

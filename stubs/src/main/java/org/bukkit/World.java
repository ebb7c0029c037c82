// Stand-in of the Paper 1.20.4 API, written for this project: no registry here serves it.
package org.bukkit;

import java.util.function.Consumer;

import org.bukkit.entity.Entity;

public interface World {

    String getName();

    <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function);

    <T extends Entity> T spawn(Location location, Class<T> clazz);
}

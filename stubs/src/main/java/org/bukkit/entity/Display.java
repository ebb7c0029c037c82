// Stand-in of the Paper 1.20.4 API, written for this project: no registry here serves it.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

public interface Display extends Entity {

    void setBillboard(Billboard billboard);

    void setTransformation(Transformation transformation);

    void setInterpolationDelay(int ticks);

    void setInterpolationDuration(int duration);

    void setBrightness(Brightness brightness);

    void setTeleportDuration(int duration);

    enum Billboard { FIXED, VERTICAL, HORIZONTAL, CENTER }

    final class Brightness {
        private final int blockLight;
        private final int skyLight;

        /**
         * Values outside 0 to 15 are kept here, whereas Bukkit's Brightness rejects them with
         * IllegalArgumentException.
         */
        public Brightness(int blockLight, int skyLight) {
            this.blockLight = blockLight;
            this.skyLight = skyLight;
        }
    }
}

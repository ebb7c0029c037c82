// Stand-in of the Paper 1.20.4 API, written for this project: no registry here serves it.
package org.bukkit.util;

import org.joml.AxisAngle4f;
import org.joml.Vector3f;

public final class Transformation {

    private final Vector3f translation;
    private final AxisAngle4f leftRotation;
    private final Vector3f scale;
    private final AxisAngle4f rightRotation;

    public Transformation(Vector3f translation, AxisAngle4f leftRotation, Vector3f scale, AxisAngle4f rightRotation) {
        this.translation = translation;
        this.leftRotation = leftRotation;
        this.scale = scale;
        this.rightRotation = rightRotation;
    }

    public Vector3f getTranslation() { return translation; }
}

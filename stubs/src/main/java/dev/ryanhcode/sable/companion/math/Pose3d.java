// Stand-in for Sable's pose of a sub-level (the real Sable mod is not available here).
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniond;
import org.joml.Vector3d;

/** Maps plot space to world space: rotate about {@code rotationPoint}, then move it to {@code position}. */
public final class Pose3d {
    private final Vector3d position;
    private final Quaterniond orientation = new Quaterniond();
    private final Vector3d rotationPoint;

    public Pose3d(Vector3d position, Vector3d rotationPoint) {
        this.position = position;
        this.rotationPoint = rotationPoint;
    }

    public Vector3d position() {
        return position;
    }

    public Quaterniond orientation() {
        return orientation;
    }

    public Vec3 transformPosition(Vec3 plotPos) {
        Vector3d v = orientation.transform(new Vector3d(plotPos.x, plotPos.y, plotPos.z).sub(rotationPoint)).add(position);
        return new Vec3(v.x, v.y, v.z);
    }

    public Vec3 transformPositionInverse(Vec3 worldPos) {
        Vector3d v = orientation.transformInverse(new Vector3d(worldPos.x, worldPos.y, worldPos.z).sub(position)).add(rotationPoint);
        return new Vec3(v.x, v.y, v.z);
    }
}

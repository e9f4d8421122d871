// Stand-in for Sable's RigidBodyHandle (the real Sable mod is not available here).
package dev.ryanhcode.sable.api.physics.handle;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniondc;
import org.joml.Vector3dc;

/** The physics body of a live sub-level; moving it moves the sub-level's pose. */
public final class RigidBodyHandle {
    private final ServerSubLevel subLevel;

    private RigidBodyHandle(ServerSubLevel subLevel) {
        this.subLevel = subLevel;
    }

    public static @Nullable RigidBodyHandle of(ServerSubLevel subLevel) {
        return subLevel.isRemoved() ? null : new RigidBodyHandle(subLevel);
    }

    public void teleport(Vector3dc position, Quaterniondc orientation) {
        subLevel.logicalPose().position().set(position);
        subLevel.logicalPose().orientation().set(orientation);
    }
}

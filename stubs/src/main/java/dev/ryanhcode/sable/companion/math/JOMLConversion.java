// Stand-in for Sable's JOMLConversion (the real Sable mod is not available here).
package dev.ryanhcode.sable.companion.math;

import net.minecraft.core.Position;
import org.joml.Vector3d;

public final class JOMLConversion {
    private JOMLConversion() {
    }

    public static Vector3d toJOML(Position position) {
        return new Vector3d(position.x(), position.y(), position.z());
    }
}

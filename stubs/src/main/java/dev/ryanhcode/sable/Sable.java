// Stand-in for the Sable physics mod's entry point (the real Sable mod is not available here).
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** {@link #HELPER} finds sub-levels; the static methods are the host's actions. */
public final class Sable {
    public static final Sable HELPER = new Sable();
    private static final Map<String, ServerSubLevel> BY_NAME = new ConcurrentHashMap<>();

    private Sable() {
    }

    /** The sub-level whose plot holds {@code pos} (plot space). */
    public @Nullable ServerSubLevel getContaining(Level level, Vec3i pos) {
        if (level instanceof ServerLevel serverLevel) {
            for (ServerSubLevel subLevel : ServerSubLevelContainer.of(serverLevel).getAllSubLevels()) {
                if (subLevel.getPlot().contains(pos)) {
                    return subLevel;
                }
            }
        }
        return null;
    }

    /** The sub-level whose block is under the entity's feet, found through each sub-level's pose. */
    public @Nullable ServerSubLevel getTrackingSubLevel(Entity entity) {
        if (entity.level() instanceof ServerLevel level) {
            Vec3 feet = entity.position().add(0, -0.2, 0);
            for (ServerSubLevel subLevel : ServerSubLevelContainer.of(level).getAllSubLevels()) {
                Vec3 p = subLevel.logicalPose().transformPositionInverse(feet);
                BlockPos under = BlockPos.containing(p.x, p.y, p.z);
                if (subLevel.getPlot().contains(under) && !level.getBlockState(under).isAir()) {
                    return subLevel;
                }
            }
        }
        return null;
    }

    /** Host: assembles the blocks of the box into a sub-level named {@code name}. */
    public static ServerSubLevel assemble(ServerLevel level, BlockPos from, BlockPos to, String name) {
        ServerSubLevel subLevel = ServerSubLevelContainer.of(level).assemble(from, to, name);
        BY_NAME.put(name, subLevel);
        return subLevel;
    }

    /** Host: removes the last assembled sub-level of that name; false if there is none. */
    public static boolean remove(String name) {
        ServerSubLevel subLevel = BY_NAME.remove(name);
        if (subLevel == null || subLevel.isRemoved()) {
            return false;
        }
        ServerSubLevelContainer.of(subLevel.getLevel()).remove(subLevel);
        return true;
    }
}

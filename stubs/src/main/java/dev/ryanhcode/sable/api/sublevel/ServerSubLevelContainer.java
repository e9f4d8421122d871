// Stand-in for Sable's ServerSubLevelContainer (the real Sable mod is not available here).
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.companion.math.JOMLConversion;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

/** The sub-levels of one server level; plots are laid side by side from x = 1,000,000, z = 0. */
public final class ServerSubLevelContainer {
    private static final int PLOTS_MIN_X = 1_000_000;

    /** What the ServerLevel mixin adds to every server level. */
    public interface Holder {
        ServerSubLevelContainer sable$getPlotContainer();
    }

    private final ServerLevel level;
    private final List<ServerSubLevel> subLevels = new CopyOnWriteArrayList<>();
    private int plotCount;

    public ServerSubLevelContainer(ServerLevel level) {
        this.level = level;
    }

    public static ServerSubLevelContainer of(ServerLevel level) {
        return ((Holder) level).sable$getPlotContainer();
    }

    public List<ServerSubLevel> getAllSubLevels() {
        return List.copyOf(subLevels);
    }

    /**
     * Host: moves the blocks of the box (states and container items) into a new plot, keeping their
     * layout; the pose puts each back where it stood.
     */
    public ServerSubLevel assemble(BlockPos from, BlockPos to, String name) {
        BlockPos min = new BlockPos(Math.min(from.getX(), to.getX()), Math.min(from.getY(), to.getY()), Math.min(from.getZ(), to.getZ()));
        BlockPos max = new BlockPos(Math.max(from.getX(), to.getX()), Math.max(from.getY(), to.getY()), Math.max(from.getZ(), to.getZ()));
        if (max.getX() - min.getX() >= LevelPlot.SIZE || max.getZ() - min.getZ() >= LevelPlot.SIZE) {
            throw new IllegalArgumentException("box wider than a plot (" + LevelPlot.SIZE + ")");
        }
        if (subLevels.stream().anyMatch(s -> s.getName().equals(name))) {
            throw new IllegalArgumentException("a sub-level named " + name + " exists");
        }
        LevelPlot plot = new LevelPlot(level, PLOTS_MIN_X + plotCount * LevelPlot.SIZE, 0);
        Map<BlockPos, BlockPos> moves = new LinkedHashMap<>();
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!level.getBlockState(pos).isAir()) {
                        moves.put(pos, toPlot(plot, min, pos));
                    }
                }
            }
        }
        if (moves.isEmpty()) {
            throw new IllegalArgumentException("no blocks in the box");
        }
        plotCount++;
        moves.forEach((pos, plotPos) -> {
            level.setBlock(plotPos, level.getBlockState(pos), Block.UPDATE_ALL);
            if (level.getBlockEntity(pos) instanceof Container source && level.getBlockEntity(plotPos) instanceof Container target) {
                for (int slot = 0; slot < source.getContainerSize(); slot++) {
                    target.setItem(slot, source.getItem(slot));
                }
            }
        });
        moves.keySet().forEach(pos -> level.removeBlock(pos, true));
        BlockPos center = new BlockPos((min.getX() + max.getX()) >> 1, (min.getY() + max.getY()) >> 1, (min.getZ() + max.getZ()) >> 1);
        BlockPos plotCenter = toPlot(plot, min, center);
        plot.setBlocks(moves.values(), plotCenter);
        Pose3d pose = new Pose3d(JOMLConversion.toJOML(Vec3.atCenterOf(center)), JOMLConversion.toJOML(Vec3.atCenterOf(plotCenter)));
        ServerSubLevel subLevel = new ServerSubLevel(name, level, plot, pose);
        subLevels.add(subLevel);
        return subLevel;
    }

    /** Host: removes the sub-level and the blocks of its plot. */
    public void remove(ServerSubLevel subLevel) {
        subLevels.remove(subLevel);
        subLevel.markRemoved();
        subLevel.getPlot().getBlocks().forEach(pos -> level.removeBlock(pos, false));
    }

    private static BlockPos toPlot(LevelPlot plot, BlockPos min, BlockPos pos) {
        return new BlockPos(plot.getMinX() + pos.getX() - min.getX(), pos.getY(), plot.getMinZ() + pos.getZ() - min.getZ());
    }
}

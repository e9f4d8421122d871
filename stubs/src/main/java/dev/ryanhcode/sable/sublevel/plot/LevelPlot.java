// Stand-in for Sable's plot, the region of a level holding a sub-level's blocks (the real Sable mod is not available here).
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

/** A square of {@link #SIZE} blocks (all heights) far from the world, starting at (minX, minZ). */
public final class LevelPlot {
    public static final int SIZE = 1024;

    private final ServerLevel level;
    private final int minX;
    private final int minZ;
    private final Set<BlockPos> blocks = new LinkedHashSet<>();
    private BlockPos center;

    public LevelPlot(ServerLevel level, int minX, int minZ) {
        this.level = level;
        this.minX = minX;
        this.minZ = minZ;
    }

    public int getMinX() {
        return minX;
    }

    public int getMinZ() {
        return minZ;
    }

    public boolean contains(Vec3i pos) {
        return pos.getX() >= minX && pos.getX() < minX + SIZE && pos.getZ() >= minZ && pos.getZ() < minZ + SIZE;
    }

    /** Host: the plot positions the sub-level's blocks were put at, and its centre. */
    public void setBlocks(Collection<BlockPos> positions, BlockPos center) {
        blocks.addAll(positions);
        this.center = center;
    }

    public Set<BlockPos> getBlocks() {
        return blocks;
    }

    public BlockPos getCenterBlock() {
        return center;
    }

    /** The loaded level chunks holding the plot's blocks. */
    public Collection<PlotChunk> getLoadedChunks() {
        Map<ChunkPos, List<BlockPos>> byChunk = new LinkedHashMap<>();
        for (BlockPos pos : blocks) {
            byChunk.computeIfAbsent(new ChunkPos(pos), c -> new ArrayList<>()).add(pos);
        }
        List<PlotChunk> chunks = new ArrayList<>();
        byChunk.forEach((pos, positions) -> {
            LevelChunk chunk = level.getLoadedChunk(pos.x, pos.z);
            if (chunk != null) {
                chunks.add(new PlotChunk(chunk, positions));
            }
        });
        return chunks;
    }

    /** One level chunk of a plot and the plot positions in it. */
    public static final class PlotChunk {
        private final LevelChunk chunk;
        private final List<BlockPos> positions;

        PlotChunk(LevelChunk chunk, List<BlockPos> positions) {
            this.chunk = chunk;
            this.positions = positions;
        }

        public ChunkPos getPos() {
            return chunk.getPos();
        }

        /** The box of the non-air blocks here, x and z relative to the chunk; EMPTY if none. */
        public BoundingBox3i getBoundingBox() {
            int[] box = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
            int ox = chunk.getPos().getMinBlockX();
            int oz = chunk.getPos().getMinBlockZ();
            for (BlockPos pos : positions) {
                if (chunk.getBlockState(pos).isAir()) {
                    continue;
                }
                int[] p = {pos.getX() - ox, pos.getY(), pos.getZ() - oz};
                for (int i = 0; i < 3; i++) {
                    box[i] = Math.min(box[i], p[i]);
                    box[i + 3] = Math.max(box[i + 3], p[i]);
                }
            }
            return box[0] > box[3] ? BoundingBox3i.EMPTY : new BoundingBox3i(box[0], box[1], box[2], box[3], box[4], box[5]);
        }
    }
}

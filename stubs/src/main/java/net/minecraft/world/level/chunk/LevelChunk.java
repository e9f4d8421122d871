// Stand-in for Minecraft's LevelChunk (the real game is not available here).
package net.minecraft.world.level.chunk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The non-air block states and the block entities of one chunk column. */
public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final Map<BlockPos, BlockState> states = new ConcurrentHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new ConcurrentHashMap<>();
    private volatile boolean loaded;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() {
        return level;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public BlockState getBlockState(BlockPos pos) {
        return states.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Returns the previous state. */
    public BlockState setBlockState(BlockPos pos, BlockState state) {
        // Always returns a state and keeps block entities; the game's chunk returns null for an
        // unchanged state and drops a replaced block's block entity.
        BlockState old = state.isAir() ? states.remove(pos) : states.put(pos.immutable(), state);
        return old != null ? old : Blocks.AIR.defaultBlockState();
    }
}

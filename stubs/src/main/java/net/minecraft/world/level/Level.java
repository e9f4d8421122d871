// Stand-in for Minecraft's Level (the real game is not available here).
package net.minecraft.world.level;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import org.jetbrains.annotations.Nullable;

/** Block states and block entities kept per chunk; chunks are made (all air) on first use. */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));

    private final ResourceKey<Level> dimension;
    private final Map<ChunkPos, LevelChunk> chunks = new ConcurrentHashMap<>();
    private volatile long gameTime;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** Host: one game tick. */
    public void tick() {
        gameTime++;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    /** Host: marks the chunk loaded (making it if new) and returns it. */
    public LevelChunk loadChunk(int x, int z) {
        LevelChunk chunk = chunks.computeIfAbsent(new ChunkPos(x, z), pos -> new LevelChunk(this, pos));
        chunk.setLoaded(true);
        return chunk;
    }

    /** Host: marks a loaded chunk unloaded (its contents stay); null if it was not loaded. */
    public @Nullable LevelChunk unloadChunk(int x, int z) {
        LevelChunk chunk = getLoadedChunk(x, z);
        if (chunk != null) {
            chunk.setLoaded(false);
        }
        return chunk;
    }

    public @Nullable LevelChunk getLoadedChunk(int x, int z) {
        LevelChunk chunk = chunks.get(new ChunkPos(x, z));
        return chunk != null && chunk.isLoaded() ? chunk : null;
    }

    public List<LevelChunk> getLoadedChunks() {
        return chunks.values().stream().filter(LevelChunk::isLoaded).toList();
    }

    public LevelChunk getChunk(int x, int z) {
        return loadChunk(x, z);
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public boolean hasChunkAt(BlockPos pos) {
        return getLoadedChunk(pos.getX() >> 4, pos.getZ() >> 4) != null;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return getChunkAt(pos).getBlockState(pos);
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return getChunkAt(pos).getBlockEntities().get(pos);
    }

    /**
     * Replacing a block with another block swaps its block entity for the new block's one. The
     * other half of a door or bed, when present, follows the change (the game's shape update).
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.setBlockState(pos, state);
        if (old.getBlock() != state.getBlock()) {
            BlockEntity removed = chunk.getBlockEntities().remove(pos);
            if (removed != null) {
                removed.setRemoved();
            }
            BlockEntity created = state.getBlock().newBlockEntity(pos.immutable(), state);
            if (created != null) {
                created.setLevel(this);
                chunk.getBlockEntities().put(pos.immutable(), created);
            }
        }
        BlockPos otherPos = state.getBlock().getOtherPart(pos, state);
        BlockState otherState = state.getBlock().getOtherPartState(state);
        if (otherPos != null && getBlockState(otherPos).is(state.getBlock()) && getBlockState(otherPos) != otherState) {
            setBlock(otherPos, otherState, flags);
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }
}

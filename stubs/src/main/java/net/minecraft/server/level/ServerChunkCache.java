// Stand-in for Minecraft's ServerChunkCache (the real game is not available here).
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;
import org.jetbrains.annotations.Nullable;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** The chunk, loading it when {@code load}; null if not loaded and not asked to load. */
    public @Nullable LevelChunk getChunk(int chunkX, int chunkZ, boolean load) {
        return load ? level.loadChunk(chunkX, chunkZ) : level.getLoadedChunk(chunkX, chunkZ);
    }
}

// Stand-in for Minecraft's LevelAccessor (the real game is not available here).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/**
 * Only five of Minecraft's many level access methods exist here.
 */
public interface LevelAccessor {

    BlockState getBlockState(BlockPos pos);

    @Nullable BlockEntity getBlockEntity(BlockPos pos);

    boolean setBlock(BlockPos pos, BlockState state, int flags);

    boolean isClientSide();

    @Nullable MinecraftServer getServer();
}

// Stand-in for Minecraft's BlockEntity (the real game is not available here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/** Extra data of a block at a position; the level sets itself when it places the block. */
public abstract class BlockEntity {
    protected final BlockPos worldPosition;
    protected @Nullable Level level;
    private final BlockState blockState;
    private boolean remove;

    protected BlockEntity(BlockPos pos, BlockState state) {
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public @Nullable Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /** The state the block entity was created for. */
    public BlockState getBlockState() {
        return blockState;
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        remove = true;
    }

    public void setChanged() {
    }
}

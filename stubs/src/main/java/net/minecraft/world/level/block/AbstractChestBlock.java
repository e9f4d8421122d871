// Stand-in for Minecraft's AbstractChestBlock (the real game is not available here).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractChestBlock extends Block {

    /** Opens the block entity's menu. */
    @Override
    public boolean useWithoutItem(BlockState state, Level level, BlockPos pos, Player player) {
        return openMenu(level, pos, player);
    }
}

// Stand-in for Minecraft's BarrelBlock (the real game is not available here).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * The barrel's state holds FACING alone, with no OPEN property as Minecraft's barrel has, and an
 * empty-hand use opens its block entity's menu and reports true.
 */
public class BarrelBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public BarrelBlock() {
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder builder) {
        builder.add(FACING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BarrelBlockEntity(pos, state);
    }

    @Override
    public boolean useWithoutItem(BlockState state, Level level, BlockPos pos, Player player) {
        return openMenu(level, pos, player);
    }
}

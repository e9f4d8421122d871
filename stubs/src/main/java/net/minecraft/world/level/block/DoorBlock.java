// Stand-in for Minecraft's DoorBlock (the real game is not available here).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** Two blocks high; using either half opens or closes both. */
public class DoorBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final EnumProperty<DoorHingeSide> HINGE = BlockStateProperties.DOOR_HINGE;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

    public DoorBlock() {
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(OPEN, false)
                .setValue(HINGE, DoorHingeSide.LEFT).setValue(POWERED, false).setValue(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder builder) {
        builder.add(HALF, FACING, OPEN, HINGE, POWERED);
    }

    @Override
    public boolean useWithoutItem(BlockState state, Level level, BlockPos pos, Player player) {
        // Every door opens by hand in this stub, and the other half is set directly; the game
        // leaves doors whose type cannot be opened by hand, such as iron, shut and plays a sound.
        BlockState toggled = state.cycle(OPEN);
        level.setBlock(pos, toggled, UPDATE_ALL);
        BlockPos otherPos = getOtherPart(pos, state);
        BlockState other = level.getBlockState(otherPos);
        if (other.getBlock() == this) {
            level.setBlock(otherPos, other.setValue(OPEN, toggled.getValue(OPEN)), UPDATE_ALL);
        }
        return true;
    }

    @Override
    public BlockPos getOtherPart(BlockPos pos, BlockState state) {
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
    }

    @Override
    public BlockState getOtherPartState(BlockState state) {
        return state.cycle(HALF);
    }
}

// Stand-in for Minecraft's BedBlock (the real game is not available here).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** Two blocks long: the head lies one block along FACING from the foot. */
public class BedBlock extends Block {
    /**
     * The bed's state holds FACING and PART only, without Minecraft's OCCUPIED property; the two
     * other-part methods, used by Level.setBlock to keep head and foot matched, are not part of
     * Minecraft's Block.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<BedPart> PART = BlockStateProperties.BED_PART;

    public BedBlock() {
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(PART, BedPart.FOOT));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder builder) {
        builder.add(FACING, PART);
    }

    @Override
    public BlockPos getOtherPart(BlockPos pos, BlockState state) {
        Direction facing = state.getValue(FACING);
        return pos.relative(state.getValue(PART) == BedPart.FOOT ? facing : facing.getOpposite());
    }

    @Override
    public BlockState getOtherPartState(BlockState state) {
        return state.cycle(PART);
    }
}

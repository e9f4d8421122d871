/*
 * Exposes the chest-unit lookups of BlockInspectPositions under chest-oriented names. Apart from
 * isDoubleChest, each method simply returns the result of the delegated call.
 */
package MelnoVik.coreprotectneo.util;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

import org.jetbrains.annotations.Nullable;

/**
 * Helpers to resolve chest / double-chest pairs for inspect queries.
 */
public final class ChestUtil {

    private ChestUtil() {
    }

    @Nullable
    public static BlockPos getConnectedChestPos(Level level, BlockPos pos, BlockState state) {
        return BlockInspectPositions.resolveConnectedChestWorldPos(level, pos, state);
    }

    /**
     * Only the TYPE property at pos is read, not whether the partner block is present. This can be
     * true where getConnectedChestPos returns null.
     */
    public static boolean isDoubleChest(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.getBlock() instanceof ChestBlock && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE;
    }

    /**
     * The returned list also holds door, double-plant and bed partner positions, not only chest
     * halves.
     */
    public static List<BlockPos> getChestUnitPositions(Level level, BlockPos pos) {
        return BlockInspectPositions.forInspect(level, pos);
    }

    public static List<BlockPos> getOrderedChestUnitPositions(Level level, BlockPos pos) {
        return BlockInspectPositions.orderedChestUnit(level, pos);
    }
}

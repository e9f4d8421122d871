/*
 * Works out every world position that belongs to the multi-block unit around a clicked block, so
 * one inspect lookup covers both halves of a double chest, door, double plant or bed. forInspect
 * gathers positions into an insertion-ordered set with the clicked block first. orderedChestUnit
 * re-sorts that list by chest half, and inspectAnchor picks one half of a double chest to stand
 * for the pair. Chest pairing goes through resolveConnectedChestWorldPos, which probes the side
 * implied by facing and type, then falls back to scanning the four horizontal neighbours. These
 * methods only read block states from the level and never change it.
 */
package MelnoVik.coreprotectneo.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves which block positions to query when inspecting (incl. double chests).
 */
public final class BlockInspectPositions {

    private BlockInspectPositions() {
    }

    /**
     * All unique world positions to query for a single inspect interaction.
     * <p>Double chests and similar multi-block units yield multiple positions; the clicked block is always first.</p>
     */
    public static List<BlockPos> forInspect(Level level, BlockPos pos) {
        // The LinkedHashSet keeps insertion order, so the clicked block stays first, and a
        // position added twice is listed once.
        Set<BlockPos> positions = new LinkedHashSet<>();
        positions.add(pos);

        // The state is read once and every branch below tests it, so each matching branch adds its
        // own partner position.
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof ChestBlock) {
            BlockPos connected = resolveConnectedChestWorldPos(level, pos, state);
            if (connected != null) {
                positions.add(connected);
            }
        }

        // The hasProperty guard keeps getValue from throwing on a state of a subclass that lacks
        // the HALF property.
        if (state.getBlock() instanceof DoorBlock && state.hasProperty(DoorBlock.HALF)) {
            addVerticalHalfNeighbor(positions, pos, state.getValue(DoorBlock.HALF));
        }
        if (state.getBlock() instanceof DoublePlantBlock && state.hasProperty(DoublePlantBlock.HALF)) {
            addVerticalHalfNeighbor(positions, pos, state.getValue(DoublePlantBlock.HALF));
        }
        // The head lies one step along FACING from the foot, so HEAD steps opposite to facing and
        // FOOT steps along it. For example, a foot at (0,64,0) facing north pairs with (0,64,-1).
        if (state.getBlock() instanceof BedBlock && state.hasProperty(BedBlock.PART)) {
            Direction facing = state.getValue(BedBlock.FACING);
            BlockPos other = state.getValue(BedBlock.PART) == BedPart.HEAD
                    ? pos.relative(facing.getOpposite())
                    : pos.relative(facing);
            positions.add(other);
        }

        // Returns a new ArrayList rather than the set, so callers such as orderedChestUnit get a
        // list they can sort.
        return new ArrayList<>(positions);
    }

    /**
     * A LOWER half's partner is one block up and an UPPER half's is one block down. The partner is
     * added without reading its state.
     */
    private static void addVerticalHalfNeighbor(Set<BlockPos> positions, BlockPos pos, DoubleBlockHalf half) {
        if (half == DoubleBlockHalf.LOWER) {
            positions.add(pos.above());
        } else {
            positions.add(pos.below());
        }
    }

    /**
     * Unique unit positions in chest order: right half, then single, then left half.
     */
    public static List<BlockPos> orderedChestUnit(Level level, BlockPos pos) {
        List<BlockPos> positions = forInspect(level, pos);
        // A list of one position has nothing to reorder, so it is returned unchanged.
        if (positions.size() <= 1) {
            return positions;
        }
        List<BlockPos> ordered = new ArrayList<>(positions);
        // List.sort is stable, so equal ranks keep forInspect order. Example: clicking a LEFT half
        // at A whose RIGHT half is at B gives [A, B], ranks 2 and 0, which sorts to [B, A].
        ordered.sort((a, b) -> Integer.compare(
                chestHalfRank(level.getBlockState(a)),
                chestHalfRank(level.getBlockState(b))));
        return ordered;
    }

    /**
     * A non-chest position ranks 0, the same as RIGHT. Sorting therefore leaves it in its original
     * place relative to a right half.
     */
    private static int chestHalfRank(BlockState state) {
        if (!(state.getBlock() instanceof ChestBlock)) {
            return 0;
        }
        // The switch covers all three ChestType values, so it needs no default branch.
        return switch (state.getValue(ChestBlock.TYPE)) {
            case RIGHT -> 0;
            case SINGLE -> 1;
            case LEFT -> 2;
        };
    }

    /**
     * Prefer the left half of a double chest as the display / anchor block when inspecting either half.
     */
    public static BlockPos inspectAnchor(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Only a RIGHT half is redirected, because its resolved partner is a LEFT half. LEFT and
        // SINGLE chests, non-chests, and a RIGHT half with no partner found all return pos itself.
        if (state.getBlock() instanceof ChestBlock && state.getValue(ChestBlock.TYPE) == ChestType.RIGHT) {
            BlockPos left = resolveConnectedChestWorldPos(level, pos, state);
            if (left != null) {
                return left;
            }
        }
        return pos;
    }

    /**
     * Returns the partner half, or null for a non-chest, a SINGLE chest, or when no neighbour
     * qualifies. A partner must be a chest with the same FACING and the opposite half type (not
     * SINGLE, not the same type).
     */
    @Nullable
    public static BlockPos resolveConnectedChestWorldPos(Level level, BlockPos pos, BlockState state) {
        if (!(state.getBlock() instanceof ChestBlock)) {
            return null;
        }
        ChestType type = state.getValue(ChestBlock.TYPE);
        if (type == ChestType.SINGLE) {
            return null;
        }
        Direction facing = state.getValue(ChestBlock.FACING);
        // A LEFT half looks clockwise of its facing, and a RIGHT half looks counter-clockwise.
        BlockPos candidate = type == ChestType.LEFT
                ? pos.relative(facing.getClockWise())
                : pos.relative(facing.getCounterClockWise());
        // The probe is tried first. Each of the three failed checks below falls back to the full
        // scan, which applies the same acceptance rules to all four sides.
        BlockState other = level.getBlockState(candidate);
        if (!(other.getBlock() instanceof ChestBlock)) {
            return scanHorizontalChestNeighbor(level, pos, state);
        }
        if (other.getValue(ChestBlock.FACING) != facing) {
            return scanHorizontalChestNeighbor(level, pos, state);
        }
        if (other.getValue(ChestBlock.TYPE) == ChestType.SINGLE
                || other.getValue(ChestBlock.TYPE) == type) {
            return scanHorizontalChestNeighbor(level, pos, state);
        }
        return candidate;
    }

    /**
     * Scan horizontal neighbors for a chest of the same unit when the facing/type probe did not match.
     */
    @Nullable
    private static BlockPos scanHorizontalChestNeighbor(Level level, BlockPos pos, BlockState state) {
        // Repeats the chest and SINGLE checks so that this scan gives null for those cases on its
        // own as well.
        if (!(state.getBlock() instanceof ChestBlock)) {
            return null;
        }
        ChestType type = state.getValue(ChestBlock.TYPE);
        if (type == ChestType.SINGLE) {
            return null;
        }
        Direction facing = state.getValue(ChestBlock.FACING);
        // The four horizontal directions are visited in a fixed order and the first qualifying
        // neighbour is returned. If qualifying chests stand on two sides, the earlier direction
        // wins.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos neighborPos = pos.relative(direction);
            BlockState neighborState = level.getBlockState(neighborPos);
            if (!(neighborState.getBlock() instanceof ChestBlock)
                    || neighborState.getValue(ChestBlock.FACING) != facing) {
                continue;
            }
            ChestType neighborType = neighborState.getValue(ChestBlock.TYPE);
            if (neighborType == ChestType.SINGLE || neighborType == type) {
                continue;
            }
            return neighborPos;
        }
        return null;
    }
}

/*
 * Computes the block state a position had at a target time from its logged block history. When
 * entries exist after the target, the current world state is walked backwards by undoing them
 * newest first. Otherwise the history is replayed forward from air up to the target. Both paths
 * resolve each entry to a state through resolveState and use shared helpers to apply or invert
 * open, close and interact actions. preserveStatefulProperties can then carry shape properties
 * from the current block onto a computed state of the same block.
 */
package MelnoVik.coreprotectneo.rollback;

import MelnoVik.coreprotectneo.model.BlockAction;
import MelnoVik.coreprotectneo.model.history.BlockLogEntry;
import MelnoVik.coreprotectneo.util.InteractableBlockUtil;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;

public final class BlockStateReplayer {

    private BlockStateReplayer() {
    }

    /**
     * Example: PLACE stone at t=100, BREAK at t=200. A target of 150 undoes only the break and
     * returns the logged stone; a target of 250 undoes nothing and replays to air.
     */
    public static BlockState rollbackToTime(BlockState current, List<BlockLogEntry> entries, long targetTimeMs) {
        if (entries.isEmpty()) {
            return current;
        }
        List<BlockLogEntry> toUndo = entries.stream()
                .filter(e -> e.time() > targetTimeMs)
                .sorted(Comparator.comparingLong(BlockLogEntry::time).reversed())
                .toList();
        if (toUndo.isEmpty()) {
            BlockState replayed = replayForward(entries, targetTimeMs);
            // When replay ends in air but the world holds a block, that block was never logged as
            // removed, so the current state is kept. In the example, current dirt stays dirt.
            if (replayed.isAir() && !current.isAir()) {
                return current;
            }
            return replayed;
        }

        BlockState state = current;
        for (BlockLogEntry entry : toUndo) {
            state = undoEntry(state, entry, entries);
        }
        return state;
    }

    /**
     * Only when both states are the same non-air block does it copy facing, a non-single chest
     * type, door half and door hinge from the current state, so a double chest or door is not
     * split or turned.
     */
    public static BlockState preserveStatefulProperties(BlockState current, BlockState computed) {
        if (computed.isAir() || current.isAir() || current.getBlock() != computed.getBlock()) {
            return computed;
        }
        BlockState result = computed;
        if (result.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                && current.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            result = result.setValue(BlockStateProperties.HORIZONTAL_FACING,
                    current.getValue(BlockStateProperties.HORIZONTAL_FACING));
        }
        if (result.getBlock() instanceof ChestBlock && current.getBlock() instanceof ChestBlock) {
            ChestType type = current.getValue(ChestBlock.TYPE);
            if (type != ChestType.SINGLE) {
                result = result.setValue(ChestBlock.TYPE, type);
            }
        }
        if (result.getBlock() instanceof DoorBlock && current.getBlock() instanceof DoorBlock) {
            result = result.setValue(DoorBlock.HALF, current.getValue(DoorBlock.HALF));
            if (result.hasProperty(DoorBlock.HINGE) && current.hasProperty(DoorBlock.HINGE)) {
                result = result.setValue(DoorBlock.HINGE, current.getValue(DoorBlock.HINGE));
            }
        }
        return result;
    }

    /**
     * Starts from air and applies entries at or before the target in ascending time; the stable
     * sort keeps log order for entries sharing a millisecond.
     */
    public static BlockState replayForward(List<BlockLogEntry> entries, long targetTimeMs) {
        List<BlockLogEntry> ordered = entries.stream()
                .filter(e -> e.time() <= targetTimeMs)
                .sorted(Comparator.comparingLong(BlockLogEntry::time))
                .toList();
        BlockState state = Blocks.AIR.defaultBlockState();
        for (BlockLogEntry entry : ordered) {
            state = applyEntry(state, entry);
        }
        return state;
    }

    /**
     * Each action is inverted: a place is undone to the state before it, a break restores the
     * logged state, open closes and close opens, and interact toggles again because toggling is
     * its own inverse. A null action leaves the state unchanged.
     */
    private static BlockState undoEntry(BlockState current, BlockLogEntry entry, List<BlockLogEntry> all) {
        BlockState loggedState = resolveState(entry);
        Block block = loggedState.getBlock();
        if (block == null) {
            return current;
        }
        return switch (entry.action()) {
            case null -> current;
            case PLACE -> stateBeforePlacement(entry, all);
            case BREAK -> loggedState;
            case OPEN -> setOpen(current, block, false);
            case CLOSE -> setOpen(current, block, true);
            case INTERACT -> toggleOpenable(current);
        };
    }

    /**
     * Replays only the entries strictly before the place; air here means no earlier place survived
     * to that time.
     */
    private static BlockState stateBeforePlacement(BlockLogEntry placeEntry, List<BlockLogEntry> all) {
        BlockState before = replayForward(all.stream()
                .filter(e -> e.time() < placeEntry.time()).toList(), placeEntry.time() - 1);
        if (!before.isAir()) {
            return before;
        }
        // Nothing was placed before; fall back to the most recently broken block
        for (BlockLogEntry prior : all.stream()
                .filter(e -> e.time() < placeEntry.time())
                .sorted(Comparator.comparingLong(BlockLogEntry::time).reversed())
                .toList()) {
            if (prior.action() == BlockAction.BREAK) {
                Block broken = resolveBlock(prior.materialId());
                if (broken != null) {
                    return broken.defaultBlockState();
                }
            }
        }
        return Blocks.AIR.defaultBlockState();
    }

    /**
     * Forward counterpart of undoEntry: a place sets the logged state, a break sets air, and a
     * null action leaves the state unchanged.
     */
    private static BlockState applyEntry(BlockState current, BlockLogEntry entry) {
        BlockState loggedState = resolveState(entry);
        Block block = loggedState.getBlock();
        if (block == null) {
            return current;
        }
        return switch (entry.action()) {
            case null -> current;
            case PLACE -> loggedState;
            case BREAK -> Blocks.AIR.defaultBlockState();
            case OPEN -> setOpen(current, block, true);
            case CLOSE -> setOpen(current, block, false);
            case INTERACT -> toggleOpenable(current);
        };
    }

    private static BlockState setOpen(BlockState current, Block block, boolean open) {
        // When the position is air, the logged block's default state becomes the base, so an open
        // or close entry can still produce a block.
        BlockState base = current.isAir() ? block.defaultBlockState() : current;
        if (base.hasProperty(BlockStateProperties.OPEN)) {
            return base.setValue(BlockStateProperties.OPEN, open);
        }
        return base;
    }

    private static BlockState toggleOpenable(BlockState current) {
        if (InteractableBlockUtil.isOpenable(current)) {
            return current.cycle(BlockStateProperties.OPEN);
        }
        return current;
    }

    private static Block resolveBlock(String materialId) {
        ResourceLocation location = ResourceLocation.tryParse(materialId);
        if (location == null) {
            return null;
        }
        return BuiltInRegistries.BLOCK.get(location);
    }

    /**
     * A non-negative state id gives the exact logged state; a negative id falls back to the
     * default state of the material id, and an unparseable id gives air.
     */
    private static BlockState resolveState(BlockLogEntry entry) {
        if (entry.blockStateId() >= 0) {
            return Block.stateById(entry.blockStateId());
        }
        Block block = resolveBlock(entry.materialId());
        if (block == null) {
            return Blocks.AIR.defaultBlockState();
        }
        return block.defaultBlockState();
    }
}

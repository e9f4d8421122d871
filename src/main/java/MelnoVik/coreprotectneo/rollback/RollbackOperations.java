/*
 * Plans and applies the rollback of one block position or chest unit. compute reads the live world
 * and the logged history around an anchor, replays block states through BlockStateReplayer and
 * container contents through ContainerInventoryReplayer, and packs the results into a Plan. apply
 * writes a Plan back, blocks first and container contents second. RollbackAreaService runs
 * ensureChunksLoaded before each apply, because apply reads and sets blocks at every position in
 * the plan.
 */
package MelnoVik.coreprotectneo.rollback;

import MelnoVik.coreprotectneo.database.DatabaseManager;
import MelnoVik.coreprotectneo.model.SimpleItemStack;
import MelnoVik.coreprotectneo.model.history.BlockLogEntry;
import MelnoVik.coreprotectneo.model.history.ContainerLogEntry;
import MelnoVik.coreprotectneo.util.BlockInspectPositions;
import MelnoVik.coreprotectneo.util.ChestUtil;
import MelnoVik.coreprotectneo.util.ContainerBlockUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Shared rollback planning and application.
 */
public final class RollbackOperations {
    /**
     * Maximum number of rows fetched per history query, both for a single block and for a
     * container unit.
     */
    private static final int HISTORY_LIMIT = 5_000;

    private RollbackOperations() {
    }

    /**
     * blockPositions and blockStates are parallel lists matched by index. containerSlots holds the
     * unit's rolled-back slots, and container decides whether contents are written at all.
     */
    public record Plan(
            List<BlockPos> blockPositions,
            List<BlockState> blockStates,
            List<BlockPos> containerUnit,
            Map<Integer, SimpleItemStack> containerSlots,
            boolean container
    ) {
    }

    public static Plan compute(
            ServerLevel level,
            String levelName,
            BlockPos anchor,
            long targetTimeMs
    ) throws Exception {
        List<BlockPos> chestUnit = BlockInspectPositions.orderedChestUnit(level, anchor);
        // Both halves get block states only when the unit has more than one position and the chest
        // check agrees; otherwise only the anchor's block is planned.
        boolean doubleChest = chestUnit.size() > 1 && ChestUtil.isDoubleChest(level, anchor);

        List<BlockPos> blockPositions = new ArrayList<>();
        List<BlockState> blockStates = new ArrayList<>();

        if (doubleChest) {
            for (BlockPos pos : chestUnit) {
                blockPositions.add(pos);
                blockStates.add(computeBlockState(level, levelName, pos, targetTimeMs));
            }
        } else {
            blockPositions.add(anchor);
            blockStates.add(computeBlockState(level, levelName, anchor, targetTimeMs));
        }

        // The container history and the current snapshot cover the whole unit, even when only the
        // anchor's block is planned.
        List<BlockPos> containerUnit = chestUnit;
        List<ContainerLogEntry> containerHistory = ContainerInventoryReplayer.dedupeChestLogs(
                DatabaseManager.getInstance().repository().getContainerHistoryForPositionsAscending(
                        levelName,
                        containerUnit,
                        HISTORY_LIMIT
                )
        );

        // The unit counts as a container when it has container logs or a position currently holds
        // an inventory block, so a container removed after the target can still get its contents
        // planned.
        boolean container = !containerHistory.isEmpty()
                || containerUnit.stream().anyMatch(p -> ContainerBlockUtil.isInventoryBlock(level.getBlockState(p)));

        Map<Integer, SimpleItemStack> containerSlots = Map.of();
        if (container) {
            Map<Integer, SimpleItemStack> currentSlots = ContainerInventoryReplayer.snapshotFromWorld(level, containerUnit);
            // The current contents are rolled back toward the target time using the unit's
            // deduplicated history.
            containerSlots = ContainerInventoryReplayer.rollbackToTime(
                    currentSlots,
                    containerHistory,
                    targetTimeMs,
                    DatabaseManager.getInstance().getServer()
            );
        }

        return new Plan(blockPositions, blockStates, containerUnit, containerSlots, container);
    }

    public static void apply(ServerLevel level, Plan plan) {
        for (int i = 0; i < plan.blockPositions().size(); i++) {
            BlockPos pos = plan.blockPositions().get(i);
            BlockState target = plan.blockStates().get(i);
            BlockState current = level.getBlockState(pos);
            // Blocks already in the target state are left alone, so unchanged positions cause no
            // block update.
            if (!current.equals(target)) {
                level.setBlock(pos, target, Block.UPDATE_ALL);
            }
        }

        if (!plan.container()) {
            return;
        }

        // The double-chest check is redone on the live world after the block writes, because the
        // blocks now present can differ from those seen in compute.
        boolean doubleChest = plan.containerUnit().size() > 1
                && plan.containerUnit().stream().allMatch(p ->
                level.getBlockState(p).getBlock() instanceof ChestBlock);

        if (doubleChest) {
            ContainerInventoryReplayer.applySlotMapToChestUnit(
                    level,
                    plan.containerUnit(),
                    plan.containerSlots()
            );
        } else {
            // For a single container, the slots go to the first position of the unit that still
            // holds one. When a half placed after the target time is gone, the chest that remains
            // can be the second position, and its slots start one chest further on in the map.
            List<BlockPos> unit = plan.containerUnit();
            int index = 0;
            // The scan stops at the last position even when it holds no container, so index stays
            // inside the unit.
            while (index < unit.size() - 1 && !(level.getBlockEntity(unit.get(index)) instanceof BaseContainerBlockEntity)) {
                index++;
            }
            Map<Integer, SimpleItemStack> slots = new HashMap<>();
            // Example: for a unit of two 27-slot chests where only the second remains, index is 1
            // and offset is 27, so map slot 30 goes to slot 3 of the remaining chest. If the
            // chosen position has no container, offset is 0.
            int offset = level.getBlockEntity(unit.get(index)) instanceof BaseContainerBlockEntity remaining
                    ? index * remaining.getContainerSize() : 0;
            plan.containerSlots().forEach((slot, stack) -> slots.put(slot - offset, stack));
            ContainerInventoryReplayer.applySlotMap(level, unit.get(index), slots);
        }
    }

    public static boolean ensureChunksLoaded(ServerLevel level, Plan plan) {
        // Stops at the first position whose chunk cannot be obtained.
        for (BlockPos pos : plan.blockPositions()) {
            if (!loadChunkAt(level, pos)) {
                return false;
            }
        }
        for (BlockPos pos : plan.containerUnit()) {
            if (!loadChunkAt(level, pos)) {
                return false;
            }
        }
        return true;
    }

    private static BlockState computeBlockState(
            ServerLevel level,
            String levelName,
            BlockPos pos,
            long targetTimeMs
    ) throws Exception {
        BlockState current = level.getBlockState(pos);
        // The replay starts from the live state and uses up to HISTORY_LIMIT log rows for this
        // exact position, oldest first.
        List<BlockLogEntry> history = DatabaseManager.getInstance().repository().getBlockHistoryAscending(
                levelName,
                pos.getX(),
                pos.getY(),
                pos.getZ(),
                HISTORY_LIMIT
        );
        return BlockStateReplayer.rollbackToTime(current, history, targetTimeMs);
    }

    private static boolean loadChunkAt(ServerLevel level, BlockPos pos) {
        // A chunk that is already present returns at once; otherwise getChunk is asked to load it,
        // and a null result counts as failure. Shifting by 4 turns a block coordinate into a chunk
        // coordinate: x 33 gives 2, and x -1 gives -1.
        if (level.hasChunkAt(pos)) {
            return true;
        }
        return level.getChunkSource().getChunk(pos.getX() >> 4, pos.getZ() >> 4, true) != null;
    }
}

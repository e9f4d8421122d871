/*
 * Records what players put into or take out of block containers through a menu. begin snapshots
 * the block-side slots when the menu is active and stores the snapshot, slot count and log
 * positions on the player; endBeforeClose snapshots again while the menu is still open, clears the
 * stored state and, if anything differs, writes one database entry per changed slot. begin must
 * therefore run after the menu opens and endBeforeClose before it closes, and end does nothing.
 */
package MelnoVik.coreprotectneo.container;

import MelnoVik.coreprotectneo.database.DatabaseManager;
import MelnoVik.coreprotectneo.integration.RefinedStorageBridge;
import MelnoVik.coreprotectneo.model.ContainerItemAction;
import MelnoVik.coreprotectneo.model.SimpleItemStack;
import MelnoVik.coreprotectneo.rollback.RollbackContext;
import MelnoVik.coreprotectneo.util.BlockInspectPositions;
import MelnoVik.coreprotectneo.util.ChestUtil;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Tracks block container GUI sessions and logs item deltas on close.
 */
public final class ContainerChangeTracker {
    /**
     * Size of a single chest; a menu with more block slots is treated as a multi-block chest unit.
     */
    private static final int SINGLE_CHEST_SLOTS = 27;

    private ContainerChangeTracker() {
    }

    /**
     * Defer tracking until the container menu is active on the server.
     */
    public static void beginOnNextTick(ServerPlayer player, @Nullable MenuProvider menuProvider) {
        // Queues begin as a task on the server so it reads player.containerMenu only after this
        // call returns.
        player.serverLevel().getServer().execute(() -> begin(player, menuProvider));
    }

    public static void begin(ServerPlayer player, @Nullable MenuProvider menuProvider) {
        if (!(player instanceof ContainerTrackingPlayer track)) {
            return;
        }
        // Clears any previous session first, so an early return below never leaves stale tracking
        // behind.
        track.coreprotectneo$clearMenuContainerTracking();

        AbstractContainerMenu menu = player.containerMenu;
        // A menu with only player-inventory slots has nothing to track.
        int blockSlots = MenuContainerFinder.countBlockInventorySlots(menu, player);
        if (blockSlots == 0) {
            return;
        }

        // Prefers the position recorded when the container was opened and falls back to a block
        // entity passed in as the menu provider; with neither there is nowhere to log to.
        BlockPos logPos = track.coreprotectneo$getLastOpenedContainerPos();
        if (logPos == null && menuProvider instanceof BaseContainerBlockEntity be) {
            logPos = be.getBlockPos();
        }
        if (logPos == null) {
            return;
        }

        Level level = player.serverLevel();
        List<BlockPos> logPositions = computeLogPositions(level, logPos, blockSlots);
        // Slot-indexed baseline that endBeforeClose compares against.
        Map<Integer, SimpleItemStack> initial = SlotSnapshotUtil.snapshotBlockSlots(menu, player);
        track.coreprotectneo$setMenuSessionTracking(initial, blockSlots, logPos, logPositions);
    }

    public static void endBeforeClose(ServerPlayer player) {
        if (!(player instanceof ContainerTrackingPlayer track)) {
            return;
        }
        Map<Integer, SimpleItemStack> menuInitial = track.coreprotectneo$getTrackedMenuInitialSlots();
        BlockPos menuLogPos = track.coreprotectneo$getTrackedMenuLogPos();
        List<BlockPos> logPositions = track.coreprotectneo$getTrackedLogPositions();

        AbstractContainerMenu menu = player.containerMenu;
        if (RefinedStorageBridge.isGridMenu(menu)) {
            // Uses the tracked position, or the last opened position if no session was started.
            BlockPos gridPos = menuLogPos != null ? menuLogPos : track.coreprotectneo$getLastOpenedContainerPos();
            RefinedStorageBridge.afterGridAction(player, gridPos);
        }
        // Snapshot is taken before clearing so it still reflects the open menu's contents.
        Map<Integer, SimpleItemStack> finalSlots = SlotSnapshotUtil.snapshotBlockSlots(menu, player);
        // Tracking is cleared before the checks below, so a session is dropped even when nothing
        // gets logged.
        track.coreprotectneo$clearMenuContainerTracking();
        track.coreprotectneo$clearLastOpenedContainerPos();

        // Nothing is logged while the database is not ready or a rollback is running.
        if (!DatabaseManager.getInstance().isReady() || RollbackContext.isActive()) {
            return;
        }
        if (menuLogPos == null || logPositions == null || logPositions.isEmpty()) {
            return;
        }

        boolean changed = false;
        // Scans every slot index up to the highest in either snapshot and stops at the first
        // difference; with both snapshots empty maxSlot is -1 and the loop is skipped.
        for (int slot = 0; slot <= maxSlot(menuInitial, finalSlots); slot++) {
            SimpleItemStack before = menuInitial.get(slot);
            SimpleItemStack after = finalSlots.get(slot);
            if (!stacksEqual(before, after)) {
                changed = true;
                break;
            }
        }
        if (!changed) {
            return;
        }

        Level level = player.serverLevel();
        String dimension = level.dimension().location().toString();
        // Entries are logged under the position inspectAnchor returns, not necessarily the block
        // that was opened.
        BlockPos anchor = BlockInspectPositions.inspectAnchor(level, menuLogPos);
        SlotSnapshotUtil.diffSlots(menuInitial, finalSlots, (slot, stack, added) -> {
            // Empty stacks produce no entry; the added flag chooses ADDED or REMOVED.
            if (stack.isEmpty()) {
                return;
            }
            ContainerItemAction action = added ? ContainerItemAction.ADDED : ContainerItemAction.REMOVED;
            DatabaseManager.getInstance().repository().logContainerSlotChange(
                    player.getUUID(),
                    player.getGameProfile().getName(),
                    dimension,
                    anchor.getX(),
                    anchor.getY(),
                    anchor.getZ(),
                    slot,
                    stack,
                    action);
        });
        // Flushed once after all slot entries for this close are queued.
        DatabaseManager.getInstance().flushWrites();
    }

    public static void end(ServerPlayer player) {
        // Intentionally empty; logging happens in endBeforeClose.
    }

    /**
     * Returns -1 when both maps are empty.
     */
    private static int maxSlot(Map<Integer, SimpleItemStack> initialSlots, Map<Integer, SimpleItemStack> finalSlots) {
        int maxInitial = initialSlots.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1);
        int maxFinal = finalSlots.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1);
        return Math.max(maxInitial, maxFinal);
    }

    /**
     * Null and empty stacks count as the same; two non-empty stacks must be equal and also have
     * the same count.
     */
    private static boolean stacksEqual(@Nullable SimpleItemStack first, @Nullable SimpleItemStack second) {
        if (first == null || first.isEmpty()) {
            return second == null || second.isEmpty();
        }
        if (second == null || second.isEmpty()) {
            return false;
        }
        return first.equals(second) && first.getCount() == second.getCount();
    }

    private static List<BlockPos> computeLogPositions(Level level, BlockPos openedPos, int blockSlots) {
        // For example 27 slots on a lone chest gives just the opened position; 54 slots, or any
        // double chest, gives the chest unit's ordered positions.
        if (blockSlots <= SINGLE_CHEST_SLOTS && !ChestUtil.isDoubleChest(level, openedPos)) {
            return List.of(openedPos);
        }
        return BlockInspectPositions.orderedChestUnit(level, openedPos);
    }
}

/*
 * Keeps a static per-player map of inventory slot snapshots and, once every twenty server ticks,
 * compares each online player's current inventory with the stored one. Each changed non-empty
 * stack is logged as added or removed, and the new snapshot becomes the baseline. Joining and
 * resetSnapshot store a fresh baseline, and leaving discards it. Tracking pauses while the
 * database is not ready or a rollback is active.
 */
package MelnoVik.coreprotectneo.container;

import MelnoVik.coreprotectneo.database.DatabaseManager;
import MelnoVik.coreprotectneo.model.ContainerItemAction;
import MelnoVik.coreprotectneo.model.SimpleItemStack;
import MelnoVik.coreprotectneo.rollback.RollbackContext;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Periodically snapshots online player inventories and logs net changes.
 * Limitation: very fast in-and-out between checks can be missed.
 */
public final class PlayerInventoryTracker {
    private static final int TICK_INTERVAL = 20; // once per second
    private static final Map<UUID, Map<Integer, SimpleItemStack>> lastSnapshots = new HashMap<>();

    private static int tickCounter;

    private PlayerInventoryTracker() {
    }

    public static void onServerTick() {
        tickCounter++;
        // Only ticks 20, 40, 60 and so on pass, so the diff runs about once per second.
        if (tickCounter % TICK_INTERVAL != 0) {
            return;
        }
        // Skipping during a rollback keeps the rollback's own slot writes out of the log.
        if (!DatabaseManager.getInstance().isReady() || RollbackContext.isActive()) {
            return;
        }
        for (ServerPlayer player : DatabaseManager.getInstance().getServer().getPlayerList().getPlayers()) {
            trackPlayer(player);
        }
    }

    public static void onPlayerJoin(ServerPlayer player) {
        lastSnapshots.put(player.getUUID(), SlotSnapshotUtil.snapshotPlayerInventory(player));
    }

    public static void onPlayerLeave(ServerPlayer player) {
        lastSnapshots.remove(player.getUUID());
    }

    public static void resetSnapshot(ServerPlayer player) {
        lastSnapshots.put(player.getUUID(), SlotSnapshotUtil.snapshotPlayerInventory(player));
    }

    private static void trackPlayer(ServerPlayer player) {
        // With no stored baseline, the baseline is taken now, so it equals the new snapshot and
        // this first check logs nothing.
        Map<Integer, SimpleItemStack> before = lastSnapshots.computeIfAbsent(
                player.getUUID(), id -> SlotSnapshotUtil.snapshotPlayerInventory(player));
        Map<Integer, SimpleItemStack> after = SlotSnapshotUtil.snapshotPlayerInventory(player);

        SlotSnapshotUtil.diffSlots(before, after, (slot, stack, added) -> {
            if (stack.isEmpty()) {
                return;
            }
            ContainerItemAction action = added ? ContainerItemAction.ADDED : ContainerItemAction.REMOVED;
            DatabaseManager.getInstance().repository().logPlayerInventorySlot(
                    player.getUUID(), player.getGameProfile().getName(), slot, stack, action);
        });

        // The new snapshot replaces the baseline so that the next check only reports later
        // changes; buffered log writes are flushed once per player.
        lastSnapshots.put(player.getUUID(), after);
        DatabaseManager.getInstance().flushWrites();
    }
}

/*
 * Watches each online player's inventory, ender chest, Curios slots and worn backpack by polling
 * on server ticks, and asks PlayerStorageSnapshotTracker for a snapshot when the combined state
 * changes. Join seeds a baseline and logout discards it; onServerTick compares a fresh capture
 * against that baseline every CHECK_INTERVAL_TICKS ticks. Snapshots for one player are throttled
 * to at most one per MIN_SNAPSHOT_INTERVAL_MS.
 */
package MelnoVik.coreprotectneo.container;

import MelnoVik.coreprotectneo.database.DatabaseManager;
import MelnoVik.coreprotectneo.integration.CuriosBridge;
import MelnoVik.coreprotectneo.integration.TravelersBackpackBridge;
import MelnoVik.coreprotectneo.model.SimpleItemStack;
import MelnoVik.coreprotectneo.rollback.RollbackContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Polls player inventory, ender chest, Curios, and backpack slots every few ticks and snapshots the
 * player when they change.
 */
public final class PlayerStorageChangeTracker {
    /**
     * Checks run on every 5th server tick, four times a second at the standard 20 ticks per
     * second.
     */
    private static final int CHECK_INTERVAL_TICKS = 5;
    /**
     * Minimum gap between snapshots of the same player.
     */
    private static final long MIN_SNAPSHOT_INTERVAL_MS = 500;

    /**
     * Last captured state per player; a missing entry counts as a change on the next check.
     */
    private static final Map<UUID, PlayerStorageState> lastState = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> lastSnapshotAt = new ConcurrentHashMap<>();
    /**
     * One counter for the whole server, not per player.
     */
    private static int tickCounter;

    private PlayerStorageChangeTracker() {
    }

    public static void onPlayerJoin(ServerPlayer player) {
        UUID uuid = player.getUUID();
        // Seeding both maps on join means the current contents become the baseline, and no
        // snapshot is taken within 500 ms of joining.
        lastState.put(uuid, captureState(player));
        lastSnapshotAt.put(uuid, System.currentTimeMillis());
    }

    public static void onPlayerLogout(ServerPlayer player) {
        UUID uuid = player.getUUID();
        lastState.remove(uuid);
        lastSnapshotAt.remove(uuid);
    }

    public static void onServerTick() {
        tickCounter++;
        if (tickCounter % CHECK_INTERVAL_TICKS != 0) {
            return;
        }
        // State is not updated while skipped, so changes made during a rollback are compared with
        // the earlier baseline on the first check afterwards.
        if (!DatabaseManager.getInstance().isReady() || RollbackContext.isActive()) {
            return;
        }

        long nowMs = System.currentTimeMillis();
        for (ServerPlayer player : DatabaseManager.getInstance().getServer().getPlayerList().getPlayers()) {
            UUID uuid = player.getUUID();
            PlayerStorageState current = captureState(player);
            PlayerStorageState previous = lastState.get(uuid);
            if (previous != null && statesEqual(previous, current)) {
                continue;
            }

            // The baseline is updated before the throttle check, so a change skipped by the
            // throttle becomes the baseline and is snapshotted only after a later change.
            lastState.put(uuid, current);
            Long lastAt = lastSnapshotAt.get(uuid);
            // For example, last snapshot at 1000 ms and now 1300 ms gives 300 < 500, so this
            // change is skipped.
            if (lastAt != null && nowMs - lastAt < MIN_SNAPSHOT_INTERVAL_MS) {
                continue;
            }
            lastSnapshotAt.put(uuid, nowMs);
            PlayerStorageSnapshotTracker.snapshotPlayer(player, nowMs);
            DatabaseManager.getInstance().flushWrites();
        }
    }

    /**
     * Curios and backpack contribute empty maps when their integration is not available or no
     * backpack is worn.
     */
    private static PlayerStorageState captureState(ServerPlayer player) {
        Map<Integer, SimpleItemStack> inventory = copySlots(SlotSnapshotUtil.snapshotPlayerInventory(player));
        Map<Integer, SimpleItemStack> ender = copySlots(SlotSnapshotUtil.snapshotEnderChest(player));

        Map<Integer, SimpleItemStack> curios = Map.of();
        if (CuriosBridge.isAvailable()) {
            curios = copySlots(CuriosBridge.snapshot(player));
        }

        Map<Integer, SimpleItemStack> backpack = Map.of();
        if (TravelersBackpackBridge.isAvailable()) {
            Optional<ItemStack> worn = TravelersBackpackBridge.findWornBackpack(player);
            if (worn.isPresent()) {
                backpack = copySlots(TravelersBackpackBridge.snapshotStorage(worn.get()));
            }
        }

        return new PlayerStorageState(inventory, ender, curios, backpack);
    }

    /**
     * Drops null and empty stacks, so an empty slot and a missing key compare the same, and builds
     * new SimpleItemStack objects for the stored state.
     */
    private static Map<Integer, SimpleItemStack> copySlots(Map<Integer, SimpleItemStack> source) {
        Map<Integer, SimpleItemStack> copy = new HashMap<>();
        for (Map.Entry<Integer, SimpleItemStack> entry : source.entrySet()) {
            SimpleItemStack item = entry.getValue();
            if (item == null || item.isEmpty()) {
                continue;
            }
            copy.put(entry.getKey(), new SimpleItemStack(item.getItem(), item.getCount(), item.getComponents()));
        }
        return copy;
    }

    /**
     * All four storage areas must match for the player to count as unchanged.
     */
    private static boolean statesEqual(PlayerStorageState first, PlayerStorageState second) {
        return SlotSnapshotUtil.mapsEqual(first.inventory(), second.inventory())
                && SlotSnapshotUtil.mapsEqual(first.ender(), second.ender())
                && SlotSnapshotUtil.mapsEqual(first.curios(), second.curios())
                && SlotSnapshotUtil.mapsEqual(first.backpack(), second.backpack());
    }

    private record PlayerStorageState(
            Map<Integer, SimpleItemStack> inventory,
            Map<Integer, SimpleItemStack> ender,
            Map<Integer, SimpleItemStack> curios,
            Map<Integer, SimpleItemStack> backpack) {
    }
}

/*
 * Records what each online player is carrying so later changes can be compared against it. A
 * server-tick hook takes a pass over all players every 20 ticks, and join, logout and
 * post-rollback hooks snapshot a single player at once. Each pass queues one save per storage type
 * through the repository and then calls flushWrites to commit them. No snapshot is taken while the
 * database is not ready or a rollback is active.
 */
package MelnoVik.coreprotectneo.container;

import MelnoVik.coreprotectneo.database.DatabaseManager;
import MelnoVik.coreprotectneo.integration.CuriosBridge;
import MelnoVik.coreprotectneo.integration.TravelersBackpackBridge;
import MelnoVik.coreprotectneo.model.PlayerStorageType;
import MelnoVik.coreprotectneo.model.SimpleItemStack;
import MelnoVik.coreprotectneo.rollback.RollbackContext;

import java.util.Map;

import net.minecraft.server.level.ServerPlayer;

/**
 * Periodically snapshots online players' storage (inventory, ender chest, Curios and worn backpack).
 */
public final class PlayerStorageSnapshotTracker {
    public static final int SNAPSHOT_INTERVAL_TICKS = 20; // once per second

    /**
     * Counts every call to onServerTick and is never reset, so the cadence is shared by the whole
     * server rather than by each player.
     */
    private static int tickCounter;

    private PlayerStorageSnapshotTracker() {
    }

    public static void onServerTick() {
        tickCounter++;
        // With an interval of 20, calls 20, 40, 60 and so on pass this check and all other calls
        // return at once.
        if (tickCounter % SNAPSHOT_INTERVAL_TICKS != 0) {
            return;
        }
        // Checked here as well as in snapshotPlayer so a skipped pass does not also trigger a
        // flush.
        if (!DatabaseManager.getInstance().isReady() || RollbackContext.isActive()) {
            return;
        }

        // One timestamp is shared by every player in the pass, so all snapshots from the same
        // second carry the same time.
        long snapshotTime = System.currentTimeMillis();
        for (ServerPlayer player : DatabaseManager.getInstance().getServer().getPlayerList().getPlayers()) {
            snapshotPlayer(player, snapshotTime);
        }
        // One flush after the loop commits the queued saves for all players together instead of
        // one commit per player.
        DatabaseManager.getInstance().flushWrites();
    }

    public static void onPlayerJoin(ServerPlayer player) {
        // The snapshot is queued before the change tracker is told, and the flush afterwards
        // commits whatever is queued at that point.
        snapshotPlayer(player, System.currentTimeMillis());
        PlayerStorageChangeTracker.onPlayerJoin(player);
        DatabaseManager.getInstance().flushWrites();
    }

    public static void onPlayerLogout(ServerPlayer player) {
        snapshotPlayer(player, System.currentTimeMillis());
        PlayerStorageChangeTracker.onPlayerLogout(player);
        DatabaseManager.getInstance().flushWrites();
    }

    /**
     * Takes the same steps as onPlayerJoin, so the state left by a rollback becomes the new
     * baseline.
     */
    public static void resetAfterRollback(ServerPlayer player) {
        snapshotPlayer(player, System.currentTimeMillis());
        PlayerStorageChangeTracker.onPlayerJoin(player);
        DatabaseManager.getInstance().flushWrites();
    }

    /**
     * Records the player's inventory, ender chest and, when the integrations are available,
     * Curios and worn backpack slots.
     */
    public static void snapshotPlayer(ServerPlayer player, long snapshotTime) {
        // When this returns early, the join, logout and rollback hooks still call the change
        // tracker and flush.
        if (!DatabaseManager.getInstance().isReady() || RollbackContext.isActive()) {
            return;
        }

        String name = player.getGameProfile().getName();
        Map<Integer, SimpleItemStack> inventory = SlotSnapshotUtil.snapshotPlayerInventory(player);
        // Each storage type is saved as its own snapshot, and all of them use the same
        // snapshotTime.
        DatabaseManager.getInstance().repository().savePlayerStorageSnapshot(
                player.getUUID(), name, PlayerStorageType.INVENTORY, snapshotTime, inventory);

        Map<Integer, SimpleItemStack> ender = SlotSnapshotUtil.snapshotEnderChest(player);
        DatabaseManager.getInstance().repository().savePlayerStorageSnapshot(
                player.getUUID(), name, PlayerStorageType.ENDER_CHEST, snapshotTime, ender);

        if (CuriosBridge.isAvailable()) {
            Map<Integer, SimpleItemStack> curios = CuriosBridge.snapshot(player);
            DatabaseManager.getInstance().repository().savePlayerStorageSnapshot(
                    player.getUUID(), name, PlayerStorageType.CURIOS, snapshotTime, curios);
        }

        if (TravelersBackpackBridge.isAvailable()) {
            // When no backpack is worn, an empty map is still saved, so the record shows no
            // backpack items at that time.
            Map<Integer, SimpleItemStack> backpackSlots = TravelersBackpackBridge.findWornBackpack(player)
                    .map(TravelersBackpackBridge::snapshotStorage)
                    .orElse(Map.of());
            DatabaseManager.getInstance().repository().savePlayerStorageSnapshot(
                    player.getUUID(), name, PlayerStorageType.BACKPACK, snapshotTime, backpackSlots);
        }
    }
}

/*
 * Looks up the most recent stored snapshot of a player's storage at or before a target time and
 * returns detached copies of its slots. resolve does this for one storage type.
 * resolveFullInventory fetches the main inventory and, only when the matching integration reports
 * itself available, the Curios and backpack snapshots as well. Both methods read through the
 * shared repository and let database errors propagate to the caller.
 */
package MelnoVik.coreprotectneo.rollback;

import MelnoVik.coreprotectneo.database.DatabaseManager;
import MelnoVik.coreprotectneo.database.LogRepository;
import MelnoVik.coreprotectneo.integration.CuriosBridge;
import MelnoVik.coreprotectneo.integration.TravelersBackpackBridge;
import MelnoVik.coreprotectneo.model.PlayerStorageType;
import MelnoVik.coreprotectneo.model.SimpleItemStack;
import MelnoVik.coreprotectneo.model.history.PlayerStorageSnapshotData;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Loads player-linked storage snapshots at a rollback target time.
 */
public final class PlayerStorageRollbackResolver {
    private PlayerStorageRollbackResolver() {}

    /**
     * In a full-inventory lookup, curios and backpack are empty Optionals when that integration is
     * unavailable, and present but possibly empty maps when it is available. This lets callers
     * tell a missing integration apart from a storage that had no saved contents.
     */
    public record FullInventoryRollback(
            Map<Integer, SimpleItemStack> inventory,
            Optional<Map<Integer, SimpleItemStack>> curios,
            Optional<Map<Integer, SimpleItemStack>> backpack
    ) {
    }

    /**
     * Empty when no snapshot exists at or before the target time.
     */
    public static Optional<Map<Integer, SimpleItemStack>> resolve(
            ServerPlayer player,
            PlayerStorageType storageType,
            long targetTimeMs
    ) throws Exception {
        return DatabaseManager.getInstance().repository()
                .getPlayerStorageSnapshotDataAtOrBefore(player.getUUID(), storageType, targetTimeMs)
                .map(data -> copySlots(data.slots()));
    }

    public static Optional<FullInventoryRollback> resolveFullInventory(
            ServerPlayer player,
            long targetTimeMs
    ) throws Exception {
        UUID uuid = player.getUUID();
        LogRepository repository = DatabaseManager.getInstance().repository();

        Optional<PlayerStorageSnapshotData> inventorySnapshot = repository.getPlayerStorageSnapshotDataAtOrBefore(
                uuid,
                PlayerStorageType.INVENTORY,
                targetTimeMs
        );
        // Without an inventory snapshot the whole lookup yields nothing, even if Curios or
        // backpack snapshots exist.
        if (inventorySnapshot.isEmpty()) {
            return Optional.empty();
        }

        Optional<Map<Integer, SimpleItemStack>> curios = Optional.empty();
        if (CuriosBridge.isAvailable()) {
            // A missing Curios snapshot becomes an empty map rather than an empty Optional, and
            // the backpack branch below does the same.
            Map<Integer, SimpleItemStack> slots = repository
                    .getPlayerStorageSnapshotDataAtOrBefore(uuid, PlayerStorageType.CURIOS, targetTimeMs)
                    .map(data -> copySlots(data.slots()))
                    .orElse(Map.of());
            curios = Optional.of(slots);
        }

        Optional<Map<Integer, SimpleItemStack>> backpack = Optional.empty();
        if (TravelersBackpackBridge.isAvailable()) {
            Map<Integer, SimpleItemStack> slots = repository
                    .getPlayerStorageSnapshotDataAtOrBefore(uuid, PlayerStorageType.BACKPACK, targetTimeMs)
                    .map(data -> copySlots(data.slots()))
                    .orElse(Map.of());
            backpack = Optional.of(slots);
        }

        return Optional.of(new FullInventoryRollback(
                copySlots(inventorySnapshot.get().slots()),
                curios,
                backpack
        ));
    }

    /**
     * Returns a new map with a fresh stack object for each occupied slot, leaving out null and
     * empty stacks.
     */
    private static Map<Integer, SimpleItemStack> copySlots(Map<Integer, SimpleItemStack> source) {
        Map<Integer, SimpleItemStack> copy = new HashMap<>();
        for (Map.Entry<Integer, SimpleItemStack> entry : source.entrySet()) {
            SimpleItemStack stack = entry.getValue();
            if (stack == null || stack.isEmpty()) {
                continue;
            }
            copy.put(entry.getKey(), new SimpleItemStack(
                    stack.getItem(),
                    stack.getCount(),
                    stack.getComponents()
            ));
        }
        return copy;
    }
}

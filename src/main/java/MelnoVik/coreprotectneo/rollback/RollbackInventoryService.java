/*
 * Rolls a player's inventory back by a relative time. The current slots are captured on the
 * calling thread, then the database's async runner loads up to 5000 log entries oldest-first and
 * replays them against that copy to compute the slots at the target time. The result is applied
 * back on the server thread. Returns 1 once the work is scheduled, and 0 for an unparseable time
 * or an unavailable database.
 */
package MelnoVik.coreprotectneo.rollback;

import MelnoVik.coreprotectneo.container.PlayerInventoryTracker;
import MelnoVik.coreprotectneo.database.DatabaseManager;
import MelnoVik.coreprotectneo.lang.ModLang;
import MelnoVik.coreprotectneo.model.SimpleItemStack;
import MelnoVik.coreprotectneo.model.history.PlayerInventoryLogEntry;
import MelnoVik.coreprotectneo.util.ModSounds;

import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;

public final class RollbackInventoryService {
    private static final int HISTORY_LIMIT = 5000;

    private RollbackInventoryService() {
    }

    public static int run(ServerPlayer player, String timeArg) {
        Long durationMs = RollbackTimeParser.parseToMillis(timeArg);
        if (durationMs == null) {
            player.sendSystemMessage(ModLang.msg("message.coreprotectneo.rollback.time_invalid"));
            return 0;
        }
        if (!DatabaseManager.getInstance().isReady()) {
            player.sendSystemMessage(ModLang.msg("message.coreprotectneo.database_unavailable"));
            return 0;
        }

        // A parsed duration of 60000 ms targets the inventory as it was one minute before now.
        long targetTimeMs = System.currentTimeMillis() - durationMs;
        // This copy is taken before the async hand-off, so the worker replays history against it
        // rather than the live inventory.
        Map<Integer, SimpleItemStack> current = PlayerInventoryReplayer.snapshotPlayer(player);

        DatabaseManager.getInstance().runAsync(() -> {
            try {
                List<PlayerInventoryLogEntry> history = DatabaseManager.getInstance().repository()
                        .getPlayerInventoryHistoryAscending(player.getUUID(), HISTORY_LIMIT);
                Map<Integer, SimpleItemStack> targetSlots = PlayerInventoryReplayer.rollbackToTime(
                        current, history, targetTimeMs, DatabaseManager.getInstance().getServer());

                DatabaseManager.getInstance().getServer().execute(() ->
                        applyRollback(player, targetSlots, timeArg));
            } catch (Exception e) {
                // Any failure while loading or replaying leaves the inventory untouched and only
                // reports an error on the server thread.
                DatabaseManager.getInstance().getServer().execute(() -> player.sendSystemMessage(
                        ModLang.msg("message.coreprotectneo.rollback.inventory_error")));
            }
        });

        // Sent right after scheduling, not after the rollback finishes.
        player.sendSystemMessage(ModLang.msg("message.coreprotectneo.rollback.inventory_started", timeArg.trim()));
        return 1;
    }

    private static void applyRollback(ServerPlayer player, Map<Integer, SimpleItemStack> slots, String timeArg) {
        // While the context is active the tracker skips its checks. resetSnapshot then makes the
        // restored slots the new baseline so they are not logged as additions, and finally
        // disables the context even if applying throws.
        RollbackContext.enable();
        try {
            PlayerInventoryReplayer.applyToPlayer(player, slots);
            PlayerInventoryTracker.resetSnapshot(player);
            player.sendSystemMessage(ModLang.msg("message.coreprotectneo.rollback.inventory_success", timeArg.trim()));
            ModSounds.playRollbackSuccess(player);
        } finally {
            RollbackContext.disable();
        }
    }
}

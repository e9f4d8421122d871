/*
 * Rolls back one kind of stored items for an online player to how it stood a given time ago. run
 * checks the time argument, database readiness, the integration the storage type needs and that
 * the target is online. On the first failed check it messages the executor and returns 0.
 * Otherwise it resolves the saved slots on the database's async runner and hands the result back
 * to the server thread through execute. There the apply methods write the slots inside an enabled
 * RollbackContext and reset the snapshot tracker.
 */
package MelnoVik.coreprotectneo.rollback;

import MelnoVik.coreprotectneo.container.PlayerStorageSnapshotTracker;
import MelnoVik.coreprotectneo.database.DatabaseManager;
import MelnoVik.coreprotectneo.integration.CuriosBridge;
import MelnoVik.coreprotectneo.integration.TravelersBackpackBridge;
import MelnoVik.coreprotectneo.lang.ModLang;
import MelnoVik.coreprotectneo.model.PlayerStorageType;
import MelnoVik.coreprotectneo.model.SimpleItemStack;
import MelnoVik.coreprotectneo.util.ModSounds;
import MelnoVik.coreprotectneo.util.PlayerLookup;

import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

public final class RollbackPlayerStorageService {
   private static final Logger LOGGER = LogUtils.getLogger();

   private RollbackPlayerStorageService() {
   }

   /**
    * Returns 1 as soon as the work is queued, so 1 means the request was accepted, not that the
    * rollback finished. The outcome reaches the executor later as a success, no_history or error
    * message.
    */
   public static int run(ServerPlayer executor, PlayerStorageType storageType, String targetName, String timeArg) {
      Long durationMs = RollbackTimeParser.parseToMillis(timeArg);
      if (durationMs == null) {
         executor.sendSystemMessage(ModLang.msg("message.coreprotectneo.rollback.time_invalid"));
         return 0;
      } else if (!DatabaseManager.getInstance().isReady()) {
         executor.sendSystemMessage(ModLang.msg("message.coreprotectneo.database_unavailable"));
         return 0;
      } else if (storageType == PlayerStorageType.BACKPACK && !TravelersBackpackBridge.isAvailable()) {
         executor.sendSystemMessage(ModLang.msg("message.coreprotectneo.checkinventory.backpack_unavailable"));
         return 0;
      } else if (storageType == PlayerStorageType.CURIOS && !CuriosBridge.isAvailable()) {
         executor.sendSystemMessage(ModLang.msg("message.coreprotectneo.checkinventory.curios_unavailable"));
         return 0;
      } else {
         // Offline targets are refused here, because both the resolver and the replayer take the
         // ServerPlayer itself.
         Optional<ServerPlayer> online = PlayerLookup.findOnline(DatabaseManager.getInstance().getServer(), targetName);
         if (online.isEmpty()) {
            executor.sendSystemMessage(ModLang.msg("message.coreprotectneo.rollback.player_offline", targetName));
            return 0;
         } else {
            ServerPlayer target = online.get();
            // This is the point in time to roll back to. For example, "2d" parses to 172,800,000
            // ms, so the target time is 48 hours before now.
            long targetTimeMs = System.currentTimeMillis() - durationMs;
            UUID targetUuid = target.getUUID();
            executor.sendSystemMessage(ModLang.msg(storageMessageKey(storageType, "started"), target.getGameProfile().getName(), timeArg.trim()));
            // Flushed before the async read is scheduled, so that writes still queued are not
            // missed by the resolver.
            DatabaseManager.getInstance().flushWrites();
            DatabaseManager.getInstance().runAsync(() -> {
               try {
                  // The full inventory case gathers curios and backpack snapshots into one result,
                  // while the other types resolve a single slot map.
                  if (storageType == PlayerStorageType.INVENTORY) {
                     Optional<PlayerStorageRollbackResolver.FullInventoryRollback> rollback = PlayerStorageRollbackResolver.resolveFullInventory(target, targetTimeMs);
                     // Results cross back to the server thread with execute, so the executor and
                     // target are only messaged and modified there, never on the async runner.
                     DatabaseManager.getInstance().getServer().execute(() -> {
                        if (rollback.isEmpty()) {
                           executor.sendSystemMessage(ModLang.msg(storageMessageKey(storageType, "no_history")));
                        } else {
                           applyFullInventoryRollback(executor, target, rollback.get(), timeArg);
                        }
                     });
                  } else {
                     Optional<Map<Integer, SimpleItemStack>> slots = PlayerStorageRollbackResolver.resolve(target, storageType, targetTimeMs);
                     DatabaseManager.getInstance().getServer().execute(() -> {
                        if (slots.isEmpty()) {
                           executor.sendSystemMessage(ModLang.msg(storageMessageKey(storageType, "no_history")));
                        } else {
                           applySingleStorageRollback(executor, target, storageType, slots.get(), timeArg);
                        }
                     });
                  }
               } catch (Exception e) {
                  LOGGER.error("Failed to resolve {} rollback for {}", storageType, targetUuid, e);
                  DatabaseManager.getInstance().getServer().execute(() -> executor.sendSystemMessage(ModLang.msg(storageMessageKey(storageType, "error"))));
               }
            });
            return 1;
         }
      }
   }

   private static void applyFullInventoryRollback(
      ServerPlayer executor, ServerPlayer target, PlayerStorageRollbackResolver.FullInventoryRollback rollback, String timeArg
   ) {
      // RollbackContext is enabled around the replay and disabled in finally, so it is reset
      // whether the writes succeed or throw.
      RollbackContext.enable();

      try {
         PlayerStorageReplayer.apply(target, PlayerStorageType.INVENTORY, rollback.inventory());
         // Curios and backpack are only replayed when their integration is loaded, and a missing
         // snapshot is passed as an empty map rather than skipped.
         if (CuriosBridge.isAvailable()) {
            PlayerStorageReplayer.apply(target, PlayerStorageType.CURIOS, rollback.curios().orElse(Map.of()));
         }

         if (TravelersBackpackBridge.isAvailable()) {
            PlayerStorageReplayer.apply(target, PlayerStorageType.BACKPACK, rollback.backpack().orElse(Map.of()));
         }

         // The snapshot tracker is reset only after every replay call has returned, so a failed
         // apply leaves it untouched.
         PlayerStorageSnapshotTracker.resetAfterRollback(target);
         executor.sendSystemMessage(ModLang.msg(storageMessageKey(PlayerStorageType.INVENTORY, "success"), target.getGameProfile().getName(), timeArg.trim()));
         ModSounds.playRollbackSuccess(executor);
      } catch (Exception e) {
         LOGGER.error("Failed to apply inventory rollback for {}", target.getUUID(), e);
         executor.sendSystemMessage(ModLang.msg(storageMessageKey(PlayerStorageType.INVENTORY, "error")));
      } finally {
         RollbackContext.disable();
      }
   }

   /**
    * Follows the same sequence as the full inventory path, but for the single storage type chosen
    * in run and its resolved slot map.
    */
   private static void applySingleStorageRollback(
      ServerPlayer executor, ServerPlayer target, PlayerStorageType storageType, Map<Integer, SimpleItemStack> slots, String timeArg
   ) {
      RollbackContext.enable();

      try {
         PlayerStorageReplayer.apply(target, storageType, slots);
         PlayerStorageSnapshotTracker.resetAfterRollback(target);
         executor.sendSystemMessage(ModLang.msg(storageMessageKey(storageType, "success"), target.getGameProfile().getName(), timeArg.trim()));
         ModSounds.playRollbackSuccess(executor);
      } catch (Exception e) {
         LOGGER.error("Failed to apply {} rollback for {}", storageType, target.getUUID(), e);
         executor.sendSystemMessage(ModLang.msg(storageMessageKey(storageType, "error")));
      } finally {
         RollbackContext.disable();
      }
   }

   /**
    * Builds a translation key from the type and the phase. For example, BACKPACK with "started"
    * gives message.coreprotectneo.rollback.backpack_started.
    */
   private static String storageMessageKey(PlayerStorageType type, String phase) {
      return switch (type) {
         case INVENTORY -> "message.coreprotectneo.rollback.inventory_" + phase;
         case ENDER_CHEST -> "message.coreprotectneo.rollback.enderchest_" + phase;
         case BACKPACK -> "message.coreprotectneo.rollback.backpack_" + phase;
         case CURIOS -> "message.coreprotectneo.rollback.curios_" + phase;
      };
   }
}

/*
 * Writes a Sable control log row naming the player, the sub-level UUID and the action, but only
 * when the database is ready and the Sable integration is loaded. logInteraction resolves the
 * sub-level from a block position and falls back to the one the player is tracking. logTracking
 * uses only the tracked sub-level.
 */
package MelnoVik.coreprotectneo.sable;

import MelnoVik.coreprotectneo.database.DatabaseManager;
import MelnoVik.coreprotectneo.integration.SableBridge;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class SableControlLogger {
   private SableControlLogger() {
   }

   public static void logInteraction(ServerPlayer player, Level level, BlockPos pos, String action) {
      // Client-side levels are rejected before any lookup. Nothing is logged when neither the
      // position nor the player yields a sub-level UUID.
      if (!level.isClientSide() && DatabaseManager.getInstance().isReady() && SableBridge.isAvailable()) {
         if (level instanceof ServerLevel serverLevel) {
            Optional<UUID> uuid = SableBridge.getSubLevelUuidAt(level, pos);
            if (uuid.isEmpty()) {
               uuid = SableBridge.getTrackingSubLevelUuid(player);
            }

            uuid.ifPresent(
               id -> DatabaseManager.getInstance()
                  .repository()
                  .logSableControl(player.getUUID(), player.getGameProfile().getName(), id, action)
            );
         }
      }
   }

   public static void logTracking(ServerPlayer player, String action) {
      if (DatabaseManager.getInstance().isReady() && SableBridge.isAvailable()) {
         SableBridge.getTrackingSubLevelUuid(player)
            .ifPresent(
               uuid -> DatabaseManager.getInstance()
                  .repository()
                  .logSableControl(player.getUUID(), player.getGameProfile().getName(), uuid, action)
            );
      }
   }
}

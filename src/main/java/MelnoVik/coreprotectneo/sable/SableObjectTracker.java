/*
 * Keeps the database's records of Sable physics objects in step with the world. Levels are
 * registered once at server start. On every 20th counted server tick, each level's objects are
 * re-listed, given an owner by SableOwnershipResolver and upserted, and then the prune step runs
 * with the set of live sub-level UUIDs. refreshLevelNow runs the same refresh and prune for one
 * level on demand. The tick counter and the set of registered levels are static and shared by all
 * calls.
 */
package MelnoVik.coreprotectneo.sable;

import MelnoVik.coreprotectneo.database.DatabaseManager;
import MelnoVik.coreprotectneo.integration.SableBridge;

import com.mojang.logging.LogUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import org.slf4j.Logger;

public final class SableObjectTracker {
   private static final Logger LOGGER = LogUtils.getLogger();
   private static final int POSITION_UPDATE_INTERVAL = 20;
   /**
    * Incremented only on ticks that pass the database and bridge checks, so ticks spent waiting
    * for them do not count toward the interval.
    */
   private static int tickCounter;
   /**
    * Holds the dimension ids, such as minecraft:overworld, of levels already refreshed through
    * registerLevel.
    */
   private static final Set<String> registeredLevels = new HashSet<>();

   private SableObjectTracker() {
   }

   public static void onServerStarted(MinecraftServer server) {
      ServerLevel overworld = server.overworld();
      if (overworld != null && SableBridge.ensureInitialized(overworld) && DatabaseManager.getInstance().isReady()) {
         for (ServerLevel level : server.getAllLevels()) {
            registerLevel(level);
         }
      }
   }

   public static void onServerTick() {
      if (DatabaseManager.getInstance().isReady()) {
         MinecraftServer server = DatabaseManager.getInstance().getServer();
         if (server != null) {
            // While the bridge is not yet available, initialisation is retried against the
            // overworld on each tick.
            if (SableBridge.isAvailable() || SableBridge.ensureInitialized(server.overworld())) {
               if (++tickCounter % POSITION_UPDATE_INTERVAL != 0) {
                  return;
               }

               for (ServerLevel level : server.getAllLevels()) {
                  refreshLevel(level);
               }

               pruneInactive(server);
            }
         }
      }
   }

   private static void registerLevel(ServerLevel level) {
      String key = level.dimension().location().toString();
      // Set.add returns false for a dimension seen before, so registerLevel refreshes a level at
      // most once.
      if (registeredLevels.add(key)) {
         refreshLevel(level);
      }
   }

   private static void refreshLevel(ServerLevel level) {
      for (SableBridge.PhysicsObject object : SableBridge.listPhysicsObjects(level)) {
         persistObject(level, object);
      }
   }

   public static void refreshLevelNow(ServerLevel level) {
      if (SableBridge.ensureInitialized(level) && DatabaseManager.getInstance().isReady()) {
         registerLevel(level);
         refreshLevel(level);
         MinecraftServer server = DatabaseManager.getInstance().getServer();
         if (server != null) {
            pruneInactive(server);
         }
      }
   }

   private static void persistObject(ServerLevel level, SableBridge.PhysicsObject object) {
      SableOwnershipResolver.OwnerResult owner = SableOwnershipResolver.resolvePrimaryOwner(object.levelName(), object.blocks());
      DatabaseManager.getInstance()
         .repository()
         .upsertSableObject(
            object.uuid(),
            object.levelName(),
            object.displayName(),
            owner.playerName(),
            owner.matchedBlocks(),
            object.blocks().size(),
            object.center().x,
            object.center().y,
            object.center().z
         );
   }

   private static void pruneInactive(MinecraftServer server) {
      // The live UUID set is taken before the exclusive database call and handed to the
      // repository's prune method. Any failure there or in the flush is logged as a warning, and
      // the caller carries on.
      Set<UUID> live = SableBridge.collectLiveSubLevelUuids(server);

      try {
         DatabaseManager.getInstance()
            .runExclusive(
               connection -> DatabaseManager.getInstance().repository().pruneInactiveSableObjects(connection, live)
            );
         DatabaseManager.getInstance().flushWrites();
      } catch (Exception e) {
         LOGGER.warn("Failed to prune inactive Sable objects", e);
      }
   }
}

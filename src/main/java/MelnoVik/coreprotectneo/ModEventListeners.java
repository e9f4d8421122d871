/*
 * Connects the mod's loggers, trackers, inspector and commands to NeoForge game events, so that
 * all of its work starts from these handlers. register puts every listener on the shared NeoForge
 * bus, and the host calls them on the server thread. Block breaks, right-clicks and left-clicks
 * first ask InspectService whether the click is an inspect click. If it is, the event is cancelled
 * and nothing is logged; otherwise the action goes to the matching logger. Kill logging and the
 * loggers it calls read RollbackContext, so world changes made by a rollback do not come back as
 * new rows.
 */
package MelnoVik.coreprotectneo;

import MelnoVik.coreprotectneo.command.CheckInventoryCommand;
import MelnoVik.coreprotectneo.command.CoCommand;
import MelnoVik.coreprotectneo.container.PlayerInventoryTracker;
import MelnoVik.coreprotectneo.container.PlayerStorageChangeTracker;
import MelnoVik.coreprotectneo.container.PlayerStorageSnapshotTracker;
import MelnoVik.coreprotectneo.database.DatabaseManager;
import MelnoVik.coreprotectneo.database.DatabasePurgeService;
import MelnoVik.coreprotectneo.inspect.InspectService;
import MelnoVik.coreprotectneo.integration.CreateStorageBridge;
import MelnoVik.coreprotectneo.logging.BlockLogger;
import MelnoVik.coreprotectneo.logging.BlockPlacementLogger;
import MelnoVik.coreprotectneo.logging.InteractionLogger;
import MelnoVik.coreprotectneo.model.BlockAction;
import MelnoVik.coreprotectneo.rollback.RollbackContext;
import MelnoVik.coreprotectneo.sable.SableControlLogger;
import MelnoVik.coreprotectneo.sable.SableObjectTracker;
import MelnoVik.coreprotectneo.util.InteractableBlockUtil;
import MelnoVik.coreprotectneo.util.RegistryUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Joins the mod's handlers to the host's game events.
 */
public final class ModEventListeners {
    private ModEventListeners() {
    }

    /**
     * Must run once, before the server starts, so the command registration event is not missed.
     * Calling it a second time would add each listener again, so every event would be handled
     * twice.
     */
    public static void register() {
        IEventBus bus = NeoForge.EVENT_BUS;
        bus.addListener(ModEventListeners::onRegisterCommands);
        bus.addListener(ModEventListeners::onServerTick);
        bus.addListener(ModEventListeners::onPlayerLoggedIn);
        bus.addListener(ModEventListeners::onPlayerLoggedOut);
        // Breaks are handled here rather than by BlockLogger directly, so that an inspect click
        // can cancel the break before anything is logged.
        bus.addListener(ModEventListeners::onBlockBreak);
        // Also receives EntityMultiPlaceEvent, which logPlacement handles itself.
        bus.addListener(BlockPlacementLogger::logPlacement);
        bus.addListener(ModEventListeners::onRightClickBlock);
        bus.addListener(ModEventListeners::onLeftClickBlock);
        bus.addListener(ModEventListeners::onChunkLoad);
        bus.addListener(ModEventListeners::onChunkUnload);
        bus.addListener(ModEventListeners::onLivingDeath);
    }

    /**
     * Both command trees are added to the same dispatcher, so /co and /checkinventory become
     * available together on every command reload.
     */
    private static void onRegisterCommands(RegisterCommandsEvent event) {
        CoCommand.register(event.getDispatcher());
        CheckInventoryCommand.register(event.getDispatcher());
    }

    /**
     * Runs in the Post phase, after the tick's world work is done. The database manager runs
     * first, then the purge service, then each tracker, in this fixed order on every tick.
     */
    private static void onServerTick(ServerTickEvent.Post event) {
        DatabaseManager.getInstance().onServerTick();
        DatabasePurgeService.onServerTick();
        PlayerInventoryTracker.onServerTick();
        PlayerStorageSnapshotTracker.onServerTick();
        PlayerStorageChangeTracker.onServerTick();
        SableObjectTracker.onServerTick();
        CreateStorageBridge.onServerTick();
    }

    /**
     * Only server-side players are handled. The storage snapshot tracker gets the player before
     * the inventory tracker does, and logout below keeps the same order.
     */
    private static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PlayerStorageSnapshotTracker.onPlayerJoin(player);
            PlayerInventoryTracker.onPlayerJoin(player);
        }
    }

    private static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PlayerStorageSnapshotTracker.onPlayerLogout(player);
            PlayerInventoryTracker.onPlayerLeave(player);
        }
    }

    /**
     * getLevel gives a LevelAccessor, so the Level check makes sure the logger gets a real world.
     * Breaks by non-players are ignored.
     */
    private static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player) || !(event.getLevel() instanceof Level level)) {
            return;
        }
        // While inspect mode is on, the cancelled break leaves the block in place; InspectTest
        // checks that the stone is still there afterwards. The state passed to the logger is the
        // one being broken, read before the block is removed.
        if (InspectService.handleInspectClick(player, level, event.getPos())) {
            event.setCanceled(true);
            return;
        }
        BlockLogger.log(player, level, event.getPos(), event.getState(), BlockAction.BREAK);
    }

    /**
     * Runs for each right-click on a block. An inspect click shows the history and cancels the
     * use, so no menu opens.
     */
    private static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        if (InspectService.handleInspectClick(player, level, pos)) {
            event.setCanceled(true);
            return;
        }
        // The Sable logger sees every non-inspect right-click, containers included, and it sees
        // the click before the block's own use runs.
        SableControlLogger.logInteraction(player, level, pos, "interact");
        // Containers are logged by the openMenu hook. Other blocks are logged after the use has
        // run, so that opening a closed door is stored as opened.
        if (!InteractableBlockUtil.isContainerBlock(level.getBlockState(pos), level, pos)) {
            // The state is read inside the task rather than when it is queued, so it reflects the
            // block after the use. In InteractionLoggingTest a closed door is stored with action 3
            // (opened).
            player.getServer().execute(() ->
                    InteractionLogger.logInteraction(player, level, pos, level.getBlockState(pos)));
        }
    }

    /**
     * Left-clicks are not logged at all; they only trigger inspect, and cancelling them stops the
     * block from taking damage while inspecting.
     */
    private static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player
                && InspectService.handleInspectClick(player, event.getLevel(), event.getPos())) {
            event.setCanceled(true);
        }
    }

    /**
     * Only full LevelChunks on a ServerLevel reach the Create bridge; other chunk kinds and client
     * levels are skipped. Unload below uses the same filter, so the bridge sees matching load and
     * unload pairs.
     */
    private static void onChunkLoad(ChunkEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel level && event.getChunk() instanceof LevelChunk chunk) {
            CreateStorageBridge.onChunkLoad(level, chunk);
        }
    }

    private static void onChunkUnload(ChunkEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level && event.getChunk() instanceof LevelChunk chunk) {
            CreateStorageBridge.onChunkUnload(level, chunk);
        }
    }

    /**
     * Mobs killed by players, the only rows that /co near mobs reads.
     */
    private static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        // getEntity is the entity behind the damage, so a kill made with a player's projectile is
        // also credited to that player. Deaths of players, and kills by mobs or the world, are
        // skipped.
        if (!(event.getSource().getEntity() instanceof ServerPlayer killer) || dead instanceof Player) {
            return;
        }
        // Nothing is written while the database is unavailable, and mobs killed by a rollback's
        // own world changes are not stored.
        if (!DatabaseManager.getInstance().isReady() || RollbackContext.isActive()) {
            return;
        }
        BlockPos pos = dead.blockPosition();
        ItemStack weapon = killer.getMainHandItem();
        // The row holds the killer's id and name, the victim's dimension and block position, and
        // the entity type id such as "minecraft:zombie". It is stored under the action "kill" with
        // the main-hand item id, or null when the hand is empty.
        DatabaseManager.getInstance().repository().logEntityAction(
                killer.getUUID(),
                killer.getGameProfile().getName(),
                dead.level().dimension().location().toString(),
                pos.getX(),
                pos.getY(),
                pos.getZ(),
                BuiltInRegistries.ENTITY_TYPE.getKey(dead.getType()).toString(),
                null,
                "kill",
                weapon.isEmpty() ? null : RegistryUtil.itemId(weapon.getItem()));
    }
}

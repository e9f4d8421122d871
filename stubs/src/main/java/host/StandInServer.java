// Stand-in host: the dedicated server that starts the mod and performs the players' actions (the real game is not available here).
package host;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.LockSupport;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Constructs the {@code @Mod} class and runs one server thread at 20 ticks a second. Every action
 * runs on that thread and waits for it, so it may be called from any thread; the acting player is
 * the one that joined last or was chosen with {@link #actAs}.
 */
public final class StandInServer extends MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger(StandInServer.class);
    private static final long TICK_NANOS = 50_000_000L;
    private static final int SETTLE_TICKS = 10;
    private final IEventBus modBus = BusBuilder.builder().build();
    private final Thread thread = new Thread(this::run, "Server thread");
    private volatile boolean running = true;
    private volatile long ticks;
    private volatile long lastBusyTick;
    private ModContainer container;
    private volatile @Nullable ServerPlayer actor;

    private StandInServer(Path gameDir) {
        super(gameDir);
    }

    /** Starts the server in the game directory: the mods' content, the mod, its config, the start events, then ticking. */
    public static StandInServer start(Path gameDir) {
        FMLPaths.setGameDir(gameDir);
        ModVerbs.bootstrap();
        StandInServer server = new StandInServer(FMLPaths.GAMEDIR.get());
        FutureTask<Object> startup = new FutureTask<>(server::startMod, null);
        server.execute(startup);
        server.thread.start();
        try {
            server.await(startup);
        } catch (RuntimeException | Error e) {
            server.running = false;
            LockSupport.unpark(server.thread);
            throw e;
        }
        return server;
    }

    private void startMod() {
        try {
            Class<?> modClass = Class.forName(System.getProperty("host.mod.class", "MelnoVik.coreprotectneo.Coreprotectneo"));
            Mod mod = modClass.getAnnotation(Mod.class);
            if (mod == null) {
                throw new IllegalStateException(modClass + " is not annotated with @Mod");
            }
            container = new ModContainer(mod.value());
            modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct the mod", e);
        }
        for (ModConfig config : container.getConfigs()) {
            config.load();
            modBus.post(new ModConfigEvent.Loading(config));
        }
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(getCommands().getDispatcher()));
    }

    private void run() {
        long next = System.nanoTime();
        while (running) {
            if (hasPendingTasks()) {
                lastBusyTick = ticks;
                runPendingTasks();
            }
            long wait = next - System.nanoTime();
            if (wait > 0) {
                LockSupport.parkNanos(this, wait);
                continue;
            }
            next += TICK_NANOS;
            ticks++;
            try {
                NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
                tick();
                NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
            } catch (RuntimeException e) {
                LOGGER.error("Server tick failed", e);
            }
        }
        runPendingTasks();
    }

    /** Levels tick, then a player whose open menu is no longer valid has it closed. */
    @Override
    public void tick() {
        super.tick();
        for (ServerPlayer player : getPlayerList().getPlayers()) {
            if (player.containerMenu != player.inventoryMenu && !player.containerMenu.stillValid(player)) {
                player.closeContainer();
            }
        }
    }

    @Override
    public void execute(Runnable task) {
        super.execute(task);
        LockSupport.unpark(thread);
    }

    /** Runs the body on the server thread (directly when already on it) and returns its result. */
    public <T> T onServerThread(Callable<T> body) {
        if (Thread.currentThread() == thread) {
            try {
                return body.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        if (!running) {
            throw new IllegalStateException("The server has stopped");
        }
        FutureTask<T> task = new FutureTask<>(body);
        execute(task);
        return await(task);
    }

    private <T> T await(FutureTask<T> task) {
        try {
            return task.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException cause) {
                throw cause;
            }
            if (e.getCause() instanceof Error cause) {
                throw cause;
            }
            throw new IllegalStateException(e.getCause());
        }
    }

    private void act(Runnable body) {
        onServerThread(Executors.callable(body));
    }

    /** The acting player. */
    public ServerPlayer player() {
        if (actor == null) {
            throw new IllegalStateException("No player has joined");
        }
        return actor;
    }

    /** An online player by name. */
    public ServerPlayer player(String name) {
        ServerPlayer player = getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    /** The acting player's level, the overworld when nobody has joined. */
    public ServerLevel level() {
        return actor != null ? actor.serverLevel() : overworld();
    }

    /** A player joins at the spawn (0.5 64 0.5 in the overworld), op meaning permission level 2, and becomes the acting player. */
    public ServerPlayer join(String name, boolean op) {
        return onServerThread(() -> {
            if (getPlayerList().getPlayerByName(name) != null) {
                throw new IllegalArgumentException(name + " is already online");
            }
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            ServerPlayer player = new ServerPlayer(this, overworld(), new GameProfile(id, name));
            player.setPos(0.5, 64, 0.5);
            player.setPermissionLevel(op ? 2 : 0);
            getPlayerList().add(player);
            actor = player;
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
            return player;
        });
    }

    /** A player leaves: the logged-out event, its open menu closed, then gone from the list. */
    public void leave(String name) {
        act(() -> {
            ServerPlayer player = player(name);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            if (player.containerMenu != player.inventoryMenu) {
                player.doCloseContainer();
            }
            getPlayerList().remove(player);
            if (actor == player) {
                actor = getPlayerList().getPlayers().isEmpty() ? null : getPlayerList().getPlayers().getLast();
            }
        });
    }

    public void actAs(String name) {
        act(() -> actor = player(name));
    }

    public void teleport(double x, double y, double z) {
        act(() -> player().teleportTo(x, y, z));
    }

    /** Yaw 0 faces south, 90 west; positive pitch looks down. */
    public void look(float yaw, float pitch) {
        act(() -> {
            player().setYRot(yaw);
            player().setXRot(pitch);
        });
    }

    public void give(String itemId, int count) {
        act(() -> {
            ResourceLocation id = ResourceLocation.parse(itemId);
            if (!BuiltInRegistries.ITEM.containsKey(id) || count < 1) {
                throw new IllegalArgumentException("Unknown item " + id + " or count " + count);
            }
            player().getInventory().add(new ItemStack(BuiltInRegistries.ITEM.get(id), count));
        });
    }

    /** Sets the block (and the other half of a door or bed), then posts the place event; cancelled, it is undone. */
    public void place(int x, int y, int z, String blockSpec) {
        act(() -> {
            ServerPlayer player = player();
            ServerLevel level = player.serverLevel();
            BlockState state = BlockState.parse(blockSpec);
            BlockPos pos = new BlockPos(x, y, z);
            BlockPos otherPos = state.getBlock().getOtherPart(pos, state);
            List<BlockSnapshot> snapshots = new ArrayList<>(List.of(BlockSnapshot.create(level.dimension(), level, pos)));
            if (otherPos != null) {
                snapshots.add(BlockSnapshot.create(level.dimension(), level, otherPos));
            }
            level.setBlock(pos, state, Block.UPDATE_ALL);
            if (otherPos != null) {
                level.setBlock(otherPos, state.getBlock().getOtherPartState(state), Block.UPDATE_ALL);
            }
            BlockState against = level.getBlockState(pos.below());
            BlockEvent.EntityPlaceEvent event = otherPos != null
                    ? new BlockEvent.EntityMultiPlaceEvent(snapshots, against, player)
                    : new BlockEvent.EntityPlaceEvent(snapshots.getFirst(), against, player);
            if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
                snapshots.reversed().forEach(s -> level.setBlock(s.getPos(), s.getState(), Block.UPDATE_ALL));
            }
        });
    }

    /** Posts the break event; unless cancelled the block (and the other half of a door or bed) is removed. */
    public void breakBlock(int x, int y, int z) {
        act(() -> {
            ServerPlayer player = player();
            ServerLevel level = player.serverLevel();
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.getBlockState(pos);
            if (state.isAir() || NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
                return;
            }
            BlockPos otherPos = state.getBlock().getOtherPart(pos, state);
            level.removeBlock(pos, false);
            if (otherPos != null && level.getBlockState(otherPos).is(state.getBlock())) {
                level.removeBlock(otherPos, false);
            }
        });
    }

    /** A right click with an empty hand: the event, then, unless cancelled, the block's use. */
    public void use(int x, int y, int z) {
        act(() -> {
            ServerPlayer player = player();
            BlockPos pos = new BlockPos(x, y, z);
            if (!NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, pos)).isCanceled()) {
                BlockState state = player.level().getBlockState(pos);
                state.getBlock().useWithoutItem(state, player.level(), pos, player);
            }
        });
    }

    /** A left click on a block. */
    public void hit(int x, int y, int z) {
        act(() -> NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player(), new BlockPos(x, y, z))));
    }

    /** Clicks a slot of the open menu (a shift-click moves the stack), then prints the menu and the carried stack. */
    public void click(int slot, boolean shift) {
        act(() -> {
            ServerPlayer player = player();
            AbstractContainerMenu menu = player.containerMenu;
            if (slot < 0 || slot >= menu.slots.size()) {
                throw new IllegalArgumentException("No slot " + slot + " in the open menu");
            }
            menu.clicked(slot, 0, shift ? ClickType.QUICK_MOVE : ClickType.PICKUP, player);
            player.printMenu();
            if (!player.containerMenu.getCarried().isEmpty()) {
                output(player.getGameProfile().getName() + "   carried: " + player.containerMenu.getCarried());
            }
        });
    }

    /** The player closes the open menu. */
    public void close() {
        act(() -> player().doCloseContainer());
    }

    /** The acting player kills a mob of this type at the position. */
    public void kill(String mobType, double x, double y, double z) {
        act(() -> {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(mobType));
            if (type == null || !(type.create(level()) instanceof LivingEntity mob)) {
                throw new IllegalArgumentException("Unknown mob " + mobType);
            }
            mob.setPos(x, y, z);
            NeoForge.EVENT_BUS.post(new LivingDeathEvent(mob, new DamageSource(player())));
        });
    }

    /** Runs a typed command (leading / optional) as the acting player. */
    public void command(String line) {
        act(() -> getCommands().performPrefixedCommand(player().createCommandSourceStack(), line));
    }

    /** Prints and returns the dispatcher's suggestions for the partial command. */
    public List<String> complete(String partial) {
        return onServerThread(() -> {
            CommandDispatcher<CommandSourceStack> dispatcher = getCommands().getDispatcher();
            String text = partial.startsWith("/") ? partial.substring(1) : partial;
            List<String> suggestions = dispatcher.getCompletionSuggestions(
                    dispatcher.parse(text, player().createCommandSourceStack())).join().getList().stream()
                    .map(Suggestion::getText).toList();
            output(player().getGameProfile().getName() + " completions: " + String.join(", ", suggestions));
            return suggestions;
        });
    }

    /** Prints the block state at the position and, for a container, its non-empty slots. */
    public void printBlock(int x, int y, int z) {
        act(() -> {
            BlockPos pos = new BlockPos(x, y, z);
            output("block " + x + " " + y + " " + z + ": " + level().getBlockState(pos));
            if (level().getBlockEntity(pos) instanceof Container container) {
                printSlots(container);
            }
        });
    }

    /** Prints a player's inventory or ender chest. */
    public void printStorage(String name, String storage) {
        act(() -> {
            ServerPlayer player = player(name);
            Container container = switch (storage) {
                case "inventory" -> player.getInventory();
                case "enderchest" -> player.getEnderChestInventory();
                default -> throw new IllegalArgumentException("No storage " + storage);
            };
            output(player.getGameProfile().getName() + " " + storage + ":");
            printSlots(container);
        });
    }

    /** Prints each non-empty slot of a container, one line each. */
    public void printSlots(Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (!container.getItem(i).isEmpty()) {
                output("  slot " + i + ": " + container.getItem(i));
            }
        }
    }

    /** Re-reads the mod's config files and posts the reloading event. */
    public void reloadConfig() {
        act(() -> container.getConfigs().forEach(config -> {
            config.load();
            modBus.post(new ModConfigEvent.Reloading(config));
        }));
    }

    /** Unloads the chunk of the acting player's level (if loaded) and loads it again, posting both events. */
    public void reloadChunk(int chunkX, int chunkZ) {
        act(() -> {
            LevelChunk unloaded = level().unloadChunk(chunkX, chunkZ);
            if (unloaded != null) {
                NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(unloaded));
            }
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(level().loadChunk(chunkX, chunkZ), false));
        });
    }

    /** Waits until the task queue has stayed empty for a few ticks (async work comes back through it). */
    public void settle() {
        if (Thread.currentThread() == thread) {
            throw new IllegalStateException("settle() cannot wait on the server thread");
        }
        try {
            while (running && (hasPendingTasks() || ticks - lastBusyTick < SETTLE_TICKS)) {
                Thread.sleep(TICK_NANOS / 1_000_000);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Settles, posts the stopping event and ends the server thread. */
    public void stop() {
        if (!running) {
            return;
        }
        settle();
        act(() -> {
            NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
            running = false;
        });
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

// Stand-in for Minecraft's MinecraftServer (the real game is not available here).
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The server: overworld and nether, players, commands, a task queue and the output sink. */
public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);
    private final Path serverDirectory;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile Consumer<String> output = System.out::println;

    public MinecraftServer(Path serverDirectory) {
        this.serverDirectory = serverDirectory;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER));
    }

    public Path getServerDirectory() {
        return serverDirectory;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public @Nullable ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    /** Queues a task for the server thread (run by runPendingTasks). */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Host: runs queued tasks on the calling thread, including ones queued meanwhile. */
    public void runPendingTasks() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            try {
                task.run();
            } catch (RuntimeException e) {
                LOGGER.error("Server task failed", e);
            }
        }
    }

    public boolean hasPendingTasks() {
        return !tasks.isEmpty();
    }

    /** Host: one server tick advances every level's game time. */
    public void tick() {
        levels.values().forEach(Level::tick);
    }

    /** Host: prints one line of what players are sent. */
    public void output(String line) {
        output.accept(line);
    }

    public void setOutput(Consumer<String> output) {
        this.output = output;
    }
}

/*
 * Owns the mod's single SQLite connection, which runs with auto-commit off. Writes are added to a
 * WriteQueue and committed in batches by flushWrites while holding the instance lock.
 * openConnection and runExclusive first flush pending writes, so readers and exclusive tasks see
 * every queued change. The ready flag gates all of this: initialize sets it only after the tables
 * are committed, and shutdown clears it after a last flush. Slow work goes to a daemon thread pool
 * through runAsync.
 */
package MelnoVik.coreprotectneo.database;

import com.mojang.logging.LogUtils;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

public class DatabaseManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Created eagerly, and every caller reaches the same instance through getInstance.
     */
    private static final DatabaseManager INSTANCE = new DatabaseManager();

    private final WriteQueue writeQueue = new WriteQueue();
    /**
     * An AtomicBoolean lets callers check readiness without taking the lock, and flushWrites
     * checks it again once it holds the lock.
     */
    private final AtomicBoolean ready = new AtomicBoolean(false);
    /**
     * Always at least 2 threads. They are daemons, so they do not keep the JVM alive at exit.
     * Shutdown stops it, and the next initialize starts a new one.
     */
    private ExecutorService asyncExecutor = newAsyncExecutor();

    private Connection connection;
    private LogRepository repository;
    private MinecraftServer server;
    private int tickCounter;
    /**
     * Empty after a successful initialize, otherwise the exception class and message of the last
     * failed start.
     */
    private String lastError = "";

    public static DatabaseManager getInstance() {
        return INSTANCE;
    }

    public boolean initialize(MinecraftServer server) {
        // A second call while ready returns true and keeps the server already stored.
        if (ready.get()) {
            return true;
        }

        this.server = server;
        // Replaces an executor stopped by an earlier shutdown so runAsync works again after a
        // restart.
        if (asyncExecutor.isShutdown()) {
            asyncExecutor = newAsyncExecutor();
        }
        try {
            // Loads the SQLite driver; if it is absent, the exception falls into the catch below.
            Class.forName("org.sqlite.JDBC");
            Path dbPath = FMLPaths.CONFIGDIR.get().resolve("coreprotectneo").resolve("database.db");
            // Creates the coreprotectneo folder under the config directory when it is missing.
            dbPath.getParent().toFile().mkdirs();
            String jdbcUrl = toSqliteJdbcUrl(dbPath);
            LOGGER.info("CoreProtectNeo database path: {}", dbPath.toAbsolutePath());

            connection = DriverManager.getConnection(jdbcUrl);
            // From here on, every write stays in an open transaction until commit is called.
            connection.setAutoCommit(false);

            DatabaseConnection db = new DatabaseConnection(connection);
            repository = new LogRepository(writeQueue, server);
            repository.createTables(db);

            connection.commit();
            // Set only after the tables are committed, so no other caller can use the connection
            // before the schema exists.
            ready.set(true);
            lastError = "";
            return true;
        } catch (Exception e) {
            lastError = e.getClass().getSimpleName() + ": " + e.getMessage();
            LOGGER.error("Failed to initialize CoreProtectNeo database ({})", lastError, e);
            // A failed start clears all state through shutdown, which also stops the async
            // executor until the next initialize.
            shutdown();
            return false;
        }
    }

    private static ExecutorService newAsyncExecutor() {
        // For example, 8 processors give 4 threads and 2 processors give max(2, 1) = 2.
        return Executors.newFixedThreadPool(
                Math.max(2, Runtime.getRuntime().availableProcessors() / 2),
                r -> {
                    Thread thread = new Thread(r, "CoreProtectNeo-DB");
                    thread.setDaemon(true);
                    return thread;
                });
    }

    /**
     * Builds a SQLite JDBC URL from the normalized absolute path, using forward slashes.
     */
    private static String toSqliteJdbcUrl(Path dbPath) {
        String path = dbPath.toAbsolutePath().normalize().toString().replace('\\', '/');
        return "jdbc:sqlite:" + path;
    }

    public String getLastError() {
        return lastError;
    }

    public boolean isReady() {
        return ready.get();
    }

    public LogRepository repository() {
        return repository;
    }

    /**
     * Pending writes are flushed while the lock is held, and the returned wrapper uses the same
     * shared connection.
     */
    public DatabaseConnection openConnection() throws Exception {
        synchronized (this) {
            if (!ready.get()) {
                throw new IllegalStateException("Database not ready");
            }
            flushWrites();
            return new DatabaseConnection(connection);
        }
    }

    public void flushWrites() {
        // A quick check without the lock lets most ticks skip synchronization when nothing is
        // queued.
        if (!ready.get() || writeQueue.isEmpty()) {
            return;
        }
        synchronized (this) {
            // Checked again because shutdown may have cleared ready between the first check and
            // taking the lock.
            if (!ready.get()) {
                return;
            }
            try {
                DatabaseConnection db = new DatabaseConnection(connection);
                writeQueue.flush(db);
                // The whole batch commits as one transaction; on failure it is rolled back and the
                // error is only logged.
                connection.commit();
            } catch (Exception e) {
                LOGGER.error("Failed to flush database writes", e);
                try {
                    connection.rollback();
                } catch (Exception rollbackError) {
                    LOGGER.error("Failed to rollback database transaction", rollbackError);
                }
            }
        }
    }

    public void onServerTick() {
        if (!ready.get()) {
            return;
        }

        tickCounter++;
        // Any queued write makes this flush on the same tick; the every-20th-tick branch only adds
        // flushes when the queue is empty, and those return at once.
        if (tickCounter % 20 == 0 || !writeQueue.isEmpty()) {
            flushWrites();
        }
    }

    public void runAsync(Runnable task) {
        asyncExecutor.execute(task);
    }

    /**
     * Flush, task and commit all run under the lock, so queued writes and other exclusive tasks
     * cannot interleave. If the task throws, commit is skipped and the exception reaches the
     * caller.
     */
    public void runExclusive(DatabaseTask task) throws Exception {
        synchronized (this) {
            if (!ready.get()) {
                throw new IllegalStateException("Database not ready");
            }
            flushWrites();
            task.run(new DatabaseConnection(connection));
            connection.commit();
        }
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void shutdown() {
        // Flushes while still ready so queued writes are committed; after ready is cleared,
        // flushes return and exclusive calls throw.
        flushWrites();
        ready.set(false);
        // shutdownNow interrupts running async tasks and drops tasks that have not started.
        asyncExecutor.shutdownNow();
        if (connection != null) {
            try {
                connection.close();
            } catch (Exception e) {
                LOGGER.error("Failed to close database connection", e);
            }
            connection = null;
        }
        repository = null;
    }

    @FunctionalInterface
    public interface DatabaseTask {
        void run(DatabaseConnection connection) throws Exception;
    }
}

/*
 * Checks the database's life cycle on the shared server: it is ready with all the mod's tables
 * after start, it comes back after a shutdown and a new initialize, and a console run in its own
 * JVM writes its queued edits to the file before it closes.
 */
package MelnoVik.coreprotectneo;

import static MelnoVik.coreprotectneo.TestHost.SERVER;
import static MelnoVik.coreprotectneo.lang.ModLang.translate;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import MelnoVik.coreprotectneo.database.DatabaseManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartStopTest {

    @Test
    void serverStartOpensTheDatabaseWithTheModsTables() {
        SERVER.settle();
        assertTrue(DatabaseManager.getInstance().isReady());
        assertTrue(Files.exists(TestHost.database()));
        // Lists every table name from SQLite's own catalogue, so the check below only needs the
        // mod's tables to be among them.
        List<Object> tables = TestHost.query("SELECT name FROM sqlite_master WHERE type = ? ORDER BY name", "table");
        assertTrue(tables.containsAll(List.of("blocks", "containers", "entity_actions", "levels", "materials",
                "metadata", "player_inventory", "player_storage_snapshots", "sable_controls", "sable_objects",
                "users")), tables.toString());
    }

    @Test
    void theDatabaseStartsAgainAfterAShutdownAndRunsItsAsyncLookups() {
        TestHost.run(() -> SERVER.join("Restart", true));
        // Shutdown and initialize run together in one server-thread task, and the test passes only
        // if initialize reports true.
        assertTrue(SERVER.onServerThread(() -> {
            DatabaseManager.getInstance().shutdown();
            return DatabaseManager.getInstance().initialize(SERVER);
        }));
        List<String> out = TestHost.run(() -> SERVER.command("/co near 3"));
        // An answer to /co near after the restart shows that the restarted database still serves
        // the asynchronous lookups.
        assertTrue(out.contains("Restart chat: " + translate("message.coreprotectneo.header.near", 3)), out::toString);
    }

    @Test
    void stopFlushesQueuedWritesAndClosesTheDatabase(@TempDir Path dir) throws Exception {
        // The console exits when its input ends, so its stop sequence has already run once this
        // returns.
        TestHost.runConsole(dir, List.of("join Steve op", "place 1 64 1 stone"));
        Path db = dir.resolve("config/coreprotectneo/database.db");
        try (var connection = DriverManager.getConnection("jdbc:sqlite:" + db);
             var rs = connection.createStatement().executeQuery("SELECT COUNT(*) FROM blocks")) {
            // Exactly one row shows that the single queued place was committed before the database
            // was closed.
            assertEquals(1, rs.getInt(1));
        }
    }
}

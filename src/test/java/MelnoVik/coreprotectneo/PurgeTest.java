/*
 * Checks the database purge. It writes a config turning purge on with 5-day retention and a 1-day
 * interval, and logs three stone placements through a console run. It then uses SQLite to age two
 * rows, multiply the oldest one, and push the last purge time back so a purge is due. After a
 * second run it expects the old rows deleted, the file vacuumed with no free pages left, and
 * last_purge_ms moved forward.
 */
package MelnoVik.coreprotectneo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PurgeTest {
    /**
     * One day in milliseconds, the unit of the blocks time column and of last_purge_ms.
     */
    private static final long DAY = 86_400_000L;

    /** Runs the statements on the database file and returns the first column of the rows they select. */
    private static List<Long> sql(Path dir, String... statements) throws Exception {
        List<Long> values = new ArrayList<>();
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("config/coreprotectneo/database.db"));
             Statement statement = connection.createStatement()) {
            for (String sql : statements) {
                // execute returns true only for a statement that yields a result set, so UPDATE,
                // INSERT and WITH…INSERT add nothing to the returned values.
                if (statement.execute(sql)) {
                    try (ResultSet rs = statement.getResultSet()) {
                        while (rs.next()) {
                            values.add(rs.getLong(1));
                        }
                    }
                }
            }
        }
        return values;
    }

    @Test
    void rowsOlderThanTheRetentionArePurgedOnTheIntervalAndTheFileIsVacuumed(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/coreprotectneo-common.toml"),
                "[database]\npurge_enabled = true\npurge_retention_days = 5\npurge_interval_days = 1\n");
        TestHost.runConsole(dir, List.of("join Purge", "place 2900 64 0 stone", "place 2901 64 0 stone", "place 2902 64 0 stone"));
        long now = System.currentTimeMillis();
        // The row at x 2900 becomes 6 days old, past the 5-day retention. The row at 2901 becomes
        // 4 days old and must be kept, and 2902 stays at the current time.
        sql(dir,
                "UPDATE blocks SET time = " + (now - 6 * DAY) + " WHERE x = 2900",
                "UPDATE blocks SET time = " + (now - 4 * DAY) + " WHERE x = 2901",
                "WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 3000) INSERT INTO blocks "
                        + "SELECT b.time, b.user, b.level, b.x, b.y, b.z, b.type, b.block_state_id, b.action FROM blocks b, n WHERE b.x = 2900",
                "UPDATE metadata SET value = '" + (now - 2 * DAY) + "' WHERE key = 'last_purge_ms'");

        TestHost.runConsole(dir, List.of("wait 2"));
        // Only x 2900 was older than the retention, so 2901 and 2902 remain.
        assertEquals(List.of(2901L, 2902L), sql(dir, "SELECT x FROM blocks ORDER BY x"));
        assertEquals(List.of(0L), sql(dir, "PRAGMA freelist_count"));
        // The purge records its own time, which cannot be earlier than the now taken before the
        // second run.
        assertTrue(sql(dir, "SELECT value FROM metadata WHERE key = 'last_purge_ms'").getFirst() >= now);
    }
}
